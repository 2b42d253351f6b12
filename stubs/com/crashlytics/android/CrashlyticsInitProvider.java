// Stand-in for Crashlytics' init provider (not obtainable here): only its enabled-check interface,
// under the name CrashlyticsEnabledCheck implements.
package com.crashlytics.android;

import android.content.Context;

public class CrashlyticsInitProvider {

    public interface a {
        boolean a(Context context);
    }
}
