/*
 * Settings screen for three reminder kinds (activities, requests, vacations) and one daily
 * reminder time. Each kind is stored in PreferencesManager as a day count, where 0 means off and 1
 * to 3 means that many days ahead. Tapping a row opens a radio-button dialog, and a switch turns a
 * kind on or off. After every change the labels are re-read from the stored values rather than
 * from the widgets. Saving a new time stores it first and then calls
 * RemindersReceiver.triggerReminders, which reschedules the daily alarm from the stored time.
 */
package com.zenvatra.daycarechannelbase.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.util.MySwitch;
import com.zenvatra.daycarechannelbase.util.RemindersReceiver;
import com.zenvatra.dcjuniors.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemindersActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Type codes used as the preference key for each kind; RemindersReceiver reads the same values
	 * 0, 1 and 2, so the two sets must stay in step.
	 */
	private final int    activityType             = 0;
	private final int    requestType              = 1;
	private final int    vacationType             = 2;
	/**
	 * Day count used when a kind is first switched on or opened while off, so the picker never
	 * gets 0.
	 */
	private final int    defaultDays              = 1;
	private       View   activitiesRow, requestsRow, vacationsRow, timeRow;
	private       MySwitch activitiesSwitch, requestsSwitch, vacationsSwitch;
	private       TextView activitiesText, requestsText, vacationsText, timeText;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only an action bar is needed here; the title comes from the stored name, not from a
		// resource.
		getSupportActionBar().setTitle(PreferencesManager.getInstance().getName());
		setContentView(R.layout.activity_reminders);

		this.activitiesRow = findViewById(R.id.reminder_activities);
		this.activitiesSwitch = (MySwitch) findViewById(R.id.reminder_activities_switch);
		this.activitiesText = (TextView) findViewById(R.id.reminder_activities_text);

		this.requestsRow = findViewById(R.id.reminder_requests);
		this.requestsSwitch = (MySwitch) findViewById(R.id.reminder_requests_switch);
		this.requestsText = (TextView) findViewById(R.id.reminder_requests_text);

		this.vacationsRow = findViewById(R.id.reminder_vacations);
		this.vacationsSwitch = (MySwitch) findViewById(R.id.reminder_vacations_switch);
		this.vacationsText = (TextView) findViewById(R.id.reminder_vacations_text);

		this.timeRow = findViewById(R.id.reminder_time);
		this.timeText = (TextView) findViewById(R.id.reminder_time_text);

		// The listeners are attached before the labels are filled in, so syncing a switch below
		// can call back into onCheckedChanged; that path only writes when the stored value is 0
		// while checked, so it stops after one pass.
		this.activitiesRow.setOnClickListener(this);
		this.activitiesSwitch.setOnCheckedChangeListener(this);
		this.requestsRow.setOnClickListener(this);
		this.requestsSwitch.setOnCheckedChangeListener(this);
		this.vacationsRow.setOnClickListener(this);
		this.vacationsSwitch.setOnCheckedChangeListener(this);
		this.timeRow.setOnClickListener(this);

		// All three kinds are refreshed in one varargs call; onCheckedChanged and the picker
		// refresh only the kind they changed.
		this.updateReminderLabels(activityType, requestType, vacationType);
		this.updateTimeLabel();
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.done_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Done only closes the screen; every change has already been saved when it was made.
		if (item.getItemId() == R.id.action_done) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(final View view) {
		// -1 marks a view that is not a reminder row; the time row opens its own dialog and leaves
		// type at -1, so no day picker opens as well.
		int type = -1;
		if (view.getId() == R.id.reminder_activities)
			type = activityType;
		else if (view.getId() == R.id.reminder_requests)
			type = requestType;
		else if (view.getId() == R.id.reminder_vacations)
			type = vacationType;
		else if (view.getId() == R.id.reminder_time) this.showTimePicker();

		if (type != -1) {
			// A stored 0 (off) is shown as defaultDays. For example, if requests are off, the
			// picker opens with "1 day" checked, and OK stores 1, which switches the reminder on.
			final int days = PreferencesManager.getInstance().getReminderValue(type);
			this.showReminderPicker(type, days != 0 ? days : defaultDays);
		}
	}


	@Override
	public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
		int type = -1;
		if (compoundButton.getId() == R.id.reminder_activities_switch)
			type = activityType;
		else if (compoundButton.getId() == R.id.reminder_requests_switch)
			type = requestType;
		else if (compoundButton.getId() == R.id.reminder_vacations_switch) type = vacationType;

		if (type != -1) {
			// Switching on keeps an existing non-zero count, so a kind turned off and on again
			// starts at 1 day, because turning it off stored 0.
			if (isChecked) {
				if (PreferencesManager.getInstance().getReminderValue(type) == 0) PreferencesManager.getInstance()
				                                                                                    .setReminderValue(
						                                                                                    type,
						                                                                                    defaultDays
				                                                                                    );
			} else
				PreferencesManager.getInstance().setReminderValue(type, 0);
			// The label is rebuilt from the stored value, so the text and the switch follow the
			// preference.
			this.updateReminderLabels(type);
		}
	}


	/**
	 * days must be 1 to 3, because it picks the radio button at index days - 1 from the three
	 * built here.
	 */
	private void showReminderPicker(final int type, final int days) {
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_reminder_picker, null);

		final List<RadioButton> radioButtons = new ArrayList<>();
		radioButtons.add((RadioButton) dialogView.findViewById(R.id.remind_1_day));
		radioButtons.add((RadioButton) dialogView.findViewById(R.id.remind_2_days));
		radioButtons.add((RadioButton) dialogView.findViewById(R.id.remind_3_days));
		// List order defines the value: index 0 is 1 day, index 1 is 2 days, index 2 is 3 days.
		radioButtons.get(days - 1).setChecked(true);

		final AlertDialog dialogReminderPicker = new AlertDialog.Builder(this)
				.setTitle(this.getResources()
				               .getString(R.string.dialog_reminder_picker_title))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						// Result handled below
					}
				})
				.setNegativeButton(android.R.string.cancel,
				                   new DialogInterface.OnClickListener() {
					                   public void onClick(final DialogInterface dialog, final int which) {
						                   // Should cancel
					                   }
				                   }
				)
				.setView(dialogView)
				.create();

		if (!this.isFinishing()) dialogReminderPicker.show();

		// getButton is called only after show(); replacing the button's View listener overrides
		// the builder's listener, so the dialog closes only when a checked button is found and
		// saved. If none is checked, nothing is stored and the dialog stays open.
		dialogReminderPicker.getButton(AlertDialog.BUTTON_POSITIVE)
		                    .setOnClickListener(new View.OnClickListener() {
			                    @Override
			                    public void onClick(final View v) {
				                    for (final RadioButton button : radioButtons) {
					                    if (!button.isChecked()) continue;

					                    // The value stored is the list position plus one; for
					                    // example, the third button gives 3 days.
					                    final int selection = radioButtons.indexOf(button) + 1;
					                    PreferencesManager.getInstance().setReminderValue(type, selection);
					                    RemindersActivity.this.updateReminderLabels(type);


					                    if (RemindersActivity.this == null || RemindersActivity.this.isFinishing())
						                    break;
					                    dialogReminderPicker.dismiss();
					                    break;
				                    }
			                    }
		                    });
	}


	/**
	 * The label text and switch state are derived only from the stored day count. A value of 0
	 * unchecks the switch and shows the "off" string. Any other value checks the switch and
	 * formats the count into the "before" string, so 2 gives the text for two days.
	 */
	private void updateReminderLabels(final Integer... types) {
		for (final Integer type : types) {
			MySwitch reminderSwitch = null;
			TextView textView = null;

			final int days = PreferencesManager.getInstance().getReminderValue(type);
			// The Integer is unboxed for the switch; the case labels are allowed because the type
			// fields are final and set from constants.
			switch (type) {
				case activityType:
					reminderSwitch = this.activitiesSwitch;
					textView = this.activitiesText;
					break;
				case requestType:
					reminderSwitch = this.requestsSwitch;
					textView = this.requestsText;
					break;
				case vacationType:
					reminderSwitch = this.vacationsSwitch;
					textView = this.vacationsText;
					break;
			}

			// A code that matches no case leaves both views null and changes nothing.
			if (reminderSwitch != null)
				if (days == 0) {
					reminderSwitch.setChecked(false);
					textView.setText(this.getResources().getString(R.string.str_reminder_off));
				} else {
					reminderSwitch.setChecked(true);
					textView.setText(String.format(
							Locale.getDefault(),
							this.getResources().getString(R.string.str_reminder_before),
							days
					                              ));
				}
		}
	}


	@SuppressLint("InlinedApi")
	private void showTimePicker() {
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_time_picker, null);
		final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.dialog_time_picker);

		// If the stored time cannot be parsed, the picker keeps its own default time and the
		// dialog still opens.
		try {
			final Date reminderTime = PreferencesManager.getInstance().getReminderTime();
			final Calendar reminderTimeCal = Calendar.getInstance();
			reminderTimeCal.setTime(reminderTime);

			timePicker.setCurrentHour(reminderTimeCal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(reminderTimeCal.get(Calendar.MINUTE));
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		try {
			// Blocking descendant focus stops the hour and minute fields from taking focus, so the
			// values are changed by scrolling rather than by typing.
			timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		} catch (final Exception ignore) {
		}
		final AlertDialog dialogTimePicker = new AlertDialog.Builder(this)
				.setTitle(this.getResources()
				               .getString(R.string.dialog_reminder_time_picker_title))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						// The picker's hour and minute are read with the current date passed as
						// the base date.
						final Date time = DaycareUtilities.getTimeFromPicker(timePicker, new Date());
						// The time is saved before triggerReminders, because the receiver reads
						// the alarm time back from preferences when it reschedules.
						PreferencesManager.getInstance().setReminderTime(time);
						RemindersActivity.this.updateTimeLabel();
						RemindersReceiver.triggerReminders(RemindersActivity.this);
					}
				})
				.setNegativeButton(android.R.string.cancel,
				                   new DialogInterface.OnClickListener() {
					                   public void onClick(final DialogInterface dialog, final int which) {
						                   // Should cancel
					                   }
				                   }
				)
				.setView(dialogView)
				.create();


		if (!this.isFinishing()) dialogTimePicker.show();
	}


	/**
	 * A stored time that cannot be parsed leaves the label unchanged.
	 */
	private void updateTimeLabel() {
		try {
			final String reminderTime = PreferencesManager.getInstance().getReminderTimeText();
			this.timeText.setText(reminderTime);
		} catch (final ParseException e) {
			e.printStackTrace();
		}
	}

}
