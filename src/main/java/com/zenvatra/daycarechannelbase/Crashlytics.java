package com.zenvatra.daycarechannelbase;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class Crashlytics extends bcf implements bcg {
    public final lx a;
    public final nb b;
    public final nn c;
    public final Collection<? extends bcf> d;

    @Override
    protected Object f(){
        return d();
    }

    public Crashlytics() {
        this(new lx(), new nb(), new nn());
    }

    /**
     * Package-private so other component instances can be supplied; the public constructor builds
     * fresh ones.
     */
    Crashlytics(lx a, nb b, nn c) {
        this.a = a;
        this.b = b;
        this.c = c;
        // Read-only view holding a, b and c in that order; c() returns this same collection.
        this.d = Collections.unmodifiableCollection(Arrays.asList(new bcf[]{a, b, c}));
    }

    @Override
    public Collection<? extends bcf> c() {
        return this.d;
    }

    public static Crashlytics e() {
        return bbz.a(Crashlytics.class);
    }

    @Override
    public String a() {
        return "2.9.9.32";
    }

    @Override
    public String b() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    protected Void d() {
        return null;
    }
}
