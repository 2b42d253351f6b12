/*
 * Requests a PIN for one contact from the server and returns it to the required EXTRA_RECEIVER. A
 * 200 response gives code 10 with the PIN and the echoed main-user flag in the bundle. Failures
 * give 0, with the exception message when an exception was thrown.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;

import java.util.LinkedHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class RequestPINService extends IntentService {

    private static final String logTag = RequestPINService.class.getSimpleName();

    public RequestPINService() {
        super("RequestPINService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        Bundle resultBundle = new Bundle();

        int resultCode = 0;

        try {
            int contactId = intent.getIntExtra("EXTRA_CONTACT_ID", 0);
            // Not sent to the server; it is copied back unchanged into the result bundle.
            boolean isMainUser = intent.getBooleanExtra("EXTRA_IS_MAIN_USER", false);

            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<LinkedHashMap> response = daycareChannelClient.requestContactPin(contactId);

            if (response.getStatusCode() == HttpStatus.OK) {
                LinkedHashMap map = response.getBody();
                // The value is turned into text and then parsed. For example, 4821 becomes "4821"
                // and then 4821. A missing key or non-integer text throws, which gives 0 with the
                // error in the bundle.
                Integer result = Integer.valueOf(map.get("value").toString());

                resultBundle.putInt("EXTRA_CONTACT_PIN", result);
                resultBundle.putBoolean("EXTRA_IS_MAIN_USER", isMainUser);

                // Set only after both extras were placed in the bundle.
                resultCode = 10;
            }
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);
            DaycareUtilities.putExceptionMessage(ex, resultBundle);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // Used without a null check, so callers must supply EXTRA_RECEIVER.
        receiver.send(resultCode, resultBundle);
    }
}
