/*
 * Tests the attendance calendar (section 5) and the menu calendar (section 7). Before registering,
 * each test replaces the server's absences, vacations or meals with entries dated relative to the
 * current month, so the dates always fall in the grid shown. Cells are found through the Date
 * stored as each view's tag. Highlights are checked through the drawable resource id that the
 * shadow reports.
 */
package com.zenvatra.daycarechannelbase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatra.dcjuniors.R;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceAndMenuTest extends AppTestCase {

    /** A day of this month (or of later months: 31 + n) at local midnight. */
    private static Date day(int monthsOn, int dayOfMonth) {
        // Setting the 1st before adding months keeps a day such as the 31st from rolling into the
        // month after. The lenient Calendar then maps day 0 to the previous month's last day.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, monthsOn);
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Cleared to midnight, so equals() matches the Date tags on the cells exactly.
        return DaycareUtilities.startOfDay(day.getTime());
    }

    private static View cell(MainActivity main, Date date) {
        List<View> found = new ArrayList<View>();
        find(main.findViewById(R.id.calendar_view), date, found);
        // The first matching view; it throws if the date is not in the grid.
        return found.get(0);
    }

    private static void find(View view, Date date, List<View> found) {
        // Only views whose tag is an equal Date match, so views without a tag are skipped.
        if (date.equals(view.getTag())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), date, found);
        }
    }

    private static int background(MainActivity main, Date date) {
        // 0 when the cell has no background, otherwise the resource the drawable was inflated
        // from.
        return cell(main, date).getBackground() == null ? 0 : shadowOf(cell(main, date).getBackground()).getCreatedFromResId();
    }

    private static void nextMonth(MainActivity main) {
        // Found by position: the month view's header row, whose third child is the next-month
        // control, so a layout reorder breaks this.
        ViewGroup month = (ViewGroup) ((ViewGroup) main.findViewById(R.id.calendar_view)).getChildAt(0);
        ((ViewGroup) month.getChildAt(0)).getChildAt(2).performClick();
    }

    private static JsonNode json(String text, Date date) throws Exception {
        // Fills %s with the date formatted by formatDateNumeric, then turns the single quotes into
        // double quotes to make valid JSON.
        return new ObjectMapper().readTree(String.format(text, DaycareUtilities.formatDateNumeric(date)).replace('\'', '"'));
    }

    private void seedAttendance() throws Exception {
        ArrayNode absences = (ArrayNode) backend.getState().get("childAbsences");
        // The arrays are edited in place, so only the seeded entries remain for the sync.
        absences.removeAll();
        // This month's 10th; next month gets the 12th, the 1st and a vacation on the 20th.
        absences.add(json("{'childId': 1, 'childAbsenceDate': '%s', 'deleted': false}", day(0, 10)));
        absences.add(json("{'childId': 1, 'childAbsenceDate': '%s', 'deleted': false}", day(1, 12)));
        absences.add(json("{'childId': 1, 'childAbsenceDate': '%s', 'deleted': false}", day(1, 1)));
        ArrayNode vacations = (ArrayNode) backend.getState().get("vacations");
        vacations.removeAll();
        vacations.add(json("{'vacationDate': '%s', 'reason': 'Holiday', 'deleted': false}", day(1, 20)));
    }

    @Test
    public void theMonthShowsTheAbsencesAndVacationsAndNextLoadsTheNextMonth() throws Exception {
        seedAttendance();
        registerPhone();
        MainActivity main = openMain(5, false);
        assertEquals(R.drawable.calenadar_attendance_absent_background_selector, background(main, day(0, 10)));
        // a day of a month beside it, shown in the grid, gives the selected child's row
        List<View> outside = new ArrayList<View>();
        // Day 0 is the last day of the previous month; whichever of the two outside days the grid
        // shows comes first in the list.
        find(main.findViewById(R.id.calendar_view), day(0, 0), outside);
        find(main.findViewById(R.id.calendar_view), day(1, 1), outside);
        outside.get(0).performClick();
        // A non-empty description shows that the tap selected a child's row.
        assertTrue(((TextView) main.findViewById(R.id.description)).getText().length() > 0);

        nextMonth(main);
        // Stepping months loads the next month's data, which drain() runs before the checks.
        drain();
        assertEquals(R.drawable.calenadar_attendance_absent_background_selector, background(main, day(1, 12)));
        assertEquals(R.drawable.calendar_attendance_holiday_background_selector, background(main, day(1, 20)));
        // the 1st, selected by the month step, shows the row that a tap on it shows
        assertFalse(((CompoundButton) main.findViewById(R.id.switch_going)).isChecked());
        cell(main, day(1, 1)).performClick();
        // Off both times, because next month's 1st was seeded as an absence.
        assertFalse(((CompoundButton) main.findViewById(R.id.switch_going)).isChecked());

        // The info dialog must show "Absent" in exactly one of its views.
        click(main, R.id.info);
        drain();
        assertTrue(latestDialog().isShowing());
        List<View> absent = new ArrayList<View>();
        latestDialog().getWindow().getDecorView().findViewsWithText((ArrayList<View>) absent, "Absent", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, absent.size());
    }

    @Test
    public void turningAFutureDayOffRecordsTheAbsenceAndAVacationDayIsLocked() throws Exception {
        seedAttendance();
        registerPhone();
        MainActivity main = openMain(5, false);
        nextMonth(main);
        drain();
        // a Monday after the vacation: Emma's subscription has her going on Mondays
        int monday = 21;
        while (DaycareUtilities.toCalendar(day(1, monday)).get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday++;
        // Searching from the 21st, the first Monday falls by the 27th, so it stays in the same
        // month and after the vacation on the 20th.
        Date day = day(1, monday);
        cell(main, day).performClick();
        CompoundButton going = (CompoundButton) main.findViewById(R.id.switch_going);
        assertTrue(going.isChecked());
        going.setChecked(false);
        // Turning the switch off sends the absence, which drain() delivers before the server is
        // checked.
        drain();

        assertFalse(going.isChecked());
        // OR-ed over all entries: any one entry with this date and deleted false is enough.
        boolean recorded = false;
        for (JsonNode absence : backend.getState().get("childAbsences")) {
            recorded |= absence.get("childAbsenceDate").getTextValue().equals(DaycareUtilities.formatDateNumeric(day))
                    && !absence.get("deleted").getBooleanValue();
        }
        assertTrue(recorded);
        // The cell is redrawn with the absent background once the change is saved.
        assertEquals(R.drawable.calenadar_attendance_absent_background_selector, background(main, day));

        cell(main, day(1, 20)).performClick();
        // The vacation day's switch is disabled, so no absence can be set there.
        assertFalse(main.findViewById(R.id.switch_going).isEnabled());
    }

    @Test
    public void theMenuShowsTheMealsOfTheTappedDay() throws Exception {
        ArrayNode meals = (ArrayNode) backend.getState().get("dailyMeals");
        // Replaces the seeded meals, leaving two days: two meals on the 3rd and one on the 4th.
        meals.removeAll();
        meals.add(json("{'date': '%s', 'meals': ['Pancakes', 'Pear']}", day(0, 3)));
        meals.add(json("{'date': '%s', 'meals': ['Soup']}", day(0, 4)));
        registerPhone();
        MainActivity main = openMain(7, false);
        // A day with meals gets the nutrition highlight.
        assertEquals(R.drawable.calendar_nutrition_highlight_selector, background(main, day(0, 3)));

        cell(main, day(0, 3)).performClick();
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Pancakes", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        cell(main, day(0, 4)).performClick();
        // The list is looked up again, and the tap on the 4th shows that day's single meal.
        assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());
    }
}
