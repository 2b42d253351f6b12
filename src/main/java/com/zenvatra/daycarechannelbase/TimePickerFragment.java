/*
 * A dialog fragment that shows a time picker and passes the chosen hour and minute to a listener.
 * Before showing it, callers can set a calendar for the initial time and a listener for the
 * result. The dialog opens at the calendar's time, or at the current time if none was set, and
 * follows the device's 12- or 24-hour setting.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private DateSelectionListener listener;
    private Calendar calendar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCalendar must be called before the dialog is created to take effect; otherwise the
        // current time is used.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (listener != null) {
            // The hour (0-23) and minute go to onMonthYearSet, the listener's only callback that
            // is used here.
            listener.onMonthYearSet(hour, minute);
        }
    }

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
}
