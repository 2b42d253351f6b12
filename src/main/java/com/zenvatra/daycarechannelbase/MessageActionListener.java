/*
 * A single callback carrying a title and an array of ids.
 */
package com.zenvatra.daycarechannelbase;

/**
 * Opens a received message for the given child-device message ids.
 */
public interface MessageActionListener {
    void sendReply(String title, int[] ids);
}
