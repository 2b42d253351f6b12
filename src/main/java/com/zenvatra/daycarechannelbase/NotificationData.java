/*
 * Abstract, read-only description of a notification's display content, sound, intents and
 * grouping, with every value supplied by a subclass. Icon and priority are boxed, so they can be
 * null.
 */
package com.zenvatra.daycarechannelbase;

import android.app.PendingIntent;
import android.net.Uri;

public abstract class NotificationData {

    public abstract Integer getIconRes();
    public abstract CharSequence getTitle();
    public abstract CharSequence getText();
    public abstract Integer getPriority();
    public abstract Uri getSoundUri();
    public abstract PendingIntent getContentIntent();
    public abstract PendingIntent getDeleteIntent();
    public abstract String getTag();
    public abstract String getGroupKey();
}
