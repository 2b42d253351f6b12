/*
 * Declares a stream handle type that adds nothing to Closeable; StreamResolver.open returns it.
 */
package com.zenvatra.daycarechannelbase;

import java.io.Closeable;

public interface StreamHandle extends Closeable {

}
