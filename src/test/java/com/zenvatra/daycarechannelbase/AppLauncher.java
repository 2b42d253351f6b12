/*
 * Runs the app from the command line without a device. It starts BackendServer from the JSON data
 * file with port 0 and points the app at it through system properties. It then runs Host through
 * JUnitCore, so Robolectric supplies the Android runtime. Host builds StartupActivity, follows the
 * intent it starts, and prints that screen's class, title and visible texts. The exit code tells
 * whether the run failed.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatra.daycarestub.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the backend stand-in, then StartupActivity hosted by Robolectric, and prints
 * the screen it reached with the texts it shows. Not a test; the README names the command.
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(new File("stubs/backend-data.json"), 0);
        backend.start();
        // Set before JUnitCore runs, so the values are in place when the app starts inside Host.
        System.setProperty("daycare.authUrl", backend.getAuthUrl());
        System.setProperty("daycare.pingUrl", backend.getBaseUrl() + "/ping");
        // Makes Robolectric use its regular Android jars instead of preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("Backend stand-in at " + backend.getBaseUrl());
        // Blocks until Host.start has finished.
        Result result = JUnitCore.runClasses(Host.class);
        // Stopped before System.exit, which would otherwise end the process with the server still
        // open.
        backend.stop();
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        // Exit code 0 on success, 1 on any failure, so scripts can test the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric is the app's host here. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        @SuppressWarnings("unchecked")
        public void start() throws Exception {
            // setup() drives create, start and resume. If StartupActivity starts no activity, next
            // is null and the next line throws, which fails the run.
            Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            Intent next = shadowOf(startup).getNextStartedActivity();
            // The target class is read from the intent's component and loaded by name; the cast is
            // unchecked.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Built with the same intent, so the screen receives the extras StartupActivity put in
            // it.
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView(), "  ");
        }

        /**
         * Depth-first walk over the view tree. An invisible view returns at once, so its whole
         * subtree is skipped. The indent is passed on unchanged, so the output is flat. A
         * TextView, including buttons and edit fields, prints its text, or else its hint in
         * parentheses.
         */
        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
                System.out.println(indent + view.getClass().getSimpleName() + " (" + ((TextView) view).getHint() + ")");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
