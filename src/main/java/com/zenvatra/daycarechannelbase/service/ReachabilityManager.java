/*
 * Tracks whether an HTTP target can be reached and tells the app through a local
 * ACTION_REACHABILITY_CHANGED broadcast. onReceive handles system connectivity broadcasts, and
 * checkConnectivity can also be called directly. Both end either in markUnreachable or in pingUrl,
 * which opens a connection on a new thread and sets the shared static flag from the outcome.
 * isReachable reads that flag, which starts as true until a check says otherwise. Listeners are
 * notified on every check, not only when the value changes.
 */
package com.zenvatra.daycarechannelbase.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import android.support.v4.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.net.URL;

public class ReachabilityManager extends BroadcastReceiver {

    // set to true by default
    private static boolean reachable = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // If the intent has no extras at all, it is treated as having no connectivity.
        if (extras != null && !extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {// connected to the internet
            checkConnectivity(context);
        } else {
            // there's no network connection.
            markUnreachable(context);
        }
    }

    public static void checkConnectivity(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is called twice, and a null result from either call counts as
            // no network.
            if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                // there's a network connection
                // try to reach Google
                pingUrl(pingTarget(), context);
            } else {
                // there's no network connection.
                markUnreachable(context);
            }
        } catch (Exception exception) {
            // fall back to pinging the URL directly
            pingUrl(pingTarget(), context);
        }
    }

    /**
     * The JVM setting daycare.pingUrl points the check elsewhere (e.g. at a local stand-in).
     */
    private static String pingTarget() {
        // The property is read on each call, so setting daycare.pingUrl at runtime affects the
        // next check. Without it, the check uses the default address.
        return System.getProperty("daycare.pingUrl", "http://www.google.com");
    }

    /**
     * Public so that other code can force the offline state. It broadcasts even if the flag was
     * already false.
     */
    public static void markUnreachable(Context context) {
        reachable = false;
        broadcastReachabilityChange(context);
    }

    private static void pingUrl(final String urlString, final Context context) {

        // execute on separate thread
        new Thread() {
            @Override
            public void run() {
                // Declared outside the try so the connection can be closed after a successful
                // connect.
                HttpURLConnection urlc;
                try {
                    urlc = (HttpURLConnection) new URL(urlString)
                            .openConnection();
                    // Only the connect step is tested and the HTTP status is never read, so any
                    // response at all marks the target reachable.
                    urlc.connect();

                    reachable = true;
                    broadcastReachabilityChange(context);
                } catch (Exception e) {
                    // Any failure, including a malformed URL from the property, marks the target
                    // unreachable. The return skips the disconnect because urlc may never have
                    // been assigned.
                    reachable = false;
                    broadcastReachabilityChange(context);
                    return;
                }
                try {
                    // Errors here are ignored because the result has already been broadcast.
                    urlc.disconnect();
                } catch (Exception e) {
                }
            }
        }.start();
    }


    /**
     * Returns the last recorded result, so callers see true until the first check says otherwise.
     */
    public static boolean isReachable() {
        return reachable;
    }

    private static void broadcastReachabilityChange(Context context) {
        Intent intent = new Intent();
        intent.setAction("ACTION_REACHABILITY_CHANGED");
        // The broadcast is local and carries no extras. Receivers must register with
        // LocalBroadcastManager and call isReachable to read the new state.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
