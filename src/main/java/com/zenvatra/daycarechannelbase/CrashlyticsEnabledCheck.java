/*
 * A strategy that the Crashlytics init provider asks whether to start. It answers with the
 * data-collection flag that Fabric's DataCollectionArbiter holds for the given context.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Context;

import com.crashlytics.android.CrashlyticsInitProvider;

import io.fabric.sdk.android.services.common.DataCollectionArbiter;

public class CrashlyticsEnabledCheck implements CrashlyticsInitProvider.EnabledCheckStrategy {
    @Override
    public boolean isCrashlyticsEnabled(Context context) {
        DataCollectionArbiter arbiter = DataCollectionArbiter.getInstance(context);
        return arbiter.isDataCollectionEnabled();
    }
}
