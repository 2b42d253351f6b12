/*
 * Posts a parent message with comments for a set of children and one message item id to the
 * server. The optional ResultReceiver gets 13 on an OK response and 0 on any other status or
 * exception, always with an empty Bundle.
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

public class AddParentMessageService extends IntentService {

    private static final String logTag = AddParentMessageService.class.getSimpleName();

    public AddParentMessageService() {
        super("AddParentMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        int[] childIds = intent.getIntArrayExtra("EXTRA_CHILD_IDS");
        String comments = intent.getStringExtra("EXTRA_COMMENTS");
        // A missing item id arrives as 0 and is still sent, as are a null comment string or child
        // id array.
        int parentMessageItemId = intent.getIntExtra("EXTRA_PARENT_MESSAGE_ITEM_ID", 0);
        int resultCode = 0;
        Bundle b = new Bundle();

        try {
            ResponseEntity<?> result = ApiClient.getInstance().addParentMessage(comments, childIds, parentMessageItemId);
            if (result.getStatusCode() == HttpStatus.OK) {
                resultCode = 13;
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            DaycareUtilities.handleForbiddenError(e);
        }

        // Without a receiver the request is still made, but nobody is told the outcome.
        if (receiver != null) {
            receiver.send(resultCode, b);
        }
    }
}
