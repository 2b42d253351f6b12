package com.zenvatra.daycarechannelbase;

/**
 * A generic function that returns a string.
 */
public interface StringSupplier {
    /**
     * NotificationAction.getSummary returns this value unchanged.
     */
    String get();
}
