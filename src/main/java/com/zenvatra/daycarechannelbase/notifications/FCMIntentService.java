package com.zenvatra.daycarechannelbase.notifications;

import com.zenvatra.daycarechannelbase.NotificationLog;
import com.zenvatra.daycarechannelbase.PushRegistrar;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase Cloud Messaging callbacks. Incoming messages are only logged here and never
 * shown to the user.
 */
public class FCMIntentService extends FirebaseMessagingService {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationLog.logDebug("Got notification from " + remoteMessage.getFrom());
    }

    /**
     * Called when a new token is generated; registers again with it.
     */
    @Override
    public void onNewToken(String token) {
        NotificationLog.logDebug("[onNewToken] " + token);

        // Registration is redone on every new token. The token argument itself is only logged and
        // is not passed on.
        PushRegistrar.getInstance().reregister(this);
    }
}
