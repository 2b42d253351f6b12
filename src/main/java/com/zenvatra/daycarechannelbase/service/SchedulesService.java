/*
 * Downloads class schedules and their activities, adds or updates each one in the local database
 * through DAOManager, and saves the server's ResponseTime header as the schedules timestamp. The
 * receiver gets 1 only after an OK response has been fully stored. Any other status gets 0. Any
 * exception also gets 0 and is handed to DaycareUtilities.handleForbiddenError.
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
import com.zenvatra.daycarechannelbase.data.ClassScheduleActivityEntity;
import com.zenvatra.daycarechannelbase.data.ClassScheduleEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.mapping.ClassSchedulesResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SchedulesService extends IntentService {

	private final static String TAG = SchedulesService.class.getSimpleName();
	
	public SchedulesService() {
		super("SchedulesService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
		Bundle bundle = new Bundle();

		boolean success;
		int resultCode = 0;

		try {

			ResponseEntity<ClassSchedulesResponse> result = ApiClient.getInstance().getClassSchedules();

			if (result.getStatusCode() == HttpStatus.OK) {
				success = true;
				resultCode = 1;

				ClassSchedulesResponse body = result.getBody();
				
				// Activities are stored before schedules, one row at a time. If an exception
				// happens partway, the rows already written stay saved, but the catch block still
				// reports 0.
				for (ClassScheduleActivityEntity classScheduleActivity : body.classScheduleActivities) {
					DAOManager.addUpdateClassScheduleActivity(classScheduleActivity);
				}
				
				for (ClassScheduleEntity classSchedule : body.classSchedules) {
					DAOManager.addUpdateClassSchedule(classSchedule);
				}
				
			    // The timestamp is saved only after both loops finish. If the ResponseTime header
			    // is missing, get returns null and this line throws, so the result becomes 0.
			    String responseTimeHeader = result.getHeaders().get("ResponseTime").get(0);
				
				PreferencesManager.getInstance().setSchedulesTimeStamp(responseTimeHeader);
				
			} else {
				success = false;
				resultCode = 0;
			}

		} catch (Exception e) {
			success = false;
			resultCode = 0;

			Log.e(TAG, e.getMessage(), e);
			DaycareUtilities.handleForbiddenError(e);
		}

		receiver.send(success ? resultCode : 0, bundle);

	}

}
