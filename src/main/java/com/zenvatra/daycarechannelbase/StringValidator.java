package com.zenvatra.daycarechannelbase;

/**
 * NotificationAction.isValid only calls this for non-null, non-empty strings.
 */
public interface StringValidator {
    /**
     * Returns true if the input is valid.
     */
    boolean validate(String str);
}
