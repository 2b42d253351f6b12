/*
 * Tests push setup and delivery. When MainActivity starts, the test checks that an FCM token is
 * obtained and registered with the hub through DeviceRegistrar. Both ids must then be stored in
 * preferences and on the backend device record. A failed token request must be retried on the next
 * resume. NotificationRegistrar.deliver turns pushes into notifications whose tap opens
 * MainActivity on the requests screen.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zenvatra.dcjuniors.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    @Test
    public void startingMainActivityRegistersThisDeviceForPushesWithTheBackend() throws Exception {
        registerPhone();
        openMain(0, false);

        ObjectNode device = backend.getDevice(PreferencesManager.getInstance().getDeviceId());
        String hubId = PreferencesManager.getInstance().getRegistrationId();
        // The token comes from the test Firebase instance and is what the backend must have stored
        // as registrationId.
        String fcmToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        PushConfig pushConfig = DaycareApplication.getInstance().pushConfig;
        // A separate DeviceRegistrar with the same hub name and connection string registers the
        // same token; the test expects the id it returns to equal the one the app stored.
        DeviceRegistrar hub = new DeviceRegistrar(pushConfig.hubName, pushConfig.connectionString, RuntimeEnvironment.getApplication());
        assertEquals(hub.register(fcmToken, new String[0]).getRegistrationId(), hubId);
        assertEquals(hubId, device.get("azureRegistrationId").getTextValue());
        assertEquals(hubId, PreferencesManager.getInstance().getNotificationRegistrationId());
        assertEquals(fcmToken, device.get("registrationId").getTextValue());
    }

    @Test
    public void aFailedTokenRequestIsMadeAgainOnTheNextResume() throws Exception {
        registerPhone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // Clearing FirebaseApp's static context before start and resume makes the first token
        // request fail.
        ReflectionHelpers.setStaticField(FirebaseApp.class, "context", null);
        main.start().resume();
        drain();
        // After that failure no notification registration id is stored, which shows as an empty
        // string.
        assertEquals("", PreferencesManager.getInstance().getNotificationRegistrationId());

        // Firebase is initialised again, and the pause and resume alone must trigger the retry
        // that puts azureRegistrationId on the device.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        main.pause().resume();
        drain();
        assertNotNull(backend.getDevice(PreferencesManager.getInstance().getDeviceId()).get("azureRegistrationId"));
    }

    @Test
    public void aPushedRequestShowsANotificationThatOpensRequestsRefreshedAndAMessageWithoutTypeShowsNone() throws Exception {
        registerPhone();
        new PushRegistrar(RuntimeEnvironment.getApplication());
        Bundle untyped = new Bundle();
        untyped.putString("message", "Hello");
        // A bundle without a "type" key raises no notification.
        NotificationRegistrar.deliver(RuntimeEnvironment.getApplication(), untyped);
        assertEquals(0, notifications().size());

        Bundle push = new Bundle();
        push.putString("message", "Please bring diapers");
        push.putString("type", "REQUEST_NEW");
        // With type REQUEST_NEW, the "message" value becomes the notification title.
        NotificationRegistrar.deliver(RuntimeEnvironment.getApplication(), push);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Please bring diapers", shadowOf(notification).getContentTitle().toString());
        drain();

        // The tap is replayed by building MainActivity from the intent saved in the notification's
        // PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        drain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RequestsFragment);
        // The requests fragment is opened with EXTRA_REFRESH set, and after drain() three requests
        // are stored locally.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getBoolean("EXTRA_REFRESH"));
        assertEquals(3, com.zenvatra.daycarechannelbase.data.DAOManager.getAllRequests().size());
    }
}
