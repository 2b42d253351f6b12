/*
 * Declares an empty public interface that SafeHandler uses as the type of its static interceptor
 * field.
 */
package com.zenvatra.daycarechannelbase;

public interface HandlerInterceptor {
}
