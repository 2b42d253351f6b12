package com.zenvatra.daycarechannelbase;

import android.content.Context;

import com.crashlytics.android.CrashlyticsInitProvider;

public class CrashlyticsEnabledCheck implements CrashlyticsInitProvider.a {
    @Override
    public boolean a(Context context) {
        bcz preference = bcz.a(context);
        return preference.b();
    }
}
