/*
 * Holds the push sender id, notification hub name and hub connection string, which PushRegistrar
 * reads from the application's pushConfig.
 */
package com.zenvatra.daycarechannelbase;

public class PushConfig {
    public String senderId = "YOUR_FCM_SENDER_ID";
    public String hubName = "YOUR_NOTIFICATION_HUB_NAME";
    public String connectionString = "Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
}
