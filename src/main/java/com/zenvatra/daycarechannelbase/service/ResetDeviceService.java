/*
 * Unregisters the device from push messages on the phone, then asks the server to reset the
 * device. Afterwards it sends code 15 with an empty bundle to the receiver, if one was given.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.PushRegistrar;

public class ResetDeviceService extends IntentService {

	private final static String TAG = RateActivityService.class.getSimpleName();
	
	public ResetDeviceService() {
		super("ResetDeviceService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Unregistering runs first and outside the try block, so a failed server call cannot skip
		// it.
		clearLocalState();
	
		ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
		Bundle bundle = new Bundle();

		try {

			// A failed reset is only logged, so code 15 is sent whether or not the server call
			// worked.
			ApiClient.getInstance().resetDevice();		
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (receiver != null) {
			receiver.send(15, bundle);
		}

	}
	
	private void clearLocalState() {
		
		PushRegistrar.getInstance().unregister(this);
		
	}

}
