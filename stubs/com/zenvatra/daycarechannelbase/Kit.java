// Stand-in for a Fabric kit (not obtainable here), under the name Crashlytics.java extends:
// f() = background work, a() = version, b() = identifier.
package com.zenvatra.daycarechannelbase;

public class bcf {

    protected Object f() {
        return null;
    }

    public String a() {
        return "";
    }

    public String b() {
        return getClass().getName();
    }
}
