// Stand-in for the Crashlytics Beta kit (not obtainable here), under the name Crashlytics.java uses. It does nothing.
package com.zenvatra.daycarechannelbase;

public class nb extends bcf {
}
