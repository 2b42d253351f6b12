/*
 * Sends a phone number and verification code to verifyContact. On an OK response it returns the
 * "url" and "c" values from the response, plus the force flag, with result code 5. A 400 Bad
 * Request puts the server's response body into "EXTRA_EXCEPTION_MESSAGE", and the code stays 0.
 * Other failures return 0 with no extras.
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

public class GetRegistrationEssentialsService extends IntentService {

    private static final String logTag = GetRegistrationEssentialsService.class.getSimpleName();

    public GetRegistrationEssentialsService() {
        super("GetRegistrationEssentialsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        Bundle b = new Bundle();
        String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
        String verificationNumber = intent.getStringExtra("EXTRA_VERIFICATION_NUMBER");
        int resultCode = 0;
        // The flag defaults to false and is echoed back on success, so the receiver knows which
        // mode produced the result.
        boolean forceRegister = intent.getBooleanExtra("EXTRA_FORCE_REGISTER", false);

        try {
            ResponseEntity<?> result = ApiClient.getInstance().verifyContact(phoneNumber, verificationNumber, forceRegister);
            if (result.getStatusCode() == HttpStatus.OK) {
                // The body is read as a generic map, and "url" and "c" must both be present. If
                // "c" is missing, toString throws, the code stays 0, and the Bundle may already
                // hold the URL.
                LinkedHashMap map = (LinkedHashMap) result.getBody();
                b.putString("EXTRA_URL", map.get("url").toString());
                b.putString("EXTRA_GUID", map.get("c").toString());
                b.putBoolean("EXTRA_FORCE_REGISTER", forceRegister);
                resultCode = 5;
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            if (e instanceof HttpClientErrorException) {
                HttpClientErrorException e1 = (HttpClientErrorException) e;

                // Only a 400 forwards the server's text to the caller; other client errors just
                // give 0.
                if (e1.getStatusCode() == HttpStatus.BAD_REQUEST) {
                    b.putString("EXTRA_EXCEPTION_MESSAGE", e1.getResponseBodyAsString());
                }
            }
            DaycareUtilities.handleForbiddenError(e);
        }

        // The receiver must be present, because the result is sent without a null check.
        receiver.send(resultCode, b);
    }
}
