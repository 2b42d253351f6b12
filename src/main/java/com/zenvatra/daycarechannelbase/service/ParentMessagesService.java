/*
 * Downloads parent messages together with their message items, saves both to the local database,
 * stores the ResponseTime header as the parent-messages timestamp and broadcasts a drawer redraw.
 * The work runs on the IntentService worker thread. The required EXTRA_RECEIVER receives 1 after a
 * 200 response was fully processed and 0 on any other status or exception, always with an empty
 * bundle.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.ParentMessageEntity;
import com.zenvatra.daycarechannelbase.data.ParentMessageItemEntity;
import com.zenvatra.daycarechannelbase.service.mapping.ParentMessagesResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class ParentMessagesService extends IntentService {
    private static final String logTag = ParentMessagesService.class.getSimpleName();

    public ParentMessagesService() {
        super("ParentMessagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        Bundle resultBundle = new Bundle();
        int resultCode = 0;
        try {

            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<ParentMessagesResponse> responseWrapper = daycareChannelClient.getParentMessages();

            if (responseWrapper.getStatusCode() == HttpStatus.OK) {
                ParentMessagesResponse response = responseWrapper.getBody();

                // Items are stored before messages. An exception here stops the run before any
                // message is written.
                for (ParentMessageItemEntity item : response.messageItems)
                    DAOManager.addUpdateParentMessageItem(item);

                // A throw here keeps every item and the earlier messages, but it skips the
                // timestamp and the success code.
                for (ParentMessageEntity message : response.messages)
                    DAOManager.addUpdateParentMessage(message);

                // store respone time stamp
                PreferencesManager.getInstance().setParentMessagesTimeStamp(responseWrapper.getHeaders().get("ResponseTime").get(0));

                // Reached only when both lists and the timestamp were saved.
                resultCode = 1;

                DaycareUtilities.sendDrawerRedrawBroadcast();
            }
        } catch (Exception ex) {
            // A non-200 status never reaches this catch; it just leaves the code at 0.
            Log.e(logTag, ex.getMessage(), ex);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // Called on every path. EXTRA_RECEIVER must be present because it is used without a null
        // check.
        receiver.send(resultCode, resultBundle);
    }
}
