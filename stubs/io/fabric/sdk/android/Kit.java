// Stand-in for a Fabric kit (not obtainable here), the base Crashlytics.java extends:
// background work, version and identifier.
package io.fabric.sdk.android;

public class Kit<Result> {

    protected Result doInBackground() {
        return null;
    }

    /**
     * Abstract in Fabric; fixed empty here.
     */
    public String getVersion() {
        return "";
    }

    public String getIdentifier() {
        return getClass().getName();
    }
}
