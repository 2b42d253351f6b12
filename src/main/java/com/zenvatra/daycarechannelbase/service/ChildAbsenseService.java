/*
 * Records whether a child attends on a given date by calling addChildAbsence. The optional
 * ResultReceiver gets 2 on an OK response and 0 on any other status or exception.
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

public class ChildAbsenseService extends IntentService {

    private static final String logTag = RateActivityService.class.getSimpleName();

    public ChildAbsenseService() {
        super("ChildAbsenseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        // The default is true, so an intent without this flag reports the child as going.
        boolean isGoing = intent.getBooleanExtra("EXTRA_IS_GOING", true);
        int resultCode = 0;
        // A missing child id becomes 0 and a missing date becomes null, and both go to the API as
        // they are.
        int childId = intent.getIntExtra("EXTRA_CHILD_ID", 0);
        String date = intent.getStringExtra("EXTRA_DATE");
        Bundle b = new Bundle();

        try {
            ResponseEntity<?> result = ApiClient.getInstance().addChildAbsence(date, childId, isGoing);
            if (result.getStatusCode() == HttpStatus.OK) {
                resultCode = 2;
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
