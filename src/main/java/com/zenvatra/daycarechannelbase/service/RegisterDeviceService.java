/*
 * Registers this device for a parent by sending the contact id, phone number, verification number
 * and force flag to the server, then saves the returned registration through DaycareUtilities. The
 * required EXTRA_RECEIVER gets code 6 on success. On any exception it gets 0 with the exception
 * message added to the bundle by putExceptionMessage. A non-200 reply without an exception also
 * gives 0, but with an empty bundle.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.service.mapping.RegisterParentResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class RegisterDeviceService extends IntentService {

    private static final String logTag = RegisterDeviceService.class.getSimpleName();

    public RegisterDeviceService() {
        super("RegisterDeviceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        Bundle resultBundle = new Bundle();

        // read extras
        String contactId = intent.getStringExtra("EXTRA_USER_ID");
        String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
        // A missing verification number is sent as -1.
        int verificationNumber = intent.getIntExtra("EXTRA_VERIFICATION_NUMBER", -1);
        int resultCode = 0;
        // Defaults to false when the extra is absent.
        boolean forceRegister = intent.getBooleanExtra("EXTRA_FORCE_REGISTER", false);

        try {
            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<RegisterParentResponse> response =
                    daycareChannelClient.registerParentDevice(contactId, phoneNumber, verificationNumber, forceRegister);

            if (response.getStatusCode() == HttpStatus.OK) {
                RegisterParentResponse registerResponse = response.getBody();

                // Saved before the code is set. If saving throws, the caller gets 0 and the error
                // message instead of 6.
                DaycareUtilities.saveRegistrationResponse(registerResponse);

                // final response code
                resultCode = 6;
            }
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);
            // Unlike the list-sync services, this one copies the error into the result bundle for
            // the receiver.
            DaycareUtilities.putExceptionMessage(ex, resultBundle);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // Used without a null check, so EXTRA_RECEIVER is required.
        receiver.send(resultCode, resultBundle);
    }
}
