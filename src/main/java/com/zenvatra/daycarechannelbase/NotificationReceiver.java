/*
 * Handles incoming push payloads. onMessage reads "message" and "type" from the bundle. If either
 * is missing, it reports a non-fatal exception carrying stored registration and user values and
 * stops. Otherwise handleNotification maps the type string to a notification id and, for three
 * types, turns a screen flag off in preferences. It then shows the notification and starts a feeds
 * data pull through FeedsService.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvatra.daycarechannelbase.service.FeedsService;

public class NotificationReceiver extends NotificationReceiverBase {
    Context context;

    @Override
    public void onMessage(Context context, Bundle bundle) {
        this.context = context;
        String message = bundle.getString("message");
        String type = bundle.getString("type");

        // Both values must be present. A null type would also make the String switch in
        // handleNotification throw, so this check has to come first.
        if (type == null || message == null) {
            try {
                String crashTicketDescription = "(CRASH-TICKET-REF#270) Received a notification without a type or message (null)!\nThis notification is invalid thus will not be shown.\nMessage="
                        + message
                        + "\nType="
                        + type;
                // The Throwable is never thrown; it only carries the description into logException
                // as a non-fatal report.
                Throwable thr = new Throwable(crashTicketDescription);
                // Each value from PreferencesManager is attached as a key on the report before it
                // is logged.
                Crashlytics.getInstance().core.setString("REGISTRATION_PHONE_NUMBER", PreferencesManager.getInstance().getRegistrationPhoneNumber());
                Crashlytics.getInstance().core.setString("DEVICE_ID", PreferencesManager.getInstance().getDeviceId());
                Crashlytics.getInstance().core.setString("REGISTRATION_ID", PreferencesManager.getInstance().getRegistrationId());
                Crashlytics.getInstance().core.setString("USER_ID", PreferencesManager.getInstance().getUserId());
                Crashlytics.getInstance().core.setString("NOTIFICATION_REG_ID", PreferencesManager.getInstance().getNotificationRegistrationId());
                Crashlytics.getInstance().core.logException(thr);

            } catch (Throwable ex) {
                // ignored, we dont' care about logging this crash/exception if it happens for whatever reason
            }

            // An invalid payload shows no notification and starts no data pull.
            return;
        }

        handleNotification(context, type, message);

    }

    private void handleNotification(Context context, String notificationType, String message) {

        // The switch sets at most one of these flags. An unlisted type sets none, which leaves
        // notificationId at 0.
        boolean isActivityFeed = false;
        boolean isRequestFeed = false;
        boolean isDailyForm = false;
        boolean isAbsenceFeed = false;
        boolean isMenuFeed = false;
        boolean isRegulations = false;
        boolean isTextMessage = false;
        boolean isMediaTagImage = false;
        boolean isTracking = false;
        boolean isInvoiceFeed = false;
        int notificationId = 0;

        // The match on String uses equals and is case-sensitive, so "text_message_new" matches no
        // case.
        switch (notificationType) {
            case "ACTIVITY_CANCEL":
            case "ACTIVITY_CHILD_PAID":
            case "ACTIVITY_EDIT":
            case "ACTIVITY_NEW":
            case "ACTIVITY_JOIN":
            case "ACTIVITY_RATE":
                isActivityFeed = true;
                break;
            case "REQUEST_COMPLETED":
            case "REQUEST_REMINDER":
            case "REQUEST_NEW":
            case "REQUEST_EDIT":
                isRequestFeed = true;
                break;
            case "DAILY_FORM_SUBMITTED":
                isDailyForm = true;
                break;
            case "VACATION":
            case "ABSENCE":
                isAbsenceFeed = true;
                break;
            case "MEALS":
                isMenuFeed = true;
                break;
            case "REGULATIONS":
                isRegulations = true;
                break;
            case "TEXT_MESSAGE_NEW":
                isTextMessage = true;
                break;
            case "MEDIA_TAG_IMAGE":
                isMediaTagImage = true;
                break;
            case "CHILD_TRACKING":
                isTracking = true;
                break;
            case "INVOICE_NEW":
            case "INVOICE_EDIT":
            case "INVOICE_REMIND":
                isInvoiceFeed = true;
                break;
        }
        // Because at most one flag is true, the order of this chain does not change the result.
        // For example, "ABSENCE" sets isAbsenceFeed and gives id 5.
        if (isActivityFeed)
            notificationId = 6;
        else if (isRequestFeed)
            notificationId = 2;
        else if (isDailyForm)
            notificationId = 1;
        else if (isAbsenceFeed) {
            notificationId = 5;
            // Absence or vacation, meals and regulations also set a visibility preference to false
            // before the notification is shown.
            PreferencesManager.getInstance().setAttendanceVisible(false);
        } else if (isMenuFeed) {
            notificationId = 7;
            PreferencesManager.getInstance().setMenuVisible(false);
        } else if (isRegulations) {
            notificationId = 8;
            PreferencesManager.getInstance().setRegulationsVisible(false);
        } else if (isTextMessage)
            notificationId = 3;
        else if (isMediaTagImage)
            notificationId = 4;
        else if (isTracking)
            notificationId = 9;
        else if (isInvoiceFeed)
            notificationId = 11;

        // The notification is shown even for an unlisted type, using id 0.
        NotificationHelper.showNotification(context, notificationId,
                message, "", notificationId, true, null);

        // start a feeds data pull
        Intent offlineDataPullIntent = new Intent(context, FeedsService.class);
        // Every valid payload starts a feeds pull, whatever its type.
        FeedsService.startFeedsWork(context, offlineDataPullIntent);
    }
}
