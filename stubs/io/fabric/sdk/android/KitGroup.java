// Stand-in for a Fabric kit group (not obtainable here), which Crashlytics.java implements.
package com.zenvatra.daycarechannelbase;

import java.util.Collection;

public interface KitGroup {
    Collection<? extends Kit> getKits();
}
