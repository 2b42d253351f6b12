/*
 * Maps an int to a boxed Integer, so an implementation can return null.
 */
package com.zenvatra.daycarechannelbase;

public interface IntResolver {
    Integer resolve(int i);
}
