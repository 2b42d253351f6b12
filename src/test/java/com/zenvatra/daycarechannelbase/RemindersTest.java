/*
 * Tests the reminder settings screen, the daily reminder alarm and the rate-the-app dialog.
 * Settings are stored through PreferencesManager by group index, and the alarm is read back with
 * alarmFor. The alarm is fired by sending its PendingIntent directly, and the resulting
 * notifications are checked by title and text. The rate dialog depends on the "apprater" shared
 * preferences, which are edited to make time pass.
 */
package com.zenvatra.daycarechannelbase;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.zenvatra.daycarechannelbase.settings.RemindersActivity;
import com.zenvatra.daycarechannelbase.util.RemindersReceiver;
import com.zenvatra.dcjuniors.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemindersTest extends AppTestCase {

    /**
     * Each notification becomes "title: text", for example "We urgently need this item: Diapers",
     * so the test can match both parts at once.
     */
    private static List<String> notificationTitles() {
        List<String> titles = new ArrayList<String>();
        for (Notification notification : notifications()) {
            titles.add(shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        return titles;
    }

    @Test
    public void theChosenSettingsAreStoredAndTheDailyAlarmIsSetAtTheChosenTime() throws Exception {
        RemindersActivity reminders = Robolectric.buildActivity(RemindersActivity.class).setup().get();
        click(reminders, R.id.reminder_activities);
        AlertDialog picker = (AlertDialog) latestDialog();
        ((RadioButton) picker.findViewById(R.id.remind_3_days)).setChecked(true);
        // Confirming the picker stores 3 for reminder group 0.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CompoundButton) reminders.findViewById(R.id.reminder_requests_switch)).setChecked(false);
        click(reminders, R.id.reminder_time);
        AlertDialog timeDialog = (AlertDialog) latestDialog();
        TimePicker time = (TimePicker) timeDialog.findViewById(R.id.dialog_time_picker);
        // The dialog's TimePicker is set to 06:45 before confirming.
        time.setCurrentHour(6);
        time.setCurrentMinute(45);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();

        // Group 0 holds the 3-day choice, and group 1 holds 0 because its switch was turned off.
        assertEquals(3, PreferencesManager.getInstance().getReminderValue(0));
        assertEquals(0, PreferencesManager.getInstance().getReminderValue(1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(RemindersReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The trigger is at 06:45 local time and always later than now; when 06:45 has already
        // passed today, that means a later day.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void whenTheAlarmFiresTheDueGroupsAreNotifiedAndATypeSetOffIsNot() throws Exception {
        registerPhone();
        syncFeeds();
        // Group 0 is set to 5 days and group 1 to 2 days, and with these both seeded items are
        // due.
        PreferencesManager.getInstance().setReminderValue(0, 5);
        PreferencesManager.getInstance().setReminderValue(1, 2);
        // The alarm is fired by sending its PendingIntent, without waiting for the trigger time.
        alarmFor(RemindersReceiver.class).operation.send();
        drain();
        List<String> titles = notificationTitles();
        assertEquals(2, titles.size());
        assertTrue(titles.contains("RSVP to our invitation: Visit to the farm"));
        assertTrue(titles.contains("We urgently need this item: Diapers"));

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A value of 0 turns group 1 off, so only the invitation is notified on the next firing.
        PreferencesManager.getInstance().setReminderValue(1, 0);
        alarmFor(RemindersReceiver.class).operation.send();
        drain();
        assertEquals(1, notificationTitles().size());
        assertTrue(notificationTitles().contains("RSVP to our invitation: Visit to the farm"));
    }

    @Test
    public void theRateDialogShowsOnceTheUsesAndDaysArePassed() throws Exception {
        registerPhone();
        // Eight uses, each ended by back, close straight away without a dialog, because the
        // thresholds are not yet met.
        for (int use = 1; use <= 8; use++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onBackPressed();
            assertTrue(main.isFinishing());
        }
        // three days pass since the first use
        SharedPreferences uses = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // date_firstlaunch is moved three days earlier, which makes the app look first launched
        // three days ago.
        uses.edit().putLong("date_firstlaunch", uses.getLong("date_firstlaunch", 0) - Duration.ofDays(3).toMillis()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();

        // On the ninth use, back does not finish the activity, because the rate dialog is shown
        // instead.
        assertFalse(main.isFinishing());
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // with no app store to open, rating closes the dialog for good
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Tapping rate closes the dialog and sets dontshowagain, so the dialog will not show
        // again.
        dialog.findViewById(R.id.rateAppButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(uses.getBoolean("dontshowagain", false));
    }
}
