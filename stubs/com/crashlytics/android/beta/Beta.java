// Stand-in for the Crashlytics Beta kit (not obtainable here), which Crashlytics.java holds. It does nothing.
package com.zenvatra.daycarechannelbase;

public class Beta extends Kit<Boolean> {
}
