// Stand-in for Crashlytics' data-collection setting (not obtainable here), which CrashlyticsEnabledCheck
// asks: collection is always off.
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class DataCollectionArbiter {

    public static DataCollectionArbiter getInstance(Context context) {
        return new DataCollectionArbiter();
    }

    public boolean isDataCollectionEnabled() {
        // Fabric reads app settings; this never varies.
        return false;
    }
}
