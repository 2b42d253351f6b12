/*
 * Shows one month of attendance for one child at a time as a calendar, plus a row with a switch
 * that reports whether the child goes to daycare on the selected day. Month data is read from a
 * file cache keyed by year and month, or else requested from AttendanceService. Both that service
 * and ChildAbsenseService answer through onReceiveResult: code 0 shows a problem message, code 2
 * re-requests the shown month, and any other code carries attendance JSON that is applied and then
 * cached. applyAttendance rebuilds vacationsByDate, the per-day table that the calendar
 * highlights, the info text and the child row all read. onActivityCreated must run first, because
 * it looks up the views, loads the children and sets the shown month.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ChildSubscriptionEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.AttendanceService;
import com.zenvatra.daycarechannelbase.service.ChildAbsenseService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.daycarechannelbase.service.mapping.AttendanceResponse;
import com.zenvatra.daycarechannelbase.service.mapping.ChildAbsense;
import com.zenvatra.daycarechannelbase.service.mapping.Vacation;
import com.zenvatra.daycarechannelbase.util.MySwitch;
import com.zenvatra.dcjuniors.R;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthView;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Listens for clicks on child icons, service results, calendar date picks and month paging.
 */
public class AttendanceFragment extends BaseScreenFragment implements
		OnClickListener, ServiceResultReceiver.ResultListener, CalendarPickerView.OnDateSelectedListener,
		CalendarPickerView.OnInvalidDateSelectedListener, MonthView.MonthChangeListener {

	private static final String	TAG						= "ju";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires an arguments bundle; without one this line throws.
		refreshRequested = getArguments().getBoolean("EXTRA_REFRESH");

		// Inflated without a parent so that resetChildrenPanel can put it at the top of
		// childrenContainer every time the panel is rebuilt.
		headerView = inflater.inflate(R.layout.attendance_list_header, null);

		headerView.findViewById(R.id.info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				(new AttendanceLegendDialog()).show(getActivity()
						.getSupportFragmentManager(), "AttendanceLegendDialog");
			}
		});
		return inflater.inflate(R.layout.attendance, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cached data for the current month is dropped only when a refresh was requested or
		// the visibility flag was not yet set; the flag is set right after this check.
		if (refreshRequested
				|| !PreferencesManager.getInstance().isAttendanceVisible()) {
			// force the refresh of the attendance data
			clearCachedAttendance(new Date());
		}

		PreferencesManager.getInstance().setAttendanceVisible(true);

		// A database failure leaves an empty list, so no child icons are added and selectChild is
		// skipped.
		try {
			children = DAOManager.getChildren();
		} catch (SQLException e) {
			children = new ArrayList<>();
		}

		progressContainer = getActivity().findViewById(
				R.id.attendanceProgressBarContainer);
		sendingChildText = (TextView) headerView
				.findViewById(R.id.sendingChildText);
		childrenPanel = (LinearLayout) getActivity().findViewById(
				R.id.children_panel);
		childrenContainer = (LinearLayout) getActivity().findViewById(
				R.id.children_attendance_container);

		calendarView = (CalendarPickerView) getActivity().findViewById(
				R.id.calendar_view);

		calendarView.setMonthChangeListener(this);
		calendarView.setOnDateSelectedListener(this);
		calendarView.setOnInvalidDateSelectedListener(this);

		// Truncated to the first instant of the month, e.g. 17th 10:42 becomes the 1st at
		// 00:00:00.000; the calendar then spans from this instant to the same instant one month
		// later.
		final Calendar currentMonth = Calendar.getInstance();
		currentMonth.set(Calendar.DAY_OF_MONTH, 1);
		currentMonth.set(Calendar.HOUR_OF_DAY, 0);
		currentMonth.set(Calendar.MINUTE, 0);
		currentMonth.set(Calendar.SECOND, 0);
		currentMonth.set(Calendar.MILLISECOND, 0);
		currentCalendar = currentMonth;

		selectedDate = DaycareUtilities.startOfDay(new Date());

		// A child chosen earlier on this fragment instance stays selected; otherwise the first
		// child is taken.
		if (children.size() > 0 && selectedChild == null) {
			selectedChild = children.get(0);
		}

		for (ChildEntity child : children) {
			// Each child gets a 45dp square icon with a 10dp left margin. The ChildEntity is
			// stored as the tag so that onClick and selectChild can tell the icons apart.
			ImageView iv = new ImageView(getActivity());
			int pxSideImage = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 45, getActivity()
							.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					pxSideImage, pxSideImage);
			params.leftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, getActivity()
							.getResources().getDisplayMetrics());
			iv.setLayoutParams(params);
			iv.setOnClickListener(this);
			iv.setTag(child);

			DaycareUtilities.loadChildImage(getActivity(), child, iv);
			childrenPanel.addView(iv);
		}

		if (children.size() > 0) {
			selectChild(selectedChild);
		}
	}

	/**
	 * Tags are compared by reference, so the icon of the same ChildEntity object is shown fully
	 * opaque and the others at half opacity. The calendar is then redrawn empty before that
	 * child's data is loaded.
	 */
	private void selectChild(ChildEntity child) {
		selectedChild = child;
		// fade all other children
		for (int i = 0; i < childrenPanel.getChildCount(); ++i) {
			View v = childrenPanel.getChildAt(i);
			if (v.getTag() == child) {
				setViewAlpha(v, 1.0f);
			} else {
				setViewAlpha(v, 0.5f);
			}
		}

		refreshCalendar(new ArrayList<Date>(), child);
	}

	/**
	 * View.setAlpha does not exist before Honeycomb, so a zero-length AlphaAnimation with
	 * fillAfter holds the alpha on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setViewAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		} else {
			v.setAlpha(alpha);
		}
	}

	/**
	 * Re-initialises the picker for the shown month: absence days and vacation days get different
	 * backgrounds, and selectedDate is marked. It then rebuilds the child row and the sending text
	 * for the selected date.
	 */
	private void updateCalendar(final List<Date> absenceDates,
			final List<Date> vacationDates, final ChildEntity child) {
		final Calendar nextCalendar = (Calendar) currentCalendar.clone();
		nextCalendar.add(Calendar.MONTH, 1);

		calendarView
				.init(currentCalendar.getTime(), nextCalendar.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE)
				.withHighlightedDates(absenceDates,
						R.drawable.calenadar_attendance_absent_background_selector)
				.withHighlightedDates(vacationDates,
						R.drawable.calendar_attendance_holiday_background_selector)
				.withSelectedDate(selectedDate);

		// Used only when selectedDate is null.
		final Calendar todayDate = Calendar.getInstance();
		todayDate.set(Calendar.HOUR_OF_DAY, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		todayDate.set(Calendar.MILLISECOND, 0);

		addChildRow(child,
				vacationsByDate != null ? vacationsByDate.get(selectedDate)
						: null, selectedDate);

		updateSendingText(selectedDate != null ? DaycareUtilities
				.toCalendar(selectedDate) : todayDate);
	}

	/**
	 * The same list is passed as both absences and vacations, and callers pass an empty list, so
	 * the calendar is cleared at once. Cached JSON is then applied without a network call, and a
	 * request is sent only on a cache miss. Unparseable cached JSON leaves the calendar empty and
	 * sends no request.
	 */
	private void refreshCalendar(final List<Date> absenceDates,
			final ChildEntity child) {
		updateCalendar(absenceDates, absenceDates, child);

		int selectedYear = currentCalendar.get(Calendar.YEAR);
		int selectedMonth = currentCalendar.get(Calendar.MONTH) + 1;
		// Month is 1-based here, so March gives the key ATTENDANCE_CALENDAR_<year>_3.
		String attendance = FileCache.readFile(String.format(Locale.US,
				CALENDAR_KEY_FORMAT, selectedYear, selectedMonth));
		if (attendance != null) {
			ObjectMapper mapper = new ObjectMapper();
			AttendanceResponse response;
			try {
				response = mapper.readValue(attendance,
						AttendanceResponse.class);
				applyAttendance(response, selectedMonth, selectedYear, false);
			} catch (Exception e) {
				// unreadable cached data is ignored
			}
		} else {
			requestAttendance(selectedYear, selectedMonth);
		}
	}

	/**
	 * A new receiver is created for each request. new Handler() binds to the calling thread's
	 * looper, so the result is delivered back on the UI thread.
	 */
	private void requestAttendance(int year, int month) {
		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);
		final Intent serviceIntent = new Intent(getActivity(),
				AttendanceService.class);
		serviceIntent.putExtra("EXTRA_RECEIVER", resultReceiver);
		serviceIntent.putExtra("EXTRA_YEAR", year);
		serviceIntent.putExtra("EXTRA_MONTH", month);

		getActivity().startService(serviceIntent);
	}

	/**
	 * Turns one month's response into vacationsByDate and two highlight lists. Each key is a
	 * local-midnight Date, and its list holds Vacation objects and/or a Boolean flag. refreshClick
	 * picks the redraw that leaves the sending text untouched.
	 */
	private void applyAttendance(final AttendanceResponse response,
			final int month, final int year, boolean refreshClick) throws ParseException {
		final int selectedYear = currentCalendar.get(Calendar.YEAR);
		final int selectedMonth = currentCalendar.get(Calendar.MONTH) + 1;

		// The user may have paged to another month while the request was running.
		if (selectedYear != year || selectedMonth != month) {
			// data for another month was loaded - just dismiss it
			return;
		}

		vacationsByDate = new Hashtable<>();

		List<Date> absenceDates = new ArrayList<>();
		List<Date> vacationDates = new ArrayList<>();

		final Calendar startDate = Calendar.getInstance();
		// Calendar months are 0-based, hence month - 1. The end uses month itself, i.e. the
		// following month, and lenient rolling turns month 12 into January of the next year.
		startDate.set(year, month - 1, 1, 0, 0, 0);
		startDate.set(Calendar.MILLISECOND, 0);
		Date startOfMonth = startDate.getTime();

		final Calendar endDate = Calendar.getInstance();
		endDate.set(year, month, 1, 0, 0, 0);
		endDate.set(Calendar.MILLISECOND, 0);
		Date endOfMonth = endDate.getTime();

		List<ChildSubscriptionEntity> subscriptions;
		try {
			// A failure leaves no subscriptions, so every non-vacation day falls into the
			// no-subscription branch below.
			subscriptions = DAOManager.getChildSubscriptionsInPeriod(
					startOfMonth, endOfMonth);
		} catch (SQLException e) {
			subscriptions = new ArrayList<>();
			e.printStackTrace();
		}

		for (Vacation v : response.vacations) {
			if (v.deleted)
				continue;

			// Vacation days are later matched to loop days with Date equality, so the parsed date
			// must be local midnight to be recognised.
			Date vacationDate = DaycareUtilities.parseDate(v.vacationDate);
			if (vacationsByDate.containsKey(vacationDate)) {
				vacationsByDate.get(vacationDate).add(v);
			} else {
				List<Object> entries = new ArrayList<>();
				entries.add(v);
				vacationsByDate.put(vacationDate, entries);
			}
			vacationDates.add(vacationDate);
		}

		// Visits each local midnight from the 1st up to, but not including, the first day of the
		// next month.
		Date day = startDate.getTime();
		while (startDate.before(endDate)) {

			// Vacation days carry only their Vacation entries and get no absence evaluation.
			if (!vacationDates.contains(day)) {
				List<ChildSubscriptionEntity> childSubscriptions = new ArrayList<>();
				// Keeps this child's subscriptions that started on or before the day and have no
				// end date or end on or after it.
				for (ChildSubscriptionEntity subscription : subscriptions) {
					if (subscription.child.childId != selectedChild.childId) {
						continue;
					}

					if (subscription.startDate.after(day))
						continue;
					if (subscription.endDate != null
							&& subscription.endDate.before(day))
						continue;

					childSubscriptions.add(subscription);
				}

				boolean isGoing = true;
				ChildAbsense dayAbsence = null;
				// Takes the first non-deleted absence of the selected child that falls on this
				// day.
				for (ChildAbsense absence : response.childAbsences) {
					if (absence.deleted
							|| absence.childId != selectedChild.childId)
						continue;

					Date absenseDate = DaycareUtilities.parseDate(absence.childAbsenceDate);
					if (absenseDate.equals(day)) {
						dayAbsence = absence;
						break;
					}
				}

				boolean dateFound = false;

				// The day gets highlighted in three cases: it has no subscription but has an
				// absence record (flag false); it has subscriptions that skip this weekday and no
				// absence record (flag false); or it is a subscribed weekday with an absence
				// record (flag stays true). For example, with a Monday–Friday subscription, a
				// Saturday without a record gives any-subscribed false, which flips to dateFound
				// true with isGoing false.
				if (childSubscriptions.size() == 0) {
					if (dayAbsence != null) {
						dateFound = true;
					}
					isGoing = false;
				} else {
					// Ends true as soon as any subscription lists this day's weekday, and stays
					// true after that.
					for (ChildSubscriptionEntity child : childSubscriptions) {
						if (dateFound || isSubscribedOn(child, day)) {
							dateFound = true;
						} else {
							dateFound = false;
						}
					}

					if (dayAbsence == null) {
						dateFound = !dateFound;
						isGoing = !dateFound;
					}
				}

				if (dateFound) {
					if (vacationsByDate.containsKey(day)) {
						vacationsByDate.get(day).add(isGoing);
					} else {
						List<Object> entries = new ArrayList<>();
						entries.add(isGoing);
						vacationsByDate.put(day, entries);
					}

					absenceDates.add(day);
				}
			}
			startDate.add(Calendar.DAY_OF_MONTH, 1);
			day = startDate.getTime();
		}
		// Both redraws rebuild the calendar and the child row; only updateCalendar also rewrites
		// the sending text.
		if (refreshClick) {
			updateCalendarWithDates(absenceDates, vacationDates, selectedChild);
		} else {
			updateCalendar(absenceDates, vacationDates, selectedChild);
		}
	}

	/**
	 * Works like refreshCalendar, but neither the immediate redraw nor the later apply touches the
	 * sending text.
	 */
	private void refreshCalendarAfterSave(final List<Date> absenceDates,
			final ChildEntity child) {
		updateCalendarWithDates(absenceDates, absenceDates, child);

		int selectedYear = currentCalendar.get(Calendar.YEAR);
		int selectedMonth = currentCalendar.get(Calendar.MONTH) + 1;
		String attendance = FileCache.readFile(String.format(Locale.US,
				CALENDAR_KEY_FORMAT, selectedYear, selectedMonth));
		if (attendance != null) {
			ObjectMapper mapper = new ObjectMapper();
			AttendanceResponse response;
			try {
				response = mapper.readValue(attendance,
						AttendanceResponse.class);
				applyAttendance(response, selectedMonth, selectedYear, true);
			} catch (Exception e) {
				// unreadable cached data is ignored
			}
		} else {
			requestAttendance(selectedYear, selectedMonth);
		}
	}
	/**
	 * Same picker setup and child row as updateCalendar, without updateSendingText.
	 */
	private void updateCalendarWithDates(final List<Date> absenceDates,
			final List<Date> vacationDates, final ChildEntity child) {
		final Calendar nextCalendar = (Calendar) currentCalendar.clone();
		nextCalendar.add(Calendar.MONTH, 1);

		calendarView
				.init(currentCalendar.getTime(), nextCalendar.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE)
				.withHighlightedDates(absenceDates,
						R.drawable.calenadar_attendance_absent_background_selector)
				.withHighlightedDates(vacationDates,
						R.drawable.calendar_attendance_holiday_background_selector)
				.withSelectedDate(selectedDate);
		addChildRow(child,
				vacationsByDate != null ? vacationsByDate.get(selectedDate)
						: null, selectedDate);
	}
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Results that arrive after the fragment is detached or while the activity is finishing
		// are dropped before any view is used.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (resultCode == 0) {
			MessageHelper.getInstance().showProblemsMessage(getActivity());
		} else if (resultCode == 2) {
			if (currentCalendar != null) {
				int selectedYear = currentCalendar.get(Calendar.YEAR);
				int selectedMonth = currentCalendar.get(Calendar.MONTH) + 1;
				requestAttendance(selectedYear, selectedMonth);
			}
		} else {
			String attendance = resultData
					.getString("EXTRA_ATTENDANCE_DATA");
			int month = resultData.getInt("EXTRA_MONTH");
			int year = resultData.getInt("EXTRA_YEAR");
			if (attendance != null) {
				ObjectMapper mapper = new ObjectMapper();
				AttendanceResponse response;
				try {
					response = mapper.readValue(attendance,
							AttendanceResponse.class);
					// Caching happens only after a successful apply, so a parse or apply error
					// leaves nothing cached. The key comes from the result's own year and month,
					// so data for a month the user has paged away from is still cached even though
					// applyAttendance dismisses it.
					applyAttendance(response, month, year, true);
					FileCache.writeFile(attendance, String.format(Locale.US,
							CALENDAR_KEY_FORMAT, year, month));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		// Hidden for every result code, which ends the progress shown by a refresh or an absence
		// request.
		progressContainer.setVisibility(View.GONE);
	}

	@Override
	public void onPreviousMonth() {
		// Clears the child row before the month changes; Calendar.add rolls the year at December
		// and January.
		resetChildrenPanel();
		currentCalendar.add(Calendar.MONTH, -1);
		// Picks which refresh path runs, based on what resetSelectedDate returns.
		if (resetSelectedDate(currentCalendar)) {
			refreshCalendarAfterSave(new ArrayList<Date>(), selectedChild);
		} else {
			refreshCalendar(new ArrayList<Date>(), selectedChild);
		}
	}

	@Override
	public void onNextMonth() {
		resetChildrenPanel();
		currentCalendar.add(Calendar.MONTH, 1);
		if (resetSelectedDate(currentCalendar)) {
			refreshCalendarAfterSave(new ArrayList<Date>(), selectedChild);
		} else {
			refreshCalendar(new ArrayList<Date>(), selectedChild);
		}
	}

	@Override
	public void onDateUnselected(Date date) {
	}

	/**
	 * The lookup uses Date equality against the local-midnight keys. Before any data has been
	 * applied the table is null, and the row is left as it was.
	 */
	@Override
	public void onDateSelected(Date date) {
		selectedDate = date;
		updateSendingText(DaycareUtilities.toCalendar(date));
		if (vacationsByDate != null) {
			List<Object> dayEntries = vacationsByDate.get(date);
			addChildRow(selectedChild, dayEntries, date);
		}
	}

	@Override
	public void onInvalidDateSelected(Date date) {
		// With no entries, the row shows the child as going, and the switch is enabled only for
		// today or later.
		addChildRow(selectedChild, null, date);
	}

	/**
	 * Deletes the cache entry for the month that contains date; the month in the key is 1-based.
	 */
	public static void clearCachedAttendance(final Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int selectedYear = calendar.get(Calendar.YEAR);
		int selectedMonth = calendar.get(Calendar.MONTH) + 1;
		FileCache.deleteFile(String.format(Locale.US, CALENDAR_KEY_FORMAT,
				selectedYear, selectedMonth));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host activity must implement ActivityNavigator, or this cast throws.
		navigator = (ActivityNavigator) getActivity();
		navigator.selectNavigationItem(5);
		getActivity().setTitle(R.string.menu_attendance);
	}

	/**
	 * Shows progress and sends the date in numeric form to ChildAbsenseService; the answer comes
	 * back through onReceiveResult.
	 */
	public void requestChildAbsence(final Date date, final int childId,
			final boolean goToDayCare) {
		progressContainer.setVisibility(View.VISIBLE);
		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);
		final Intent serviceIntent = new Intent(getActivity(),
				ChildAbsenseService.class);
		serviceIntent.putExtra("EXTRA_RECEIVER", resultReceiver);
		serviceIntent.putExtra("EXTRA_DATE",
				DaycareUtilities.formatDateNumeric(date));
		serviceIntent.putExtra("EXTRA_CHILD_ID", childId);
		serviceIntent.putExtra("EXTRA_IS_GOING", goToDayCare);
		getActivity().startService(serviceIntent);
	}

	private void updateSendingText(Calendar cal) {
		String info = "";
		if (vacationsByDate != null) {
			List<Object> dayEntries = vacationsByDate.get(cal.getTime());
			if (dayEntries != null) {
				// If a day has several Vacation entries, only the last reason is kept, because
				// each pass overwrites info.
				for (Object entry : dayEntries)
					if (entry instanceof Vacation) {
						Vacation v = (Vacation) entry;
						info = String.format("%s\n", v.reason);
					}
			}
		}

		String text = String
				.format("%s%s", info, String.format(
						getString(R.string.str_sending_child),
						DaycareUtilities.formatDateMonthFirst(cal.getTime())));
		sendingChildText.setText(text);
	}

	/**
	 * Returns what isWithinMonthOf reported for the previous selection against the new month. The
	 * new selection is today when isWithinMonthOf accepts today for the shown month, and otherwise
	 * the first day of the shown month.
	 */
	private boolean resetSelectedDate(final Calendar calendar) {
		boolean sameMonth = DaycareUtilities.isWithinMonthOf(calendar, 
				selectedDate);
		selectedDate = DaycareUtilities.startOfDay(new Date());
		if (!DaycareUtilities
				.isWithinMonthOf(calendar, selectedDate)) {
			final Calendar dateCal = (Calendar) calendar
					.clone();
			dateCal.set(Calendar.DAY_OF_MONTH, 1);
			selectedDate = DaycareUtilities.startOfDay(dateCal.getTime());
		}
		return sameMonth;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the refresh item appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Drops the shown month from the cache before fetching, so the response replaces it. The
		// progress view is hidden in onReceiveResult.
		if (item.getItemId() == R.id.action_refresh) {
			progressContainer.setVisibility(View.VISIBLE);
			clearCachedAttendance(currentCalendar.getTime());
			requestAttendance(currentCalendar.get(Calendar.YEAR),
					currentCalendar.get(Calendar.MONTH) + 1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(final View v) {
		// Only child icons register this listener, so every tag here is a ChildEntity.
		selectChild((ChildEntity) v.getTag());
	}

	private boolean isSubscribedOn(final ChildSubscriptionEntity subscription,
			final Date date) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			return subscription.sunday;
		case 2:
			return subscription.monday;
		case 3:
			return subscription.tuesday;
		case 4:
			return subscription.wednesday;
		case 5:
			return subscription.thursday;
		case 6:
			return subscription.friday;
		case 7:
			return subscription.saturday;
		default:
			return true; // should never occur
		}
	}

	private void resetChildrenPanel() {
		// removeAllViews detaches headerView, so adding it again does not fail because it already
		// has a parent.
		childrenContainer.removeAllViews();
		childrenContainer.addView(headerView);
	}

	/**
	 * Replaces the panel with the header and one row for the given child and date. entries is that
	 * day's list from vacationsByDate.
	 */
	private void addChildRow(final ChildEntity child,
			final List<Object> vacations, final Date date) {
		getActivity().getResources().getDisplayMetrics();
		resetChildrenPanel();
		View aView = LayoutInflater.from(getActivity()).inflate(
				R.layout.attendance_row, null);
		final TextView descriptionView = (TextView) aView
				.findViewById(R.id.description);
		ImageView imageView = (ImageView) aView.findViewById(R.id.child_image);
		MySwitch goingSwitch = (MySwitch) aView.findViewById(R.id.switch_going);
		goingSwitch.setOnCheckedChangeListener(null);
		DaycareUtilities.loadChildImage(getActivity(), child, imageView);

		boolean isGoing = true;
		// The date is a midnight, so today is never after now; comparing the numeric date strings
		// is what keeps today editable.
		boolean isEditable = date.after(new Date())
				|| DaycareUtilities.formatDateNumeric(date).equals(
						DaycareUtilities.formatDateNumeric(new Date()));

		if (vacations != null) {
			// A Vacation entry turns the switch off and locks it. Any Boolean entry, true or
			// false, turns it off but leaves it editable.
			for (Object entry : vacations) {
				if (entry instanceof Vacation) {
					isGoing = false;
					isEditable = false;
				} else if (entry instanceof Boolean) {
					isGoing = false;
				}
			}
		}

		setGoingText(descriptionView, isGoing, child.childName);
		goingSwitch.setEnabled(isEditable);
		goingSwitch.setChecked(isGoing);
		// The listener is attached after setChecked, so setting the initial state does not send an
		// absence request.
		goingSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						setGoingText(descriptionView, isChecked, child.childName);
						requestChildAbsence(date, child.childId, isChecked);
					}
				});
		childrenContainer.addView(aView);
	}

	private void setGoingText(final TextView text, boolean isGoing,
			String childName) {
		// Each string resource is used as a format with the child's name as its argument.
		text.setText(String
				.format(Locale.getDefault(),
						isGoing ? getActivity().getString(
								R.string.str_is_going) : getActivity()
								.getString(R.string.str_is_not_going),
						childName));
	}

	/**
	 * Filled with the year and the 1-based month.
	 */
	private static final String	CALENDAR_KEY_FORMAT	= "ATTENDANCE_CALENDAR_%d_%d";

	private View				progressContainer;
	private LinearLayout		childrenPanel;
	private TextView			sendingChildText;
	private CalendarPickerView	calendarView;
	private ActivityNavigator	navigator;
	/**
	 * First instant of the shown month; the paging handlers change it in place.
	 */
	private Calendar			currentCalendar;
	/**
	 * Null until the first applyAttendance; each apply replaces it.
	 */
	private Hashtable<Date, List<Object>>	vacationsByDate;
	/**
	 * Local midnight of the picked day; resetSelectedDate resets it on every page turn.
	 */
	private Date				selectedDate;
	private List<ChildEntity>	children;
	private boolean				refreshRequested;
	/**
	 * Replaced on each request, but earlier receivers keep this fragment as listener, so their
	 * results still reach onReceiveResult.
	 */
	private ServiceResultReceiver	resultReceiver;
	private ChildEntity			selectedChild;
	private View				headerView;
	private LinearLayout		childrenContainer;
}
