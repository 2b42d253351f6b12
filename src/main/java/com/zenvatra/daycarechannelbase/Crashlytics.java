/*
 * Bundles three kits, Answers, Beta and CrashlyticsCore, into one Fabric kit group that exposes
 * them through getKits(). The public constructor creates a new instance of each kit, while the
 * package-private constructor takes them from the caller. getInstance asks Fabric for the
 * registered kit of this class instead of holding its own reference. The group itself does no
 * background work.
 */
package com.zenvatra.daycarechannelbase;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

public class Crashlytics extends Kit<Void> implements KitGroup {
    public final Answers answers;
    public final Beta beta;
    public final CrashlyticsCore core;
    public final Collection<? extends Kit> kits;

    public Crashlytics() {
        this(new Answers(), new Beta(), new CrashlyticsCore());
    }

    /**
     * Stores the given kits as they are, so the public fields and the kits collection refer to the
     * same objects.
     */
    Crashlytics(Answers answers, Beta beta, CrashlyticsCore core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
        // Read-only view holding answers, beta and core in that order; getKits() returns this same
        // collection.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{answers, beta, core}));
    }

    @Override
    public Collection<? extends Kit> getKits() {
        return this.kits;
    }

    /**
     * Looks the instance up through Fabric's kit registry, so it finds the kit that Fabric was set
     * up with.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    @Override
    public String getVersion() {
        return "2.9.9.32";
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    /**
     * Returns null because the grouping kit has no background task of its own.
     */
    @Override
    protected Void doInBackground() {
        return null;
    }
}
