// Stand-in for a Fabric kit group (not obtainable here), under the name Crashlytics.java implements.
package com.zenvatra.daycarechannelbase;

import java.util.Collection;

public interface bcg {
    Collection<? extends bcf> c();
}
