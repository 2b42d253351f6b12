/*
 * Tells the server that a parent is dropping off or collecting the given children. The optional
 * ResultReceiver gets 14 on an OK response and 0 otherwise, with an empty Bundle.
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

public class CheckInService extends IntentService {

    private static final String logTag = CheckInService.class.getSimpleName();

    public CheckInService() {
        super("CheckInService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        int[] childIds = intent.getIntArrayExtra("EXTRA_CHILD_IDS");
        // An intent without this flag is sent as not dropping, since the default is false.
        boolean isDropping = intent.getBooleanExtra("EXTRA_DROPPING", false);
        int resultCode = 0;
        Bundle b = new Bundle();

        try {
            ResponseEntity<?> result = ApiClient.getInstance().checkInParent(isDropping, childIds);
            if (result.getStatusCode() == HttpStatus.OK) {
                resultCode = 14;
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
