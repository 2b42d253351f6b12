// Stand-in for Crashlytics' data-collection setting (not obtainable here), which CrashlyticsEnabledCheck
// asks: collection is always off.
package com.zenvatra.daycarechannelbase;

import android.content.Context;

public class DataCollectionArbiter {

    public static DataCollectionArbiter getInstance(Context context) {
        return new DataCollectionArbiter();
    }

    public boolean isDataCollectionEnabled() {
        return false;
    }
}
