/*
 * Asks the server to remove the PIN of one contact. The required EXTRA_RECEIVER gets code 11 on a
 * 200 response and 0 otherwise, and the response body is ignored. On an exception, the message
 * goes into the result bundle and the error is passed to handleForbiddenError.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class RemovePINService extends IntentService {
    private static final String logTag = RemovePINService.class.getSimpleName();

    public RemovePINService() {
        super("RemovePINService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        Bundle resultBundle = new Bundle();

        int resultCode = 0;

        try {
            // A missing EXTRA_CONTACT_ID is sent as contact 0.
            int contactId = intent.getIntExtra("EXTRA_CONTACT_ID", 0);

            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity response = daycareChannelClient.removeContactPin(contactId);

            // Only the status code matters here, so the raw ResponseEntity is never unwrapped.
            if (response.getStatusCode() == HttpStatus.OK) {
                resultCode = 11;
            }
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);
            DaycareUtilities.putExceptionMessage(ex, resultBundle);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // Used without a null check, so EXTRA_RECEIVER is required.
        receiver.send(resultCode, resultBundle);
    }
}
