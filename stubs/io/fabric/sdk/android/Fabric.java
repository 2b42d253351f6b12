// Stand-in for Fabric (not obtainable here): with() keeps the given kits and getKit hands them out.
// Nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<?>, Kit> kits = new HashMap<Class<?>, Kit>();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            // Kits are only stored; real Fabric also initializes each one.
            Fabric.kits.put(kit.getClass(), kit);
        }
        return new Fabric();
    }

    public static <T extends Kit> T getKit(Class<T> kitClass) {
        return kitClass.cast(kits.get(kitClass));
    }
}
