/*
 * Sends the token from EXTRA_TOKEN to the server's registration update call, with an empty string
 * as the second argument. It reports 1 to the receiver, if one was given, when the server answers
 * OK, and 0 otherwise.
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

public class UpdateDeviceRegistration extends IntentService {

	private final static String TAG = RateActivityService.class.getSimpleName();
	
	public UpdateDeviceRegistration() {
		super("UpdateDeviceRegistration");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
		String token = intent.getStringExtra("EXTRA_TOKEN");
		Bundle bundle = new Bundle();

		boolean success;

		try {

			ResponseEntity<?> result = ApiClient.getInstance().updateAzureRegistrationId(token,"");

			if (result.getStatusCode() == HttpStatus.OK) {
				success = true;				
			} else {
				success = false;
			}
			
			
		} catch (Exception e) {
			// A thrown exception counts as failure and also goes to
			// DaycareUtilities.handleForbiddenError. A non-OK status without an exception does not
			// reach that handler.
			success = false;
			
			Log.e(TAG, e.getMessage(), e);
			DaycareUtilities.handleForbiddenError(e);
		}

		// Without EXTRA_RECEIVER the update still runs, but no result is sent.
		if (receiver != null) {
			receiver.send(success ? 1 :  0, bundle);
		}

	}

}
