/*
 * Base class of the Robolectric tests. Before each test, startApp resets the shared
 * BackendServer's state and clears recorded work. It also runs AsyncTasks inline and nulls
 * singleton statics, so preferences and the broadcast manager start fresh. Tests then call
 * registerPhone, openMain or syncFeeds, and drain() to run started services and the work
 * RecordingJobScheduler recorded until things go quiet. stopApp terminates the application after
 * each test.
 */
package com.zenvatra.daycarechannelbase;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zenvatra.daycarestub.BackendServer;
import com.zenvatra.daycarechannelbase.service.FeedsService;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in: a fresh server state, fresh app
 * singletons and granted storage permissions for every test. Started services and enqueued work
 * run on the test thread, as the system would run them, through drain().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingJobScheduler.class)
public abstract class AppTestCase {
    /**
     * Static, so one server and its port outlive each test instance; subclasses read and edit its
     * getState() directly.
     */
    protected static BackendServer backend;

    @Before
    public void startApp() throws Exception {
        // Only the first test starts the server and installs the handler factory; URLConnection
        // accepts a content handler factory only once per JVM and throws an Error on a second
        // call.
        if (backend == null) {
            // The port comes from the system property backend.port.
            backend = new BackendServer(new File("stubs/backend-data.json"), Integer.getInteger("backend.port"));
            backend.start();
            // Android's URLConnection.getContent hands back the stream whatever the type, as
            // DrawableLoadTask expects; the JVM's own image handlers would decode it instead.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    // Returns the raw stream for every content type.
                    return connection.getInputStream();
                }
            });
        }
        // Resets the server state every test, so edits one test makes to getState() do not leak
        // into the next.
        backend.reset();
        System.setProperty("daycare.pingUrl", backend.getBaseUrl() + "/ping");
        // Drops work left from an earlier test, so drain() cannot run it here.
        RecordingJobScheduler.work.clear();
        // AsyncTasks run synchronously on the thread that executes them, so their results are
        // there once drain() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nulling the static instance fields makes the next getInstance build a new object;
        // reachable starts every test as true.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ReachabilityManager.class, "reachable", true);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Granted up front, so the app's permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void stopApp() {
        DaycareApplication.getInstance().onTerminate();
    }

    /** The parent's phone number in the stand-in's data. */
    protected static final String PHONE = "31612345678";

    /**
     * Registers this phone the way RegistrationActivity's services do: a code, its verification,
     * then the device registration saved with saveRegistrationResponse.
     */
    protected void registerPhone() throws Exception {
        ApiClient api = ApiClient.getInstance();
        // The code is read as a string here and turned back into an Integer for
        // registerParentDevice, so a non-numeric code would throw NumberFormatException.
        String code = api.generateRegistrationCode(PHONE).getBody().get("code").toString();
        Map<?, ?> essentials = api.verifyContact(PHONE, code, false).getBody();
        PreferencesManager preferences = PreferencesManager.getInstance();
        preferences.setRegistrationPhoneNumber(PHONE);
        // The url and c values from verifyContact are saved before registerParentDevice, which is
        // called with getUserId.
        preferences.setServiceUrl(essentials.get("url").toString());
        preferences.setUserId(essentials.get("c").toString());
        DaycareUtilities.saveRegistrationResponse(api.registerParentDevice(preferences.getUserId(), PHONE, Integer.valueOf(code), false).getBody());
    }

    /** The feeds synced as FeedsService syncs them, stored for the screens' queries. */
    protected void syncFeeds() throws Exception {
        // Starting the work only records it, in started services or RecordingJobScheduler.work;
        // drain() runs it.
        FeedsService.startFeedsWork(RuntimeEnvironment.getApplication(), new Intent(RuntimeEnvironment.getApplication(), FeedsService.class));
        drain();
    }

    /** The lifecycle of the MainActivity that openMain started. */
    protected ActivityController<MainActivity> mainController;

    /** MainActivity as a notification or the drawer opens it, on a section. */
    protected MainActivity openMain(int menuId, boolean refresh) throws Exception {
        // The extras pick the drawer section and whether to refresh on open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("EXTRA_MENU", menuId);
        intent.putExtra("EXTRA_REFRESH", refresh);
        // setup() takes the activity through create, start and resume; drain() then runs whatever
        // those steps started.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        drain();
        return mainController.get();
    }

    /**
     * Runs what the app started (services, enqueued work, background checks and the main
     * thread's queue) until nothing is left.
     */
    protected void drain() throws Exception {
        // Each round idles the main looper, then runs one started service, or else one recorded
        // job. Started services always go first. The loop stops after three rounds in a row with
        // nothing to run, each sleeping 20 ms so background threads can post results, or after 400
        // rounds. Example: a service that enqueues work takes one round, the work a second, then
        // three quiet rounds end the loop after five.
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null && !RecordingJobScheduler.work.isEmpty()) {
                intent = RecordingJobScheduler.work.remove(0);
            }
            if (intent != null) {
                run(intent);
                quiet = 0;
            } else {
                Thread.sleep(20);
                quiet++;
            }
        }
        // One last idle runs what was posted during the final sleeps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void run(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Only create() is called. The handler is invoked directly on the test thread, instead of
        // going through onStartCommand.
        Service service = Robolectric.buildService(type, intent).create().get();
        // JobIntentService work arrives in onHandleWork, other services in onHandleIntent.
        String method = service instanceof JobIntentService ? "onHandleWork" : "onHandleIntent";
        // The handler is searched up the superclasses because a subclass may inherit it; if none
        // declares it, nothing runs.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method handler = c.getDeclaredMethod(method, Intent.class);
                handler.setAccessible(true);
                // The handlers are protected, so they are called through reflection with access
                // forced.
                handler.invoke(service, intent);
                return;
            } catch (NoSuchMethodException e) {
                // declared further up
            }
        }
    }

    /** The activity that the given one started, built and resumed. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent actually started, or null, so a wrong or missing screen shows in
        // the message.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The notifications showing now. */
    protected static List<Notification> notifications() {
        // Everything the shadow NotificationManager has posted and not cancelled.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The alarm set for this receiver, or null. */
    protected static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by the component of the intent saved in their PendingIntent; the
            // first match is returned.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    protected static Dialog latestDialog() {
        // The most recently created dialog, whether or not it is still showing.
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A wrong id leaves view null and throws here.
        view.performClick();
    }
}
