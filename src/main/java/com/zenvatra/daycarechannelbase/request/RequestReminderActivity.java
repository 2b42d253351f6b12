/*
 * Lets the user set or clear a reminder for the request held by the application object. The chosen
 * moment lives in one Calendar that the date and time pickers update through their listener
 * callbacks, and each change refreshes the labels. Nothing is written to the request until Set or
 * clear is used. Saving accepts only a future time, stores and persists it, then schedules an
 * alarm, while clearing cancels the alarm and persists the removal.
 */
package com.zenvatra.daycarechannelbase.request;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.DateSelectionListener;
import com.zenvatra.daycarechannelbase.DatePickerFragment;
import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.TimePickerFragment;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.util.RequestAlarm;
import com.zenvatra.dcjuniors.R;

import java.util.Calendar;
import java.util.Date;

public class RequestReminderActivity extends AppCompatActivity implements DateSelectionListener
{
    private TextView dateTopText;
    private TextView dateMiddleText;
    private TextView dateBottomText;
    private TextView timeTopText;
    private TextView timeMiddleText;
    private TextView timeBottomText;
    private TextView setDateText;
    private TextView setTimeText;
    private TextView notSetText;

    private ImageView reminderOffIcon;
    private ImageView reminderOnIcon;

    private View reminderTimeView;

    /**
     * Shared with both pickers, this is the only store of the pending choice until saveReminder
     * copies it into the request.
     */
    private Calendar reminderCalendar;

    private RequestEntity request;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setTitle(R.string.request_reminder_title);
        setContentView(R.layout.request_reminder);
        request = DaycareApplication.getInstance().getRequest();
        // With no current request there is nothing to edit, so the screen closes before any view
        // is looked up.
        if(request == null)
        {
            finish();
            return;
        }
        dateTopText = (TextView) findViewById(R.id.reminder_date_text_top);
        dateMiddleText = (TextView) findViewById(R.id.reminder_date_text_middle);
        dateBottomText = (TextView) findViewById(R.id.reminder_date_text_bottom);
        timeTopText = (TextView) findViewById(R.id.reminder_time_text_top);
        timeMiddleText = (TextView) findViewById(R.id.reminder_time_text_middle);
        timeBottomText = (TextView) findViewById(R.id.reminder_time_text_bottom);
        setDateText= (TextView) findViewById(R.id.reminder_set_date);
        setTimeText= (TextView) findViewById(R.id.reminder_set_time);
        notSetText= (TextView) findViewById(R.id.reminder_not_set_text);
        notSetText.setVisibility(View.VISIBLE);

        reminderOffIcon = (ImageView) findViewById(R.id.reminder_off);
        reminderOnIcon = (ImageView) findViewById(R.id.reminder_on);

        reminderTimeView = findViewById(R.id.reminder_time_view);

        reminderCalendar = Calendar.getInstance();
        // A new reminder starts at the current time with seconds and milliseconds cut off, so
        // 10:15:42 becomes 10:15:00. That is already earlier than now, so saving it unchanged
        // shows the past-time dialog.
        reminderCalendar.set(Calendar.SECOND, 0);
        reminderCalendar.set(Calendar.MILLISECOND, 0);



        //initialize the dates and times for the view
        if(request.isReminderSet)
        {
            // An existing reminder replaces the default time, and the view switches from the
            // not-set text to the stored date and time with the on icon.
            reminderCalendar.setTime(request.reminderTime);
            notSetText.setVisibility(View.GONE);
            reminderTimeView.setVisibility(View.VISIBLE);
            reminderOnIcon.setVisibility(View.VISIBLE);
            reminderOffIcon.setVisibility(View.GONE);
            setDateText.setText(DaycareUtilities.formatDateShortMonth(request.reminderTime));
            setTimeText.setText(DaycareUtilities.formatTime(request.reminderTime));
        }
        // Both label groups are filled from the calendar whether or not a reminder exists.
        updateDate(reminderCalendar.getTime());
        updateTime(reminderCalendar.getTime());
    }

    /*
     * Select date listener
     */
    public void showDatePicker(View view)
    {
        // The picker gets the shared calendar and this activity as listener, so the picked date
        // comes back through onDateSelected.
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setCalendar(reminderCalendar);
        datePickerFragment.setListener(this);
        datePickerFragment.show(getSupportFragmentManager(), "DatePicker");
    }

    /*
     * Select time listener
     */
    public void showTimePicker(View view)
    {
        // The same calendar and listener are used here, so the picked hour and minute come back
        // through onMonthYearSet.
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setCalendar(reminderCalendar);
        timePickerFragment.setListener(this);
        timePickerFragment.show(getSupportFragmentManager(), "TimePicker");
    }

    public void clearReminder(View view)
    {
        // The alarm is cancelled by request id before the request fields are cleared and
        // persisted, and then the screen closes.
        RequestAlarm.cancelRequestAlarm(this, request.id);

        request.isReminderSet = false;
        request.reminderTime = null;

        DaycareApplication.getDataManager().getRequestEntityDao().update(request);

        finish();
    }

    /*
     * Save listener - called from menu item
     */
    public void saveReminder()
    {
        Calendar nowCalendar = Calendar.getInstance();

        // Only a time strictly later than now is accepted; an equal or earlier time leaves the
        // request untouched and shows a dialog instead.
        if(reminderCalendar.getTimeInMillis() > nowCalendar.getTimeInMillis())
        {
            request.isReminderSet = true;
            request.reminderTime = reminderCalendar.getTime();
            // The request is persisted before the alarm is scheduled with its item, its comments
            // and the chosen time.
            DaycareApplication.getDataManager().getRequestEntityDao().update(request);

            RequestAlarm.scheduleRequestAlarm(this,
                    request.id,
                    request.requestItem,
                    request.comments,
                    reminderCalendar.getTime());

            finish();
        }
        else
        {
            showPastReminderDialog();
        }
    }

    /*
     * Timepicker listener
     */
    @Override
    public void onMonthYearSet(int hourOfDay, int minutes)
    {
        // Only the hour and minute change, so the chosen date and the zeroed seconds are kept.
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minutes);
        updateTime(reminderCalendar.getTime());
    }

    /*
     * Datepicker listener
     */
    @Override
    public void onDateSelected(int year, int monthOfYear, int dayOfYear)
    {
        // Calendar.set keeps the hour and minute already chosen, and its month argument is
        // zero-based, as in Calendar.MONTH.
        reminderCalendar.set(year, monthOfYear, dayOfYear);
        updateDate(reminderCalendar.getTime());
    }

    /*
     * Set the menu layout for this activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.set_cancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Listeners for menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Cancel leaves the request as it was, since picker changes exist only in the calendar.
        if (id == R.id.action_cancel)
        {
            finish();
            return true;
        }
        else if (id == R.id.action_set)
        {
            saveReminder();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateDate(Date date)
    {
        dateTopText.setText(DaycareUtilities.getDayName(date));
        dateMiddleText.setText(DaycareUtilities.formatDayOfMonth(date));
        dateBottomText.setText(DaycareUtilities.formatMonthYear(date));
    }

    private void updateTime(Date date)
    {
        // The formatted time is split at spaces. For a result such as "9:30 AM" the middle label
        // shows "9:30" and the bottom label shows "AM", and a result with no space hides the
        // bottom label.
        String[] timeSplits = DaycareUtilities.formatTime(date).split(" ");
        timeTopText.setText(getString(R.string.reminder_time_text));
        timeMiddleText.setText(timeSplits[0]);
        if(timeSplits.length > 1)
        {
            timeBottomText.setText(timeSplits[1]);
        }
        else
        {
            timeBottomText.setVisibility(View.GONE);
        }
    }

    private void showPastReminderDialog()
    {
        // No dialog is shown once the activity is finishing, because it would have no live window
        // to attach to.
        if(!isFinishing())
        {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.reminder_in_past_dialog_message))
                    .setTitle(getString(R.string.reminder_in_past_dialog_title))
                    .setPositiveButton(getString(R.string.dialog_ok_button), null)
                    .show();
        }
    }
}
