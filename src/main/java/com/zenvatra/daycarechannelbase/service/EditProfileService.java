/*
 * Updates one contact's profile on the server from the intent's extras and returns the id the
 * server reports for that contact. Birth day, month or year values that are not set are sent as
 * null instead of 0. On an OK response the code is 9 and the Bundle holds "EXTRA_CONTACT_ID". On
 * failure the code stays 0 and the Bundle holds whatever putExceptionMessage adds.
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

public class EditProfileService extends IntentService {

    private static final String logTag = EditProfileService.class.getSimpleName();

    public EditProfileService() {
        super("EditProfileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        int resultCode = 0;
        Bundle b = new Bundle();

        try {
            int contactId = intent.getIntExtra("EXTRA_CONTACT_ID", 0);
            String firstName = intent.getStringExtra("EXTRA_FIRST_NAME");
            String lastName = intent.getStringExtra("EXTRA_LAST_NAME");
            // These are boxed Integers so that a missing part can become null below; getIntExtra
            // itself can only fall back to 0.
            Integer birthday = intent.getIntExtra("EXTRA_BIRTHDAY", 0);
            Integer monthBirth = intent.getIntExtra("EXTRA_BIRTHMONTH", 0);
            Integer birthYear = intent.getIntExtra("EXTRA_BIRTHYEAR", 0);
            String email = intent.getStringExtra("EXTRA_EMAIL");
            boolean isDeleteLink = intent.getBooleanExtra("EXTRA_REMOVE_LINK", false);
            String mobilePhone = intent.getStringExtra("EXTRA_CELL_PHONE");

            // Zero means "not set". For example, day 12, month 0 and year 0 go out as 12, null,
            // null.
            if (birthday == 0) {
                birthday = null;
            }

            if (monthBirth == 0) {
                monthBirth = null;
            }

            if (birthYear == 0) {
                birthYear = null;
            }

            ResponseEntity<?> result = ApiClient.getInstance()
                    .updateContactDetails(contactId, firstName, lastName, birthday, monthBirth, birthYear, email, isDeleteLink, mobilePhone);
            if (result.getStatusCode() == HttpStatus.OK) {
                resultCode = 9;
                // The body arrives as a generic map. Its "id" value goes through toString and
                // Integer.valueOf, so both a numeric 42 and the text "42" become 42.
                LinkedHashMap map = (LinkedHashMap) result.getBody();
                b.putInt("EXTRA_CONTACT_ID", Integer.valueOf(map.get("id").toString()));
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            // The exception details go into the result Bundle before forbidden handling, so the
            // caller receives them along with code 0.
            DaycareUtilities.putExceptionMessage(e, b);
            DaycareUtilities.handleForbiddenError(e);
        }

        // The receiver must be present, because send is called here without a check.
        receiver.send(resultCode, b);
    }
}
