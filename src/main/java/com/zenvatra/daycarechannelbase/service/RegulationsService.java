/*
 * Fetches the regulations content from the server and passes it to an optional receiver as the
 * string form of the regulations entry in EXTRA_REGULATIONS_DATA. Nothing is stored locally. The
 * receiver gets 1 on a 200 response and 0 otherwise.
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

public class RegulationsService extends IntentService {
    private static final String logTag = RegulationsService.class.getSimpleName();

    public RegulationsService() {
        super("RegulationsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        Bundle resultBundle = new Bundle();

        int resultCode = 0;
        try {

            ApiClient daycareChannelClient = ApiClient.getInstance();
            // The body is a raw LinkedHashMap, so only the regulations key is read, through its
            // toString.
            ResponseEntity<LinkedHashMap> responseWrapper = daycareChannelClient.getRegulationsAccordion();

            // pass regulations data as string to result receiver
            resultBundle.putString("EXTRA_REGULATIONS_DATA", responseWrapper.getBody().get("regulations").toString());

            // The status is checked after the body was read. A null body or a missing regulations
            // key throws first and results in 0.
            if (responseWrapper.getStatusCode() == HttpStatus.OK) {
                resultCode = 1;
            }

            // Sent whenever the body could be read, regardless of status.
            DaycareUtilities.sendDrawerRedrawBroadcast();
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // The receiver is optional. Without it the fetched data is discarded.
        if (receiver != null)
            receiver.send(resultCode, resultBundle);
    }
}
