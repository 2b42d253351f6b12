/*
 * Immutable settings for one notification action, filled only through the package-private
 * constructor from an ActionBuilder. Plain values come back unchanged through public getters.
 * Behaviour is handed to objects the builder supplies: an IntResolver gives remote-input codes, a
 * PendingIntentFactory makes pending intents, a StringSupplier gives the summary and a
 * StringValidator checks input. Pending-intent and summary creation stay package-private.
 */
package com.zenvatra.daycarechannelbase;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Wrapper around a notification action.
 */
public final class NotificationAction {

    private final Bundle extras;
    private final String title;
    private final Resources resources;
    private final Bundle bundle;
    private final CharSequence label;
    private final Intent intent;
    private final int icon;
    private final int priority;
    private final IntResolver remoteInputFactory;
    private final PendingIntentFactory pendingIntentFactory;
    private final StringSupplier summarySupplier;
    private final String groupKey;
    private final StringValidator validator;

    public final Bundle getExtras() {
        return extras;
    }

    public final String getTitle() {
        return title;
    }

    public final Resources getResources() {
        return resources;
    }

    public final Bundle getBundle() {
        return bundle;
    }

    public final CharSequence getLabel() {
        return label;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final int getIcon() {
        return icon;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getGroupKey() {
        return groupKey;
    }

    /**
     * Null or empty strings are rejected by TextUtils.isEmpty first, so the validator is only
     * called with non-empty input.
     */
    public final boolean isValid(String str) {
        return !TextUtils.isEmpty(str) && validator.validate(str);
    }

    /**
     * The resolver's boxed result is returned as is, so a null from the resolver reaches the
     * caller.
     */
    public final Integer getRemoteInputCode(int i) {
        return remoteInputFactory.resolve(i);
    }

    /* package */ final PendingIntent createPendingIntent(Intent intent) {
        return pendingIntentFactory.createFor(intent);
    }

    /* package */ final PendingIntent getContentPendingIntent() {
        return pendingIntentFactory.create();
    }

    /* package */ final String getSummary() {
        return summarySupplier.get();
    }

    /* package */ NotificationAction(ActionBuilder actionBuilder) {
        extras = actionBuilder.extras;
        title = actionBuilder.title;
        icon = actionBuilder.icon;
        priority = actionBuilder.priority;
        label = actionBuilder.label;
        intent = actionBuilder.intent;
        bundle = actionBuilder.bundle;
        resources = actionBuilder.resources;
        remoteInputFactory = actionBuilder.remoteInputFactory;
        pendingIntentFactory = actionBuilder.pendingIntentFactory;
        summarySupplier = actionBuilder.summarySupplier;
        groupKey = actionBuilder.groupKey;
        validator = actionBuilder.validator;
    }
}
