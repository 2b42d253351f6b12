/*
 * Runs each intent on the IntentService worker thread: it reads the FCM token, registers it with
 * the Azure notification hub only if no registration id is stored yet, and caches the id in the
 * default shared preferences. It then hands both the token and the id to PushRegistrar for the
 * backend. Once an id is cached, later intents skip Azure and reuse it.
 */
package com.zenvatra.daycarechannelbase.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.DeviceRegistrar;
import com.zenvatra.daycarechannelbase.NotificationLog;
import com.zenvatra.daycarechannelbase.PushConfig;
import com.zenvatra.daycarechannelbase.PushRegistrar;
import com.zenvatra.daycarechannelbase.PreferencesManager;

public class RegisterWithAzureIntentService extends IntentService {

    public RegisterWithAzureIntentService() {
        super ("RegisterWithAzureService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read outside the try, so an intent without extras throws here instead of being logged
        // below.
        String fcmToken = intent.getExtras().getString("EXTRA_FCM_TOKEN");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            PushConfig pushConfig = DaycareApplication.getInstance().pushConfig;
            String registrationId = sharedPreferences.getString("AZURE_REGISTRATION_ID", null);
            String logMessage;
            if (registrationId == null) {
                DeviceRegistrar deviceRegistrar = new DeviceRegistrar(pushConfig.hubName, pushConfig.connectionString, this);
                // An empty array registers the device with no tags.
                String tags[] = new String[] {};

                NotificationLog.logDebug("Attempting to register with Azure: " + fcmToken);
                registrationId = deviceRegistrar.register(fcmToken, tags).getRegistrationId();
                logMessage = "Registered Successfully With Azure - RegId : " + registrationId;
                // The id is saved only after register returns, so a failed registration leaves
                // nothing stored and the next intent tries Azure again.
                sharedPreferences.edit().putString("AZURE_REGISTRATION_ID", registrationId).apply();
                PreferencesManager.getInstance().setRegistrationId(registrationId);
            } else {
                logMessage = "Previously Registered Successfully - RegId : " + registrationId;
            }
            NotificationLog.logDebug(logMessage);

            saveTokens(fcmToken, registrationId);
        } catch (Exception exception) {
            // Any failure, from Azure or the backend push, is only logged; nothing is retried
            // here.
            NotificationLog.logDebugException("Failed to complete token refresh", exception);
        }
    }

    private void saveTokens(String fcmToken, String azureRegistrationId) {
        NotificationLog.logDebug("Registering tokens in Database...");
        PushRegistrar.getInstance().pushTokensToBackend(getApplicationContext(), fcmToken, azureRegistrationId);
    }
}
