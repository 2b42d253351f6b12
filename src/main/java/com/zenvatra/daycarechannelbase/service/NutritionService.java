/*
 * Loads the meals for one month from the server and returns them to the caller as a JSON string
 * instead of storing them. The LinkedHashMap body is read under dailyMeals, and each day is
 * rebuilt as a JSONObject holding its date and a JSONArray of its meals. The array is then
 * serialised into EXTRA_NUTRITION_DATA along with the requested year and month. Nothing is written
 * to the database.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class NutritionService extends IntentService {
    private static final String logTag = NutritionService.class.getSimpleName();

    public NutritionService() {
        super("NutritionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int resultCode = 0;
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        // Missing extras default to 0 and are passed to the server as they are.
        int year = intent.getIntExtra("EXTRA_YEAR", 0);
        int month = intent.getIntExtra("EXTRA_MONTH", 0);
        Bundle resultBundle = new Bundle();

        try {
            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<LinkedHashMap> responseWrapper = daycareChannelClient.getMealsPerMonth(year, month);

            // This is an unchecked cast of the raw map. If the dailyMeals key is missing, the
            // value is null and the loop throws, so the catch runs with an empty bundle.
            List<LinkedHashMap<String, Object>> dailyMeals = (List<LinkedHashMap<String, Object>>) responseWrapper.getBody().get("dailyMeals");
            JSONArray array = new JSONArray();
            for (LinkedHashMap<String, Object> m : dailyMeals) {
                JSONObject obj = new JSONObject();
                obj.put("date", m.get("date"));

                // If a meals value is not an ArrayList, a ClassCastException aborts the whole
                // month.
                ArrayList list = (ArrayList) m.get("meals");

                obj.put("meals", new JSONArray(list));

                array.put(obj);
            }

            // For example, a day with date d and meals [a, b] becomes {"date":d,"meals":[a,b]}
            // inside the top-level array string.
            resultBundle.putString("EXTRA_NUTRITION_DATA", array.toString());

            // also add year and month to bundle
            resultBundle.putInt("EXTRA_YEAR", year);
            // Echoing year and month lets the receiver match the data to the month it asked for.
            resultBundle.putInt("EXTRA_MONTH", month);

            // The status is checked only after the body was parsed and the bundle filled. A
            // non-200 reply with a parseable body still carries data but reports 0.
            if (responseWrapper.getStatusCode() == HttpStatus.OK)
                resultCode = 1;

            // Sent whenever parsing succeeds, whatever the status code.
            DaycareUtilities.sendDrawerRedrawBroadcast();
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // The receiver is optional. Without it the fetch still happens, but the result is dropped.
        if (receiver != null)
            receiver.send(resultCode, resultBundle);
    }
}
