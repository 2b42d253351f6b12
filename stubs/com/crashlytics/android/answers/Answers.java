// Stand-in for the Crashlytics Answers kit (not obtainable here), which Crashlytics.java holds. It does nothing.
package com.zenvatra.daycarechannelbase;

public class Answers extends Kit<Boolean> {
}
