/*
 * Fetches activities from the server on a worker thread and upserts each returned activity through
 * DAOManager. It then stores the server's "ResponseTime" header as the activities timestamp and
 * broadcasts a drawer redraw. The caller gets result code 1 through the ResultReceiver on an OK
 * response and 0 otherwise, always with an empty Bundle.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.data.ActivityEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.mapping.ActivitiesResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class ActivitiesService extends IntentService {

    private static final String logTag = ActivitiesService.class.getSimpleName();

    public ActivitiesService() {
        super("ActivitiesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The caller must supply this extra, because the result is sent to it at the end without a
        // null check.
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        int resultCode = 0;
        Bundle b = new Bundle();

        try {
            ResponseEntity<ActivitiesResponse> result = ApiClient.getInstance().getActivities();

            // Any non-OK status leaves the code at 0 and skips the database writes, the timestamp
            // and the broadcast.
            if (result.getStatusCode() == HttpStatus.OK) {
                for (ActivityEntity activity : result.getBody().activities) {
                    DAOManager.addUpdateActivity(activity);
                }
                // The timestamp is saved only after every activity is stored, so a failure inside
                // the loop keeps the previous timestamp.
                PreferencesManager.getInstance().setActivitiesTimeStamp(result.getHeaders().get("ResponseTime").get(0));
                resultCode = 1;

                DaycareUtilities.sendDrawerRedrawBroadcast();
            }
        } catch (Exception e) {
            // Network, parsing and database failures all end here; the code stays 0.
            Log.e(logTag, e.getMessage(), e);
            DaycareUtilities.handleForbiddenError(e);
        }

        receiver.send(resultCode, b);
    }
}
