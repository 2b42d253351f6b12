// Stand-in for Firebase's FirebaseInstanceId (not obtainable here): the token is made once per install and
// kept in this app's preferences; the result arrives later on the main thread, as from the real service.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Without initializeApp this stub gives a failed task, whereas in Firebase getInstance()
        // itself already throws IllegalStateException.
        if (FirebaseApp.getContext() == null) {
            return Task.failed(new IllegalStateException("FirebaseApp is not initialized"));
        }
        SharedPreferences preferences = FirebaseApp.getContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        final String installToken = token;
        return Task.succeeded(new InstanceIdResult() {
            @Override
            public String getToken() {
                return installToken;
            }
        });
    }
}
