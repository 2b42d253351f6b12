// Stand-in for Fabric's kit registry (not obtainable here), under the name Crashlytics.java calls:
// a(Class) returns the kit that Fabric.with was given.
package com.zenvatra.daycarechannelbase;

import java.util.HashMap;
import java.util.Map;

public class bbz {
    static final Map<Class<?>, bcf> kits = new HashMap<Class<?>, bcf>();

    public static <T extends bcf> T a(Class<T> kitClass) {
        return kitClass.cast(kits.get(kitClass));
    }
}
