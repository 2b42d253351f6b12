/*
 * Plain package-visible fields with no logic of their own. Code in the same package fills them and
 * reads them directly, and unset ones hold Java's null or zero.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * The values a NotificationAction is built from.
 */
public class ActionBuilder {
    Bundle extras;
    String title;
    Resources resources;
    Bundle bundle;
    CharSequence label;
    Intent intent;
    int icon;
    int priority;
    IntResolver remoteInputFactory;
    PendingIntentFactory pendingIntentFactory;
    StringSupplier summarySupplier;
    String groupKey;
    StringValidator validator;
}
