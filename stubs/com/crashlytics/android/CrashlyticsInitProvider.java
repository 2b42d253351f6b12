// Stand-in for Crashlytics' init provider (not obtainable here): only its enabled-check interface,
// which CrashlyticsEnabledCheck implements.
package com.crashlytics.android;

import android.content.Context;

public class CrashlyticsInitProvider {

    public interface EnabledCheckStrategy {
        boolean isCrashlyticsEnabled(Context context);
    }
}
