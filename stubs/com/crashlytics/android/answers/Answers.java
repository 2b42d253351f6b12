// Stand-in for the Crashlytics Answers kit (not obtainable here), which Crashlytics.java holds. It does nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Void> {
}
