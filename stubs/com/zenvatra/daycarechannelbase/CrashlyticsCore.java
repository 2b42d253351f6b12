// Stand-in for the Crashlytics core kit (not obtainable here), under the name Crashlytics.java uses.
// Keys and exceptions go to Logcat only; nothing is reported anywhere.
package com.zenvatra.daycarechannelbase;

import android.util.Log;

public class nn extends bcf {

    public void setString(String key, String value) {
        Log.d("Crashlytics", key + "=" + value);
    }

    public void logException(Throwable throwable) {
        Log.d("Crashlytics", "non-fatal", throwable);
    }
}
