/*
 * Uploads the image file at EXTRA_IMAGE_PATH for the contact and child ids in the intent. It sends
 * code 12 when the call returns a response and 0 otherwise. On failure it puts an exception
 * message into the result bundle and passes the error to DaycareUtilities.handleForbiddenError.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import org.springframework.http.ResponseEntity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;

public class UploadImageService extends IntentService {

	private static final String TAG = UploadImageService.class.getSimpleName();

	public UploadImageService() {
		super("UploadImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
		Bundle bundle = new Bundle();
		
		String imagePath = intent.getStringExtra("EXTRA_IMAGE_PATH");
		// Missing ids default to 0. ProfileActivity puts no EXTRA_CHILD_ID, so its uploads pass
		// childId 0.
		int contactId = intent.getIntExtra("EXTRA_CONTACT_ID", 0);
		int childId = intent.getIntExtra("EXTRA_CHILD_ID", 0);
		
		int resultCode = 0;
		
		try {
			
			ResponseEntity<?> url = ApiClient.getInstance().uploadContactImage(contactId, childId, imagePath);
			if(url != null) 
				resultCode = 12; 		
			else {
				// A null response becomes a blank Exception. That way it takes the same message
				// and forbidden-error path as a thrown one, and resultCode stays 0.
				Exception exception = new Exception();
				DaycareUtilities.putExceptionMessage(exception, bundle);
				DaycareUtilities.handleForbiddenError(exception);
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			DaycareUtilities.putExceptionMessage(e, bundle);
			DaycareUtilities.handleForbiddenError(e);
		}
		
		receiver.send(resultCode, bundle);
	}

}
