/*
 * Fetches the parent's registration details from the server, saves them through DaycareUtilities
 * and, if asked, clears the force-update-profile preference. The required EXTRA_RECEIVER gets code
 * 7 on success. On an exception it gets 0 with the exception message in the bundle. A non-200
 * reply without an exception gives 0 with an empty bundle.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.service.mapping.RegisterParentResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class RegistrationDetailsService extends IntentService {

    private static final String logTag = RegistrationDetailsService.class.getSimpleName();

    public RegistrationDetailsService() {
        super("RegistrationDetailsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        int resultCode = 0;

        // This flag only controls whether the stored force-update-profile preference is reset
        // after a successful fetch.
        boolean forceUpdate = intent.getBooleanExtra("EXTRA_FORCE_UPDATE", false);

        Bundle resultBundle = new Bundle();
        try {

            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<RegisterParentResponse> response = daycareChannelClient.getRegistrationDetails();

            if (response.getStatusCode() == HttpStatus.OK) {
                RegisterParentResponse registerResponse = response.getBody();

                DaycareUtilities.saveRegistrationResponse(registerResponse);

                if (forceUpdate) {
                    // Cleared only after the details were saved, so a failed fetch or a failed
                    // save leaves the preference as it was.
                    PreferencesManager.getInstance().setForceUpdateProfile(false);
                }

                // final response code
                resultCode = 7;
            }
        } catch (Exception ex) {
            // Errors are logged, copied into the bundle and passed to handleForbiddenError, in
            // that order.
            Log.e(logTag, ex.getMessage(), ex);
            DaycareUtilities.putExceptionMessage(ex, resultBundle);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // Used without a null check, so callers must supply EXTRA_RECEIVER.
        receiver.send(resultCode, resultBundle);
    }
}
