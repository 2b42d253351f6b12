/*
 * Chooses the first screen at launch. It starts crash reporting and push registration, then opens
 * registration when no service URL or user id is stored, and the main activity otherwise. In the
 * registration branch connectivity is checked first.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;

import io.fabric.sdk.android.Fabric;

public class StartupActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialised first, before push registration and the stored-data
        // checks.
        Fabric.with(this, new Crashlytics());
        //Register device for push notifications.
        new PushRegistrar(this);

        //if data stored, assume user logged in
        if (PreferencesManager.getInstance().getServiceUrl().isEmpty() || TextUtils.isEmpty(PreferencesManager.getInstance().getUserId())) {
            //force detection now
            ReachabilityManager.checkConnectivity(DaycareApplication.getInstance());
            // ReachabilityManager.checkConnectivity runs only in this branch, just before
            // registration starts.
            startActivity(new Intent(this, com.zenvatra.daycarechannelbase.registration.RegistrationActivity.class));
        } else {
            //Start the MainActivity
            Intent mainIntent = new Intent(this, com.zenvatra.daycarechannelbase.MainActivity.class);
            startActivity(mainIntent);
        }
    }
}
