// Stand-in for the Crashlytics core kit (not obtainable here), which Crashlytics.java holds.
// Keys and exceptions go to Logcat only; nothing is reported anywhere.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

import android.util.Log;

public class CrashlyticsCore extends Kit<Void> {

    public void setString(String key, String value) {
        Log.d("Crashlytics", key + "=" + value);
    }

    public void logException(Throwable throwable) {
        Log.d("Crashlytics", "non-fatal", throwable);
    }
}
