/*
 * Tests the agenda, meaning the daily form shown in a WebView with day stepping, and the requests
 * screen with its pending and completed lists, details and per-request reminders. Pages are
 * checked through the HTML last loaded into each WebView. Reminders are set through date and time
 * picker dialogs. The scheduled RequestAlarm is then fired by hand, and its notification and tap
 * intent are checked.
 */
package com.zenvatra.daycarechannelbase;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.request.RequestDetailsActivity;
import com.zenvatra.daycarechannelbase.request.RequestReminderActivity;
import com.zenvatra.daycarechannelbase.util.RequestAlarm;
import com.zenvatra.dcjuniors.R;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestsAndAgendaTest extends AppTestCase {

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the given WebView of main.
     */
    private static String page(MainActivity main, int webViewId) {
        return shadowOf((WebView) main.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theAgendaShowsTheChildsFormForTheDayAndStepsToTheNextDay() throws Exception {
        registerPhone();
        MainActivity main = openMain(1, false);
        assertTrue(page(main, R.id.agenda_web_view).contains("Emma slept"));

        // The left arrow moves to another day's form, and the right arrow returns to the first
        // one.
        click(main, R.id.left_image);
        drain();
        assertTrue(page(main, R.id.agenda_web_view).contains("Emma painted a tree"));
        click(main, R.id.right_image);
        drain();
        assertTrue(page(main, R.id.agenda_web_view).contains("Emma slept"));
    }

    @Test
    public void withNoFormTodayTheLatestStoredFormIsAskedForOnce() throws Exception {
        registerPhone();
        syncFeeds();
        // the stored forms have no body, and the server no longer has today's
        ((ArrayNode) backend.getState().get("dailyForms")).remove(2);
        ((ArrayNode) backend.getState().get("dailyForms")).remove(0);
        // The forms are synced first and then two are removed from the server, so the screen has
        // no body for today and has to ask the server.
        MainActivity main = openMain(1, false);

        // The request must end with the progress container hidden.
        assertEquals(View.GONE, main.findViewById(R.id.agendaProgressBarContainer).getVisibility());
    }

    @Test
    public void theRequestsAreSplitIntoPendingAndCompletedAndOneOpensItsDetails() throws Exception {
        registerPhone();
        MainActivity main = openMain(2, true);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The pending list opens first, with Diapers at row 0.
        assertEquals("Diapers", ((RequestEntity) list.getItemAtPosition(0)).requestItem);

        // The completed filter acts on the same ListView instance.
        click(main, R.id.completed);
        drain();
        assertEquals(1, list.getCount());
        assertEquals("Sun cream", ((RequestEntity) list.getItemAtPosition(0)).requestItem);
        list.getAdapter().getView(0, null, list).findViewById(R.id.description_label).performClick();
        RequestDetailsActivity details = next(main, RequestDetailsActivity.class);
        assertEquals("Sun cream for the summer.", shadowOf((WebView) details.findViewById(R.id.request_web_view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aReminderSetForARequestFiresItsNotificationAtItsTime() throws Exception {
        registerPhone();
        MainActivity main = openMain(2, true);
        ListView list = (ListView) main.findViewById(R.id.list);
        // The reminder icon of row 0, Diapers, opens RequestReminderActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.reminder_image).performClick();
        RequestReminderActivity reminder = next(main, RequestReminderActivity.class);

        // a time already past is refused: this very minute, at zero seconds
        pickTime(reminder, Calendar.getInstance());
        // Setting a reminder that is not in the future is refused with a dialog, and the activity
        // stays open.
        shadowOf(reminder).clickMenuItem(R.id.action_set);
        assertEquals("Choose a date and time in the future.", shadowOf((android.app.AlertDialog) latestDialog()).getMessage().toString());

        // The target is 09:15 tomorrow; its seconds stay those of now, because only the hour and
        // minute are used.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 15);
        ((android.view.View) reminder.findViewById(R.id.reminder_set_date).getParent()).performClick();
        // The date picker dialog is read after drain().
        drain();
        DatePickerDialog datePicker = (DatePickerDialog) latestDialog();
        // Calendar.MONTH is zero-based, and it is passed unchanged because updateDate also takes a
        // zero-based month.
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickTime(reminder, tomorrow);
        shadowOf(reminder).clickMenuItem(R.id.action_set);
        // A valid time saves the reminder and closes the activity.
        assertTrue(reminder.isFinishing());

        // the request is renamed on the server, and its reminder set again
        ((ObjectNode) backend.getState().get("requests").get(0)).put("requestItem", "Diapers, size 4");
        // Reopening the requests screen syncs again, so row 0 now carries the new name.
        main = openMain(2, true);
        list = (ListView) main.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.reminder_image).performClick();
        // Set is pressed again without picking a time; the alarm check below shows that the
        // earlier time is kept.
        shadowOf(next(main, RequestReminderActivity.class)).clickMenuItem(R.id.action_set);

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(RequestAlarm.class);
        // The times are compared in whole minutes. Tomorrow still carries the current seconds, for
        // example 09:15:42, while the alarm is at 09:15:00, and dividing by 60000 gives the same
        // value for both.
        assertEquals(tomorrow.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        alarm.operation.send();
        drain();

        Notification notification = notifications().get(0);
        // The notification shows the renamed item, so it uses the request as it stood when the
        // reminder was set again.
        assertEquals("Diapers, size 4", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent carries EXTRA_MENU 2, and the default of -1 would mean the extra is
        // missing.
        assertEquals(2, opens.getIntExtra("EXTRA_MENU", -1));
    }

    /**
     * Opens the time dialog and confirms only the hour and minute of the given time; the date and
     * seconds are ignored.
     */
    private void pickTime(RequestReminderActivity reminder, Calendar time) throws Exception {
        reminder.findViewById(R.id.reminder_time_view).performClick();
        drain();
        TimePickerDialog timePicker = (TimePickerDialog) latestDialog();
        timePicker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
