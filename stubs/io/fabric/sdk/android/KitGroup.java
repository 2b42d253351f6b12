// Stand-in for a Fabric kit group (not obtainable here), which Crashlytics.java implements.
package io.fabric.sdk.android;

import java.util.Collection;

public interface KitGroup {
    Collection<? extends Kit> getKits();
}
