/*
 * Fetches text messages from the server, saves each one locally through DAOManager, stores the
 * ResponseTime header as the messages timestamp and triggers a drawer redraw. The work runs on the
 * IntentService worker thread. The required EXTRA_RECEIVER gets 1 after a fully processed 200
 * response and 0 on any other status or exception, always with an empty bundle.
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
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.daycarechannelbase.service.mapping.TextMessagesResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MessagesService extends IntentService {

    private static final String logTag = MessagesService.class.getSimpleName();

    public MessagesService() {
        super("MessagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        Bundle resultBundle = new Bundle();
        int resultCode = 0;
        try {

            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<TextMessagesResponse> responseWrapper = daycareChannelClient.getTextMessages();

            if (responseWrapper.getStatusCode() == HttpStatus.OK) {
                TextMessagesResponse response = responseWrapper.getBody();

                // A throw partway through keeps the messages already stored but skips the
                // timestamp, the redraw and the success code.
                for (TextMessageEntity message : response.textMessages)
                    DAOManager.addUpdateTextMessages(message);

                // store respone time stamp
                PreferencesManager.getInstance().setMessageTimeStamp(responseWrapper.getHeaders().get("ResponseTime").get(0));

                // Set only once every message and the timestamp were saved.
                resultCode = 1;

                DaycareUtilities.sendDrawerRedrawBroadcast();
            }
        } catch (Exception ex) {
            // Logged and passed to handleForbiddenError. Nothing is added to the result bundle, so
            // the receiver sees only the 0 code.
            Log.e(logTag, ex.getMessage(), ex);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // Used without a null check, so callers must always put EXTRA_RECEIVER in the intent.
        receiver.send(resultCode, resultBundle);
    }
}
