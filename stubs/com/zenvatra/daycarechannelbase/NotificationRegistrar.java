// Stand-in for the Azure notification hub's handler registration (not obtainable here): registerHandler
// keeps the handler class, and a pushed message (deliver, what the hub's receiver does) reaches a new
// instance of it.
package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.os.Bundle;

public class NotificationRegistrar {
    private static Class<? extends NotificationReceiverBase> handlerClass;

    /**
     * Ignores senderId; Azure's version also registers with the push service under it.
     */
    public static void registerHandler(Context context, String senderId, Class<? extends NotificationReceiverBase> handler) {
        handlerClass = handler;
    }

    public static void deliver(Context context, Bundle message) throws Exception {
        if (handlerClass != null) {
            handlerClass.newInstance().onMessage(context, message);
        }
    }
}
