/*
 * Sends the server a batch of message ids to mark as read. The optional ResultReceiver gets 3 on
 * an OK response and 0 otherwise, with an empty Bundle.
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

public class ConfirmMessageReadService  extends IntentService {

    private static final String logTag = ConfirmMessageReadService.class.getSimpleName();

    public ConfirmMessageReadService() {
        super("ChildAbsenseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        // If this extra is absent the array is null, and it is passed on as null.
        int[] mediaIds = intent.getIntArrayExtra("EXTRA_CHILD_DEVICE_TEXT_MESSAGE_ID");
        Bundle b = new Bundle();
        int resultCode = 0;

        try {
            ResponseEntity<?> result = ApiClient.getInstance().confirmMessageRead(mediaIds);
            if (result.getStatusCode() == HttpStatus.OK) {
                resultCode = 3;
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            DaycareUtilities.handleForbiddenError(e);
        }

        if (receiver != null) {
            receiver.send(resultCode, b);
        }
    }
}
