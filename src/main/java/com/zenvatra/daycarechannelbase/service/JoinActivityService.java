/*
 * Sends a child's join or leave choice for one activity to the server, copies it into the local
 * database and reports to an optional ResultReceiver. The activity id, child id, joining flag and
 * child-activity link id come from extras, and each defaults to 0 or false when absent. The local
 * update runs after the network call but before the status check.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.data.DAOManager;

import java.util.LinkedHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class JoinActivityService extends IntentService {
    private static final String logTag = RateActivityService.class.getSimpleName();

    public JoinActivityService() {
        super("JoinActivityService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        int resultCode = 0;

        // read extras
        int activityId = intent.getIntExtra("EXTRA_ACTIVITY_ID", 0);
        int childId = intent.getIntExtra("EXTRA_CHILD_ID", 0);
        boolean isJoining = intent.getBooleanExtra("EXTRA_IS_JOINING", false);
        // Used only for the local update and never sent to the server.
        int childActiviyId = intent.getIntExtra("EXTRA_ACTIVITY_CHILD_ID", 0);

        Bundle resultBundle = new Bundle();
        try {

            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<LinkedHashMap> responseWrapper = daycareChannelClient.joinActivity(childId, activityId, isJoining);

            // Runs for any response that returns without throwing, whatever its status code. If
            // joinActivity throws, the local row is left unchanged.
            DAOManager.updateActivityJoining(childId, activityId, isJoining, childActiviyId);

            if (responseWrapper.getStatusCode() == HttpStatus.OK) {
                resultCode = 1;
            }
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // The receiver is optional here. Without EXTRA_RECEIVER the join is still sent and stored,
        // but no one is notified.
        if (receiver != null)
            receiver.send(resultCode, resultBundle);
    }
}
