// Stand-in for the Crashlytics Beta kit (not obtainable here), which Crashlytics.java holds. It does nothing.
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Void> {
}
