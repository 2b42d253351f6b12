/*
 * Posts and cancels system notifications that open MainActivity when tapped. On Android O and
 * later it first registers a high-importance channel, and then it builds the notification on that
 * channel id. The tap intent carries a menu id, a refresh flag and an optional activity class as
 * extras. It is wrapped in a PendingIntent whose back stack comes from MainActivity's declared
 * parents. The caller's notificationId serves as both the notification id and the PendingIntent
 * request code, which ties each notification to its own intent.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.zenvatra.dcjuniors.R;

public class NotificationHelper {

    public static void showNotification(Context context, int notificationId, String title, String message,
                                        int menuId, boolean refresh, Class<? extends Activity> activityClass) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, so older devices skip this block; the channel id given
        // to the builder is simply ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    "my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription("DayCare Notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // The pattern alternates wait and vibrate in milliseconds: start at once, vibrate
            // 1000, pause 500, vibrate 1000.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Maximum priority and DEFAULT_ALL decide how alerts behave on devices without channels;
        // on API 26 and later the channel's settings apply.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "my_channel_id_01")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // The target is always MainActivity; activityClass is only passed as an extra and is not
        // launched directly.
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("EXTRA_MENU", menuId);
        resultIntent.putExtra("EXTRA_REFRESH", refresh);
        if (activityClass != null)
            resultIntent.putExtra("EXTRA_ACTIVITY_CLASS", activityClass);

        // Builds a back stack from MainActivity's declared parent activities, so Back from the
        // opened screen goes up that chain and does not exit.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_UPDATE_CURRENT with the notificationId as request code replaces the extras of an
        // earlier pending intent that has the same id. Different ids keep separate intents.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // Posting again with an id that is already showing replaces that notification and does not
        // add a second one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Removes the notification posted under the same id that was passed to showNotification.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
