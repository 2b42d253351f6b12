// Stand-in for Fabric (not obtainable here): with() keeps the given kits so that bbz can hand them out.
// Nothing is reported anywhere.
package com.zenvatra.daycarechannelbase;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, bcf... kits) {
        for (bcf kit : kits) {
            bbz.kits.put(kit.getClass(), kit);
        }
        return new Fabric();
    }
}
