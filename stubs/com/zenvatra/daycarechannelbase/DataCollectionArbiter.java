// Stand-in for Crashlytics' data-collection setting (not obtainable here), under the name
// CrashlyticsEnabledCheck calls: collection is always off.
package com.zenvatra.daycarechannelbase;

import android.content.Context;

public class bcz {

    public static bcz a(Context context) {
        return new bcz();
    }

    public boolean b() {
        return false;
    }
}
