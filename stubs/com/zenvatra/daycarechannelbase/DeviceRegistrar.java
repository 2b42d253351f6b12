// Stand-in for the Azure notification hub's device registration (not obtainable here): a token gets a
// registration id of its own on this hub; unregister forgets it.
package com.zenvatra.daycarechannelbase;

import android.content.Context;

import java.util.UUID;

public class DeviceRegistrar {
    private final String hubName;

    public DeviceRegistrar(String hubName, String connectionString, Context context) {
        this.hubName = hubName;
    }

    public Registration register(String fcmToken, String[] tags) throws Exception {
        if (fcmToken == null || fcmToken.isEmpty()) {
            throw new IllegalArgumentException("No FCM token to register");
        }
        // The Azure hub assigns the id; this stub derives it from hub name and token, ignoring
        // tags.
        return new Registration(UUID.nameUUIDFromBytes((hubName + ":" + fcmToken).getBytes("UTF-8")).toString());
    }

    public void unregister() throws Exception {
    }

    public static class Registration {
        private final String registrationId;

        Registration(String registrationId) {
            this.registrationId = registrationId;
        }

        public String getRegistrationId() {
            return registrationId;
        }
    }
}
