// Stand-in for the Crashlytics Answers kit (not obtainable here), under the name Crashlytics.java uses. It does nothing.
package com.zenvatra.daycarechannelbase;

public class lx extends bcf {
}
