/*
 * An empty interface with no methods, so implementers owe nothing.
 */
package com.zenvatra.daycarechannelbase;

public interface ScreenController {
}
