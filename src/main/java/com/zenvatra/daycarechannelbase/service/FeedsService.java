/*
 * Pulls the full feed from the server and stores every entity list it contains inside one database
 * transaction. It then saves the feeds timestamp and broadcasts a drawer redraw. startFeedsWork
 * schedules the work through JobIntentService on Android O and later, and through startService on
 * older versions. The optional ResultReceiver gets 1 after a successful sync, 8 when the server
 * answers 401 Unauthorized, and 0 for any other status or failure.
 */
package com.zenvatra.daycarechannelbase.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.zenvatra.daycarechannelbase.ApiClient;
import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.AccountingProductEntity;
import com.zenvatra.daycarechannelbase.data.ActivityEntity;
import com.zenvatra.daycarechannelbase.data.AlbumEntity;
import com.zenvatra.daycarechannelbase.data.ChildSubscriptionEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.DailyFormEntity;
import com.zenvatra.daycarechannelbase.data.MediaEntity;
import com.zenvatra.daycarechannelbase.data.PickUpEntity;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.daycarechannelbase.service.mapping.FeedsResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public class FeedsService extends JobIntentService {

    private static final String logTag = FeedsService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();


        Log.i("GCM","ON CREATE");
    }

    /**
     * From Android O on, work is enqueued with job id 1000, and JobIntentService expects the same
     * id for every enqueue of this class. On older versions the given intent is started directly,
     * so it must already target this service.
     */
    public static void startFeedsWork(Context context, Intent intent){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.i("GCM","Enqueue Work !...");

            enqueueWork(context,FeedsService.class,1000,intent);

        }else{
            context.startService(intent);
        }
    }


    @Override
   public void onHandleWork( Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");

        int resultCode = 0;
        Bundle b = new Bundle();

        try {
            ResponseEntity<FeedsResponse> result = null;
            result = ApiClient.getInstance().getFeeds();
            // A non-OK status skips the whole transaction and reports 0.
            if (result.getStatusCode() == HttpStatus.OK) {

                // One transaction makes the sync all-or-nothing. If any write throws,
                // endTransaction runs without a success mark and every write made during this sync
                // is rolled back.
                DaycareApplication.getDataManager().getWritableDatabase().beginTransaction();
                try {
                    FeedsResponse response = result.getBody();
                    // Registration details are optional and are saved before the entity lists. The
                    // lists below are iterated with no null check, so a null list throws and rolls
                    // back the sync.
                    if (response.registrationDetails != null) {
                        DaycareUtilities.saveRegistrationResponse(response.registrationDetails);
                    }

                    for (ActivityEntity activity : response.activities) {
                        DAOManager.addUpdateActivity(activity);
                    }

                    for (RequestEntity request : response.requests) {
                        DAOManager.addUpdateRequest(request);
                    }

                    for (DailyFormEntity dailyForm : response.dailyForm) {
                        DAOManager.addUpdateDailyForm(dailyForm);
                    }

                    for (AlbumEntity album : response.albums) {
                        DAOManager.addUpdateAlbum(album);
                    }

                    for (MediaEntity m : response.media) {
                        DAOManager.addUpdateMedia(m);
                    }

                    for (TextMessageEntity textMessage : response.textMessages) {
                        DAOManager.addUpdateTextMessages(textMessage);
                    }

                    for (ChildSubscriptionEntity childSubscription : response.childSubscriptions) {
                        DAOManager.addUpdateChildSubscription(childSubscription);
                    }

                    for (PickUpEntity pickUp : response.pickups) {
                        DAOManager.addUpdatePickUp(pickUp);
                    }

                    for (AccountingProductEntity accountingProduct : response.accountingProducts) {
                        DAOManager.addUpdateAccountingProduct(accountingProduct);
                    }

                    for (AccountingInvoiceEntity accountingInvoice : response.accountingInvoices) {
                        DAOManager.addUpdateAccountingInvoice(accountingInvoice);
                    }

                    // The timestamp is written only after every list is stored. It lives in
                    // preferences, outside the database transaction.
                    PreferencesManager.getInstance().setFeedsTimeStamp(result.getHeaders().get("ResponseTime").get(0));
                    resultCode = 1;

                    // Marking success here is what makes the endTransaction in the finally block
                    // commit instead of roll back.
                    DaycareApplication.getDataManager().getWritableDatabase().setTransactionSuccessful();
                    DaycareUtilities.sendDrawerRedrawBroadcast();
                } catch (Exception e) {
                    throw e;
                } finally {
                    // This runs on every path, so the transaction is always closed, whether it is
                    // committed or rolled back.
                    DaycareApplication.getDataManager().getWritableDatabase().endTransaction();
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            // A 401 becomes code 8 and bypasses handleForbiddenError, so the caller can treat
            // unauthorized separately from other failures.
            if (e instanceof HttpClientErrorException && ((HttpClientErrorException) e).getStatusCode() == HttpStatus.UNAUTHORIZED) {
                resultCode = 8;
            } else {
                DaycareUtilities.handleForbiddenError(e);
            }
        }

        if (receiver != null) {
            receiver.send(resultCode, b);
        }
    }

}
