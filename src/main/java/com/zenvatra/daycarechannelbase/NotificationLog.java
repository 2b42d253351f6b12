/*
 * Sends debug messages, with an optional exception, to the log under the "Notifications" tag.
 */
package com.zenvatra.daycarechannelbase;

import android.util.Log;

public class NotificationLog {

	public static void logDebug(String text) {
		Log.d("Notifications", text);
	}
	
	public static void logDebugException(String text, Throwable exception) {
		Log.d("Notifications", text, exception);
	}
}
