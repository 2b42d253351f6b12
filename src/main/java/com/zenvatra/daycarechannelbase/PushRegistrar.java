package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenvatra.daycarechannelbase.notifications.RegisterWithAzureIntentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * This class is able to register the device for push notifications with Backend and with Firebase.
 * It's based on Microsoft Azure notification hubs facilitation of delivering push notifications.
 */
public class PushRegistrar {

    /**
     * Set by the constructor, so the last constructed registrar wins. getInstance throws until one
     * exists.
     */
    private static PushRegistrar instance;           //singleton
    private Boolean registrationInProgress = false;

    /**
     * Firebase is initialised before any FCM call. The handler is registered at construction, but
     * no token is requested until registerIfNeeded.
     */
    public PushRegistrar(Context context){
        instance = this;
        FirebaseApp.initializeApp(context);
        registerWithHub(context);
    }

    public static PushRegistrar getInstance() {
        if(instance == null) throw new RuntimeException("You have to initialize it first !");
        return instance;
    }

    /**
     * registrationInProgress is cleared by reregister and by a failed attempt. After a successful
     * attempt, registerIfNeeded does nothing until reregister is called.
     */
    private Boolean tryBeginRegistration(){
        if(this.registrationInProgress) return false;
        this.registrationInProgress = true;
        return true;
    }

    public void reregister(Context context){
        // Clears the guard unconditionally, so a new FCM request starts even if one is still
        // pending.
        this.registrationInProgress = false;
        this.registerIfNeeded(context);
    }

    /**
     * Starts a device registration with FCM if there isn't one in progress.
     */
    public void registerIfNeeded(Context context){
        NotificationLog.logDebug("registering if needed for notification...");

        if (!this.tryBeginRegistration()) {
            return;
        }
        this.registerWithFcm(context);
    }

    /**
     * Registers the notification receiver for the configured sender id.
     */
    private void registerWithHub(Context context) {
        // pushConfig is the PushConfig whose senderId is used here.
        String googleSenderId = DaycareApplication.getInstance().pushConfig.senderId;

        NotificationRegistrar.registerHandler(context, googleSenderId, NotificationReceiver.class);
    }


    /**
     * Registers the device with FCM.
     */
    private void registerWithFcm(final Context context){
        NotificationLog.logDebug("registering in FCM and getting a token...");

        final PushRegistrar registrar = this;
        // The callback runs later. A failure is logged and clears the guard, so the next
        // registerIfNeeded tries again.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                    @Override
                                    public void onComplete(Task<InstanceIdResult> task) {
                                        if (!task.isSuccessful()) {
                                            NotificationLog.logDebugException("error registering FCM",  task.getException());
                                            registrar.registrationInProgress = false;
                                            return;
                                        }
                                        try {
                                            // Get new Instance ID token
                                            String deviceToken = task.getResult().getToken();

                                            NotificationLog.logDebug("Got FCM Token");

                                            registrar.registerTokenWithAzure(context, deviceToken);

                                        } catch(Exception ex){
                                            NotificationLog.logDebug("Failed while registering with FCM"+ ex);
                                            registrar.registrationInProgress = false;
                                        }
                                    }
                                });
    }

    /**
     * This will add the FCM-Token to an Azure notification hub.
     */
    private void registerTokenWithAzure(Context context, String fcmToken){
        NotificationLog.logDebug("registerTokenWithMicrosoftAzure...");

        Intent notificationTokenRegistrationServiceIntent = new Intent(context, RegisterWithAzureIntentService.class);
        // The key must match what RegisterWithAzureIntentService reads.
        notificationTokenRegistrationServiceIntent.putExtra("EXTRA_FCM_TOKEN", fcmToken);
        context.startService(notificationTokenRegistrationServiceIntent);
    }

    /**
     * Will send device info including both Microsoft Azure Notification Hub Token and FCM Token
     * to our Backend.
     */
    public void pushTokensToBackend(Context context, String azureId, String fcmToken) {
        // The outcome is only logged; callers get no result, and context is unused.
        NotificationLog.logDebug("pushTokensToBackendServerAsync...");

        new BackendRegistrationTask().registerAsync(azureId, fcmToken,
                new BackendRegistrationTask.Callback() {

                    @Override
                    public void onSuccess(String token) {
                        NotificationLog.logDebug("Success registering with Backend.");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        NotificationLog.logDebugException("Failed registering with Backend", e);
                    }
                }
        );
    }

    /**
     * Removes the device as being registered at Microsoft Azure Notifications Hub. This will not remove it
     * from FCM !
     */
    public void unregister(Context context){
        try {
            // The stored id is removed first, so it is cleared even if hub unregistration fails.
            // Any exception is logged and swallowed.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove("AZURE_REGISTRATION_ID")
                    .apply();

            PushConfig config = DaycareApplication.getInstance().pushConfig;
            DeviceRegistrar registrar = new DeviceRegistrar(config.hubName, config.connectionString, context);
            registrar.unregister();
        } catch(Exception ex) {
            NotificationLog.logDebugException("Failed to register device", ex);
        }
    }
}
