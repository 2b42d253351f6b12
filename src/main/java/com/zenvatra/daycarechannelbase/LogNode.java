/*
 * One call delivers one log entry: priority, tag, message and optional throwable.
 */
package com.zenvatra.daycarechannelbase;

/**
 * A receiver of log data, such as LogView.
 */
public interface LogNode {
    void log(int priority, String tag, String msg, Throwable tr);
}
