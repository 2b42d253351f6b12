package com.zenvatra.daycarechannelbase;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * create() backs NotificationAction.getContentPendingIntent; createFor() wraps a given intent.
 */
public interface PendingIntentFactory {

    /**
     * Creates a PendingIntent for the given intent.
     */
    PendingIntent createFor(Intent intent);

    /**
     * Creates a PendingIntent.
     */
    PendingIntent create();
}
