/*
 * Downloads the video for one media record when the record has no local copy and is still flagged
 * as downloading. It stores the downloaded file's path as the local link, then clears the
 * downloading flag. The outcome goes out as a local broadcast with action "ACTION_VIDEO_DONE"
 * carrying the media id and a code: 16 for a download, 17 when no download was needed, and 18 on
 * failure.
 */
package com.zenvatra.daycarechannelbase.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import android.support.v4.content.LocalBroadcastManager;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.MediaEntity;

import java.sql.SQLException;

public class GetVideoService extends IntentService {

    private static final String logTag = GetVideoService.class.getSimpleName();

    public GetVideoService() {
        super("GetVideoService");
        // With redelivery on, the system restarts the service with the same intent if the process
        // dies before this handler finishes.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("GetVideoService", "called");
        Intent i = new Intent();
        i.setAction("ACTION_VIDEO_DONE");
        final String videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
        int mediaId = intent.getIntExtra("EXTRA_MEDIA_ID", 0);
        Log.e("GetVideoService", "mediaId " + String.valueOf(mediaId));
        // The code starts as the failure value 18; only the download branch or the skip branch
        // changes it.
        int resultCode = 18;

        try {
            MediaEntity media = DAOManager.getMediaById(mediaId);
            // For example, a record that already has a stored path, or is no longer flagged as
            // downloading, gets code 17 and no request is made.
            if (media.localLink == null && media.isDownloading) {
                Uri uri = ApiClient.getInstance().getVideo(videoPath);
                if (uri != null) {
                    DAOManager.setMediaLocalLink(mediaId, uri.getPath());
                    resultCode = 16;
                    i.putExtra("EXTRA_URI", uri.getPath());
                } else {
                    // A null URI is handled like an error: a fresh exception goes to
                    // handleForbiddenError, and the code stays 18.
                    DaycareUtilities.handleForbiddenError(new Exception());
                }
            } else {
                resultCode = 17;
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            DaycareUtilities.handleForbiddenError(e);
        }

        // The flag is cleared on every outcome of the block above. A failure to clear it is only
        // printed and does not stop the broadcast.
        try {
            DAOManager.setMediaDownloading(mediaId, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        i.putExtra("EXTRA_MEDIA_ID", mediaId);
        i.putExtra("EXTRA_RESULT", resultCode);

        // The broadcast stays inside the app. "EXTRA_URI" is present only when the code is 16.
        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(DaycareApplication.getInstance());
        lb.sendBroadcast(i);
        Log.e("GetVideoService", "ended");
    }
}
