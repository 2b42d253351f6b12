/*
 * Asks the server to generate a registration code for the phone number in EXTRA_PHONE_NUMBER. On
 * an OK response it reads the "code" entry of the response body map and returns it as
 * EXTRA_VERIFICATION_NUMBER with result 4. Every other outcome returns 0. Exceptions also go to
 * DaycareUtilities.handleForbiddenError.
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
import org.springframework.web.client.HttpClientErrorException;

public class VerificationNumberService extends IntentService {

	private final static String TAG = VerificationNumberService.class.getSimpleName();
	
	
	public VerificationNumberService() {
		super("VerificationNumberService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
		Bundle bundle = new Bundle();
		
		String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
				
		int resultCode = 0;
		
		try {

			ResponseEntity<?> result = ApiClient.getInstance().generateRegistrationCode(phoneNumber);

			if (result.getStatusCode() == HttpStatus.OK) {
				// A non-OK status that does not throw leaves resultCode at 0 and the bundle empty.
				resultCode = 4;

				LinkedHashMap<?,?> body = (LinkedHashMap<?, ?>) result.getBody();
				// The value is parsed from its string form, so a body value of 1234, whether a
				// number or the text "1234", becomes 1234. A non-numeric value throws here and is
				// reported as 0.
				int code = Integer.valueOf(body.get("code").toString());
				bundle.putInt("EXTRA_VERIFICATION_NUMBER", code);
			} 
			
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(), e);
			resultCode = 0;
			
			// Only a 400 error puts the server's response body into the bundle as
			// EXTRA_EXCEPTION_MESSAGE. Other errors return 0 with no message.
			if(e instanceof HttpClientErrorException) {
				HttpClientErrorException ex = (HttpClientErrorException) e;
				if(ex.getStatusCode() == HttpStatus.BAD_REQUEST) {
					bundle.putString("EXTRA_EXCEPTION_MESSAGE", ex.getResponseBodyAsString());
				}
			}
			
			DaycareUtilities.handleForbiddenError(e);
		}
		
		receiver.send(resultCode, bundle);
	}

}
