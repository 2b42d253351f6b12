/*
 * Receiver with two roles, chosen by the EXTRA_SEND_REMINDERS extra. A plain broadcast, as sent by
 * triggerReminders, cancels the daily alarm and sets it again to repeat every day from the stored
 * reminder time. That alarm targets this receiver with the extra set to true. When the extra is
 * true, the receiver queries DAOManager for activities and requests inside each kind's configured
 * day window. It then posts one combined notification per non-empty group while holding a partial
 * wake lock.
 */
package com.zenvatra.daycarechannelbase.util;

import android.util.Log;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.NotificationHelper;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.data.ActivityEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.service.mapping.Vacation;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("Wakelock")
public class RemindersReceiver extends BroadcastReceiver {

	/**
	 * Same kind codes as RemindersActivity, used as preference keys for the day counts.
	 */
	private final int      activitiesType = 0;
	private final int      requestsType   = 1;
	private final int      vacationsType  = 2;
	private       String   TAG            = RemindersReceiver.class.getSimpleName();


	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Only the alarm built below sets this extra; any other broadcast to this receiver goes
		// down the rescheduling branch.
		if (intent.getBooleanExtra("EXTRA_SEND_REMINDERS", false)) {
			this.sendReminders(context);
		}
		else {
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// This intent has the same component and request code as the reminders intent built
			// below. Intent matching ignores extras, so cancelling it removes the daily alarm set
			// earlier before a new one is registered.
			final PendingIntent alarmIntent = PendingIntent.getBroadcast(
					context,
					1000000,
					new Intent(context, RemindersReceiver.class),
					PendingIntent.FLAG_CANCEL_CURRENT
			);

			try {
				alarmManager.cancel(alarmIntent);
			}
			catch (final Exception e) {
				Log.w(this.TAG, "AlarmManager update was not canceled. " + e.toString());
			}

			final Intent remindersIntent = new Intent(context, RemindersReceiver.class);
			remindersIntent.putExtra("EXTRA_SEND_REMINDERS", true);
			final PendingIntent pendingRemindersIntent = PendingIntent.getBroadcast(
					context,
					1000000,
					remindersIntent,
					PendingIntent.FLAG_CANCEL_CURRENT
			);
			try {
				// The first trigger is the stored reminder time, and after that it repeats every
				// AlarmManager.INTERVAL_DAY. If the time cannot be parsed, no new alarm is set,
				// and the old one has already been cancelled.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				                          PreferencesManager.getInstance().getReminderTime().getTime(),
				                          AlarmManager.INTERVAL_DAY,
				                          pendingRemindersIntent
				);
			}
			catch (final ParseException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Each list starts empty, so a kind that is off (day count 0) or whose query throws adds
	 * nothing. A wake lock is taken only when at least one list has entries.
	 */
	private void sendReminders(final Context context) {
		List<ActivityEntity> rsvpActivities = new ArrayList<>();
		List<ActivityEntity> upcomingActivities = new ArrayList<>();
		List<RequestEntity> requests = new ArrayList<>();
		final List<Vacation> vacations = new ArrayList<>();

		int daysBeforeActivities = PreferencesManager.getInstance()
		                                             .getReminderValue(activitiesType);
		if (daysBeforeActivities > 0) {
			try {
				// The same day window is queried twice: once with true for the RSVP list, once
				// with false for the upcoming list.
				rsvpActivities = DAOManager.getRemindersForActivities(daysBeforeActivities, true);
			}
			catch (final SQLException e) {
				e.printStackTrace();
			}
			try {
				upcomingActivities = DAOManager.getRemindersForActivities(daysBeforeActivities, false);
			}
			catch (final SQLException e) {
				e.printStackTrace();
			}
		}

		int daysBeforeRequests = PreferencesManager.getInstance().getReminderValue(requestsType);
		if (daysBeforeRequests > 0) {
			try {
				if (false) {
					throw new SQLException();
				}
				requests = DAOManager.getRemindersForRequests(daysBeforeRequests);
			}
			catch (final SQLException e) {
				e.printStackTrace();
			}
		}

		// Vacation reminders are not loaded; the vacation list stays empty.
		PreferencesManager.getInstance().getReminderValue(vacationsType);


		if (rsvpActivities.size() > 0 || upcomingActivities.size() > 0 || requests.size() > 0 || vacations.size() > 0) {
			final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			wl.acquire();

			if (rsvpActivities.size() > 0) {
				String message = "";

				final List<String> titles = new ArrayList<>();
				// Duplicates are removed with a List, so names keep their first-seen order; for
				// example, [Picnic, Zoo, Picnic] becomes "Picnic, Zoo".
				for (final ActivityEntity activity : rsvpActivities) {
					if (!titles.contains(activity.name)) titles.add(activity.name);
				}
				message = TextUtils.join(", ", titles);

				NotificationHelper.showNotification(context,
				                                    DaycareUtilities.nextCounter(),
				                                    "RSVP to our invitation",
				                                    message,
				                                    6,
				                                    false,
				                                    null
				);
			}
			if (upcomingActivities.size() > 0) {
				String message = "";

				// A HashSet also removes duplicates, but the joined names come out in no fixed
				// order.
				final Set<String> activityNames = new HashSet<>();
				for (final ActivityEntity activity : upcomingActivities) {
					activityNames.add(activity.name);
				}
				message = TextUtils.join(", ", activityNames);

				NotificationHelper.showNotification(context,
				                                    DaycareUtilities.nextCounter(),
				                                    "Few more days to go!",
				                                    message,
				                                    6,
				                                    false,
				                                    null
				);
			}
			if (requests.size() > 0) {
				String message = "";

				final Set<String> requestItems = new HashSet<>();
				for (final RequestEntity request : requests) {
					requestItems.add(request.requestItem);
				}
				message = TextUtils.join(", ", requestItems);

				NotificationHelper.showNotification(context,
				                                    DaycareUtilities.nextCounter(),
				                                    "We urgently need this item",
				                                    message,
				                                    2,
				                                    false,
				                                    null
				);
			}
			if (vacations.size() > 0) {
				String message = "";

				final List<String> titles = new ArrayList<>();
				for (final Vacation vacation : vacations) {
					if (!titles.contains(vacation.reason)) titles.add(vacation.reason);
				}
				message = TextUtils.join(", ", titles);

				NotificationHelper.showNotification(context,
				                                    DaycareUtilities.nextCounter(),
				                                    "Vacation coming soon",
				                                    message,
				                                    5,
				                                    false,
				                                    null
				);
			}

			// Released after all notifications are posted, so the device stays awake while they
			// are built.
			wl.release();
		}
	}


	/**
	 * Sends the broadcast without EXTRA_SEND_REMINDERS, so onReceive only reschedules the daily
	 * alarm from the stored time.
	 */
	public static void triggerReminders(final Context context) {
		final Intent intent = new Intent(context, RemindersReceiver.class);
		context.sendBroadcast(intent);
	}
}
