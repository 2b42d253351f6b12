/*
 * Shows a date picker that starts on a date the caller supplies, or on today, and cannot go
 * earlier than today; the chosen date goes to a DateSelectionListener.
 */
package com.zenvatra.daycarechannelbase;

import android.app.DatePickerDialog;
import android.support.v4.app.DialogFragment;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private DateSelectionListener listener;
	private Calendar calendar;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DatePickerDialog picker = null;

		// setCalendar must be called before the dialog is created to preset the date; otherwise
		// today is used.
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Start of today, so today stays selectable but earlier days are not.
		Calendar minDate = Calendar.getInstance();
		minDate.set(Calendar.HOUR_OF_DAY, 0);
		minDate.set(Calendar.MINUTE, 0);
		minDate.set(Calendar.SECOND, 0);
		minDate.set(Calendar.MILLISECOND, 0);

		picker = new DatePickerDialog(getActivity(), this, year, month, day);

		// setMinDate needs API 11, so older devices get no lower limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			picker.getDatePicker().setMinDate(minDate.getTimeInMillis());
		}

		return picker;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// The month arrives zero-based, as in Calendar; nothing is sent if no listener was set.
		if (DatePickerFragment.this.listener != null) {
			DatePickerFragment.this.listener.onDateSelected(year, monthOfYear, dayOfMonth);
		}
	}

	public void setListener(DateSelectionListener listener) {
		this.listener = listener;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

}
