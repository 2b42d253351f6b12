/*
 * Fetches the daily forms for one child from a given date, upserts each returned form through
 * DAOManager, and broadcasts a drawer redraw. The optional ResultReceiver then gets 1 for an OK
 * response or 0 otherwise, always with an empty Bundle.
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
import com.zenvatra.daycarechannelbase.data.DailyFormEntity;
import com.zenvatra.daycarechannelbase.service.mapping.DailyFormsResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class DailyFormService extends IntentService {

    private static final String logTag = DailyFormService.class.getSimpleName();

    public DailyFormService() {
        super("DailyFormService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        // The date string goes to getDailyForm unchanged; a missing extra yields null and a
        // missing child id yields 0.
        String startDate = intent.getStringExtra("EXTRA_DATE");
        int resultCode = 0;
        int childId = intent.getIntExtra("EXTRA_CHILD_ID", 0);
        Bundle b = new Bundle();

        try {
            ResponseEntity<DailyFormsResponse> result = ApiClient.getInstance().getDailyForm(startDate, childId);

            // A non-OK response writes nothing and sends no redraw.
            if (result.getStatusCode() == HttpStatus.OK) {
                for (DailyFormEntity dailyForm : result.getBody().dailyForms) {
                    DAOManager.addUpdateDailyForm(dailyForm);
                }
                resultCode = 1;

                // The broadcast follows the writes so that the drawer redraws from stored data; an
                // exception in the loop skips it and leaves the code at 0.
                DaycareUtilities.sendDrawerRedrawBroadcast();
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
