/*
 * Loads child absences for one year and month, upserts each returned child subscription, and hands
 * the whole response back to the caller as JSON. The Bundle carries that JSON under
 * "EXTRA_ATTENDANCE_DATA" together with the requested year and month. The result code is 1 for an
 * OK response and 0 otherwise.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.data.ChildSubscriptionEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.mapping.AttendanceResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AttendanceService extends IntentService {

    private static final String logTag = AttendanceService.class.getSimpleName();

    public AttendanceService() {
        super("AttendanceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        int resultCode = 0;
        // A missing year or month defaults to 0 and is passed to the server unchanged.
        int year = intent.getIntExtra("EXTRA_YEAR", 0);
        int month = intent.getIntExtra("EXTRA_MONTH", 0);

        Bundle b = new Bundle();

        try {
            ResponseEntity<AttendanceResponse> result = ApiClient.getInstance().getChildAbsences(year, month);
            // The body is stored and serialized before the status is checked, so these steps run
            // for any status that does not throw; only the result code depends on OK.
            AttendanceResponse response = result.getBody();

            for (ChildSubscriptionEntity childSubscription : response.childSubscriptions) {
                DAOManager.addUpdateChildSubscription(childSubscription);
            }

            // Jackson serializes the entire response object, so the receiver can rebuild it
            // without a second request.
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonInString = objectMapper.writeValueAsString(response);
            b.putString("EXTRA_ATTENDANCE_DATA", jsonInString);
            b.putInt("EXTRA_YEAR", year);
            b.putInt("EXTRA_MONTH", month);

            if (result.getStatusCode() == HttpStatus.OK) {
                resultCode = 1;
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
