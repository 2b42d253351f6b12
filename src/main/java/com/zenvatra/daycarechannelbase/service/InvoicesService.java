/*
 * Pulls the current invoices from the server, saves each accounting product and invoice to the
 * local database through DAOManager, stores the server's ResponseTime header in preferences and
 * broadcasts a drawer redraw. IntentService runs onHandleIntent on its own worker thread, one
 * intent at a time, so the network call and the database writes stay off the main thread. The
 * caller learns the outcome only through the ResultReceiver given as EXTRA_RECEIVER: 1 when a 200
 * response was fully stored, 0 otherwise.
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
import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.AccountingProductEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.mapping.InvoicesResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class InvoicesService extends IntentService {

    private static final String logTag = InvoicesService.class.getSimpleName();

    public InvoicesService() {
        super("InvoicesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RECEIVER");
        Bundle resultBundle = new Bundle();
        int resultCode = 0;
        try {

            ApiClient daycareChannelClient = ApiClient.getInstance();
            ResponseEntity<InvoicesResponse> responseWrapper = daycareChannelClient.getInvoices();

            if (responseWrapper.getStatusCode() == HttpStatus.OK) {
                InvoicesResponse response = responseWrapper.getBody();

                // Products are stored before invoices. A throw in either loop keeps the rows
                // already written but skips the timestamp and the redraw.
                for (AccountingProductEntity product : response.accountingProducts)
                    DAOManager.addUpdateAccountingProduct(product);

                for (AccountingInvoiceEntity invoice : response.accountingInvoices)
                    DAOManager.addUpdateAccountingInvoice(invoice);

                // store respone time stamp
                PreferencesManager.getInstance().setInvoicesTimeStamp(responseWrapper.getHeaders().get("ResponseTime").get(0));

                // Reached only after every entity and the timestamp were stored, so a 1 means the
                // whole response was applied.
                resultCode = 1;

                DaycareUtilities.sendDrawerRedrawBroadcast();
            }
        } catch (Exception ex) {
            // A non-200 status throws nothing and never gets here; it simply leaves resultCode at
            // 0 without a log entry.
            Log.e(logTag, ex.getMessage(), ex);

            DaycareUtilities.handleForbiddenError(ex);
        }

        // Called on every path with an empty bundle. The receiver is used without a null check, so
        // EXTRA_RECEIVER must be supplied.
        receiver.send(resultCode, resultBundle);
    }
}
