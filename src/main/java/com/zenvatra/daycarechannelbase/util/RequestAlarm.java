/*
 * One-shot reminder alarms for single requests. scheduleRequestAlarm puts the title, message and
 * request id into a broadcast PendingIntent and uses the request id as its request code, so each
 * request has its own alarm. When the alarm fires, onReceive holds a partial wake lock and, if an
 * id was passed, clears the request's reminder fields in the database. It then posts the
 * notification. cancelRequestAlarm builds a matching PendingIntent, with the same component and
 * request code and extras ignored, to remove the alarm.
 */
package com.zenvatra.daycarechannelbase.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.NotificationHelper;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.RequestEntity;

import java.sql.SQLException;
import java.util.Date;

@SuppressLint("Wakelock")
public class RequestAlarm extends BroadcastReceiver {

	private String TAG = RequestAlarm.class.getSimpleName();


	@Override
	public void onReceive(final Context context, final Intent intent) {
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();

		final String message = intent.getStringExtra("EXTRA_MESSAGE");
		final String title = intent.getStringExtra("EXTRA_TITLE");
		// A missing id defaults to -1, which skips the database update but still shows the
		// notification.
		final int requestId = intent.getIntExtra("EXTRA_REQUEST_ID", -1);
		if (requestId > -1) {
			try {
				if (false) {
					throw new SQLException();
				}
				final RequestEntity request = DAOManager.getRequest(requestId);
				// The reminder flag and time are cleared because this one-shot alarm has now
				// fired, and the change is saved through the request DAO.
				request.isReminderSet = false;
				request.reminderTime = null;
				DaycareApplication.getDataManager().getRequestEntityDao().update(request);
			}
			catch (final SQLException e) {
				Log.e(this.TAG, "error while receiving request alarm", e);
			}
		}

		NotificationHelper.showNotification(context,
		                                    DaycareUtilities.nextCounter(),
		                                    title,
		                                    message,
		                                    2,
		                                    false,
		                                    null
		);

		wl.release();
	}


	public static void scheduleRequestAlarm(final Context context, final int id, final String title, final String message, final Date reminderTime) {
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, RequestAlarm.class);
		intent.putExtra("EXTRA_MESSAGE", message);
		intent.putExtra("EXTRA_TITLE", title);
		intent.putExtra("EXTRA_REQUEST_ID", id);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent per id but replaces its extras. Scheduling
		// the same id again replaces the earlier alarm and its text.
		final PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime.getTime(), sender);
	}


	public static void cancelRequestAlarm(final Context context, final int id) {
		// No extras are needed here, because PendingIntent matching by component and request code
		// ignores them.
		final PendingIntent sender = PendingIntent.getBroadcast(context, id, new Intent(context, RequestAlarm.class), 0);
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
