/*
 * Shows a one-month calendar of daycare meals and lists the meals of one day below it. A month's
 * data comes from a file cache keyed by year and month. On a cache miss it comes from
 * NutritionService, whose reply arrives through a ServiceResultReceiver and is cached once it
 * parses. currentMonth is the shared cursor: loadMonth draws its range, parseNutritionResponse
 * drops replies for any other month, and the month callbacks move it one step at a time.
 * mealsByDate maps each day to its meal lines and feeds the list whenever a day is shown or
 * picked.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvatra.daycarechannelbase.service.NutritionService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutritionFragment extends BaseScreenFragment
        implements ServiceResultReceiver.ResultListener, CalendarPickerView.OnDateSelectedListener,
        CalendarPickerView.OnInvalidDateSelectedListener, MonthView.MonthChangeListener {

    private static final String TAG = "kw";

    private View progressContainer;
    private ListView listView;
    private CalendarPickerView calendarView;

    private ServiceResultReceiver receiver;
    /**
     * Keyed by the Date that DaycareUtilities.parseDate returns. Lookups use Date equality, so a
     * midnight built from Calendar fields matches only if parseDate produced that exact instant.
     */
    private Hashtable<Date, List<String>> mealsByDate;
    /**
     * Last day the user picked. It is kept across month changes, so returning to its month selects
     * it again.
     */
    private Date selectedDate;
    /**
     * Always midnight on day 1 of the shown month, so adding whole months never clamps the day.
     */
    private Calendar currentMonth;

    private ActivityNavigator host;
    private boolean refreshRequested;

    /**
     * Filled with the year and the 1-based month, so Calendar month index 0 becomes 1 in the key.
     * Reading, writing and invalidateCache all build the key this way and address the same file.
     */
    private static String cacheKeyFormat = "NUTRITION_CALENDAR_%d_%d";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Fragment arguments are required; without them this call throws.
        Bundle args = getArguments();
        refreshRequested = args.getBoolean("EXTRA_REFRESH");

        View v =
                inflater.inflate(R.layout.nutrition, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a forced refresh, or when the menu screen has not been marked visible yet, the
        // current month's cache is dropped so the first load goes to the service.
        if(refreshRequested || !PreferencesManager.getInstance().isMenuVisible())
            invalidateCache(new Date());

        PreferencesManager.getInstance().setMenuVisible(true);
        progressContainer = getActivity().findViewById(R.id.attendanceProgressBarContainer);

        listView = (ListView) getActivity().findViewById(R.id.list);
        calendarView = (CalendarPickerView) getActivity().findViewById(R.id.calendar_view);

        calendarView.setMonthChangeListener(this);
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnInvalidDateSelectedListener(this);

        // Normalized to midnight on day 1, so the calendar range and the cache key both describe a
        // whole month.
        currentMonth = Calendar.getInstance(Locale.US);

        currentMonth.set(Calendar.HOUR_OF_DAY, 0);
        currentMonth.set(Calendar.MINUTE, 0);
        currentMonth.set(Calendar.SECOND, 0);
        currentMonth.set(Calendar.MILLISECOND, 0);
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);

        // Starts with no highlights and no selection; highlights arrive once cached or fetched
        // data is parsed.
        loadMonth(new ArrayList<Date>(), false);
    }

    /**
     * Re-inits the picker to the span from currentMonth to the same point one month later and
     * highlights the given dates. It then lists today's meals; the adapter gets null when no month
     * is parsed or today has no entry.
     */
    private void highlightDates(List<Date> dates) {
        Calendar nextMonth = (Calendar) currentMonth.clone();
        nextMonth.add(Calendar.MONTH, 1);

        calendarView.init(currentMonth.getTime(), nextMonth.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                .withHighlightedDates(dates, R.drawable.calendar_nutrition_highlight_selector);

        // Show today's meals, if any
        Calendar today = Calendar.getInstance(Locale.US);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        List<String> meals = null;
        if (mealsByDate != null)
            meals = mealsByDate.get(today.getTime());

        listView.setAdapter(new StringListAdapter(meals, getActivity()));
    }

    /**
     * Draws the month at once, then parses the cached JSON for it, or asks the service on a miss.
     * A cache hit makes no network request.
     */
    private void loadMonth(List<Date> dates, boolean hasSelection) {
        highlightDates(dates);

        int year = currentMonth.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, while the cache key and the service use 1 to 12.
        int month = currentMonth.get(Calendar.MONTH) + 1;

        String cachedNutrition = FileCache.readFile(String.format(Locale.US, cacheKeyFormat, year, month));

        if (cachedNutrition != null) {
            try {
                JSONArray jNutrition = new JSONArray(cachedNutrition);
                parseNutritionResponse(jNutrition, month, year, hasSelection);
            } catch (Exception ex) {

            }
        }
        else {
            requestNutritionData(year, month);
        }
    }

    /**
     * Each request gets a new receiver whose Handler is bound to the calling thread, so
     * onReceiveResult runs there. onReceiveResult later reads the year and month back from the
     * result bundle.
     */
    private void requestNutritionData(int year, int month) {
        receiver = new ServiceResultReceiver(new Handler());
        receiver.setListener(this);

        Intent serviceIntent = new Intent(getActivity(), NutritionService.class);
        serviceIntent.putExtra("EXTRA_RECEIVER", receiver);
        serviceIntent.putExtra("EXTRA_YEAR", year);
        serviceIntent.putExtra("EXTRA_MONTH", month);
        getActivity().startService(serviceIntent);
    }

    private void parseNutritionResponse(JSONArray jNutrition, int month, int year,
                                        boolean hasSelection)
            throws ParseException, JSONException {

        // Check if we continue showing the data for the same month
        int currentYear = currentMonth.get(Calendar.YEAR);
        int currentMonthDigits = currentMonth.get(Calendar.MONTH) + 1;

        // A reply for a month the user has already left is dropped. For example, a reply for month
        // 4 that arrives after onNextMonth moved to month 5 changes nothing.
        if (currentYear == year && currentMonthDigits == month) {

            // The map is replaced, not merged, so it only holds the month being parsed.
            mealsByDate = new Hashtable<Date, List<String>>();
            List<Date> dates = new ArrayList<Date>();

            for (int i = 0; i < jNutrition.length(); i++) {

                JSONObject jMeal = jNutrition.optJSONObject(i);
                // getString throws when "date" is missing. That ends the whole parse and leaves
                // the partly filled map in place.
                Date currentDate = DaycareUtilities.parseDate(jMeal.getString("date"));
                JSONArray meals = jMeal.optJSONArray("meals");

                List<String> mealList = new ArrayList<String>();

                for (int j = 0; j < meals.length(); j++)
                    mealList.add(meals.optString(j));

                // A date listed twice is highlighted twice, and its later meals replace the
                // earlier ones in the map.
                dates.add(currentDate);
                mealsByDate.put(currentDate, mealList);
            }

            if (hasSelection) {
                highlightDatesAndSelect(dates);
            }
            else {
                highlightDates(dates);
            }

        }
    }

    /**
     * Same range and highlights as highlightDates. It also selects selectedDate, or today's
     * midnight when nothing was picked, and lists that same day's meals.
     */
    private void highlightDatesAndSelect(List<Date> dates) {
        Calendar nextMonth = (Calendar) currentMonth.clone();
        nextMonth.add(Calendar.MONTH, 1);

        Calendar today = Calendar.getInstance(Locale.US);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        calendarView.init(currentMonth.getTime(), nextMonth.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                .withHighlightedDates(dates, R.drawable.calendar_nutrition_highlight_selector)
                .withSelectedDate(selectedDate != null ? selectedDate : today.getTime());

        List<String> meals = null;
        if (mealsByDate != null)
            meals = mealsByDate.get(selectedDate != null ? selectedDate : today.getTime());

        listView.setAdapter(new StringListAdapter(meals, getActivity()));
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The reply may arrive after the fragment has left its activity; then no view is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Hide progress
        progressContainer.setVisibility(View.GONE);

        if (resultCode == Activity.RESULT_CANCELED) {
            // Show network problem message
            MessageHelper.getInstance().showProblemsMessage(getActivity());
            return;
        }

        String jsonString = resultData.getString("EXTRA_NUTRITION_DATA");

        // Taken from the reply so that parseNutritionResponse can discard data for a month that is
        // no longer shown.
        int month = resultData.getInt("EXTRA_MONTH");
        int year = resultData.getInt("EXTRA_YEAR");

        if (jsonString == null) {
            return;
        }

        try {
            JSONArray jNutrition = new JSONArray(jsonString);
            parseNutritionResponse(jNutrition, month, year, true);
            // Written only after the parse returns without error, so a malformed reply is never
            // cached. A reply for a month no longer shown is still cached, because the parse then
            // returns normally.
            FileCache.writeFile(jsonString, String.format(Locale.US, cacheKeyFormat, year, month));
        } catch (Exception ex) {
            MessageHelper.getInstance().showProblemsMessage(getActivity());
        }
    }

    /**
     * Clears the list so the old month's meals do not linger, then steps back one month. The new
     * month is loaded with a selection only when it holds selectedDate.
     */
    @Override
    public void onPreviousMonth() {
        // Clear listView
        listView.setAdapter(new StringListAdapter(new ArrayList<String>(), getActivity()));

        // Decrement the current month
        currentMonth.add(Calendar.MONTH, -1);

        if (isSelectedMonth(currentMonth)) {
            loadMonth(new ArrayList<Date>(), true);
        }
        else {
            loadMonth(new ArrayList<Date>(), false);
        }
    }

    /**
     * Mirror of onPreviousMonth one month forward; from month index 11, Calendar.add rolls into
     * the next year.
     */
    @Override
    public void onNextMonth() {
        // Clear listView
        listView.setAdapter(new StringListAdapter(new ArrayList<String>(), getActivity()));

        // Increment the current month
        currentMonth.add(Calendar.MONTH, 1);

        if (isSelectedMonth(currentMonth)) {
            loadMonth(new ArrayList<Date>(), true);
        }
        else {
            loadMonth(new ArrayList<Date>(), false);
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Stored even before any data is parsed, so a later highlightDatesAndSelect can select it.
        selectedDate = date;

        // Until a month has been parsed, the list is left as it is.
        if (mealsByDate != null) {
            List<String> meals = mealsByDate.get(date);

            // A day without meals shows an empty list rather than the previous day's meals.
            if (meals == null)
                meals = new ArrayList<String>();

            listView.setAdapter(new StringListAdapter(meals, getActivity()));
        }
    }

    @Override
    public void onDateUnselected(Date date) {
    }

    @Override
    public void onInvalidDateSelected(Date date) {
        // A pick outside the allowed range clears the list.
        listView.setAdapter(new StringListAdapter(new ArrayList<String>(), getActivity()));
    }

    /**
     * Deletes the cache file of the month containing the given date. Any date in that month yields
     * the same key as loadMonth.
     */
    public static void invalidateCache(Date date) {
        Calendar now = Calendar.getInstance(Locale.US);
        now.setTime(date);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;

        FileCache.deleteFile(String.format(Locale.US, cacheKeyFormat, year, month));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must implement ActivityNavigator, or this cast throws.
        host = (ActivityNavigator) getActivity();
        host.selectNavigationItem(7);
        getActivity().setTitle(R.string.menu_nutrition);
    }

    private boolean isSelectedMonth(Calendar currentMonth) {
        // Delegates to DaycareUtilities.isWithinMonthOf, passing selectedDate even when it is
        // null.
        return DaycareUtilities.isWithinMonthOf(currentMonth, selectedDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh shows the progress view, deletes this month's cache and always asks the service;
        // onReceiveResult hides the progress view again.
        if (item.getItemId() == R.id.action_refresh) {
            progressContainer.setVisibility(View.VISIBLE);
            invalidateCache(currentMonth.getTime());

            int year = currentMonth.get(Calendar.YEAR);
            int month = currentMonth.get(Calendar.MONTH) + 1;
            requestNutritionData(year, month);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
