/*
 * Robolectric tests of the activities, regulations, schedule and invoices sections of
 * MainActivity. Each test registers the phone and opens one section with openMain. The tests check
 * what the lists show against the data BackendServer starts with. For switches and ratings they
 * read the server's state back through childLink, after drain() has run the requests the app
 * queued.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.activity.ActivityDetailActivity;
import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.ActivityChildEntity;
import com.zenvatra.dcjuniors.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitiesAndInfoTest extends AppTestCase {

    /**
     * Returns the first row whose activity has this name; when an activity has a row per child,
     * the earliest of them wins. It fails the test with the name, instead of returning -1.
     */
    private static int rowOf(ListView list, String name) {
        for (int row = 0; row < list.getCount(); row++) {
            if (((ActivityChildEntity) list.getItemAtPosition(row)).activity.name.equals(name)) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Walks the server's "activities" array for the activity, then its childrenMap for the child.
     * Returns null when either is absent, which then surfaces as a NullPointerException at the
     * caller's get.
     */
    private static JsonNode childLink(int activity, int child) {
        for (JsonNode item : backend.getState().get("activities")) {
            if (item.get("activityId").getIntValue() != activity) continue;
            for (JsonNode link : item.get("childrenMap")) {
                if (link.get("childId").getIntValue() == child) return link;
            }
        }
        return null;
    }

    @Test
    public void theTabsListTheActivitiesAndATapOpensTheDetails() throws Exception {
        registerPhone();
        // Section 6 with refresh set; the default tab lists the three upcoming activity rows.
        MainActivity main = openMain(6, true);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(3, list.getCount());

        // getView builds the row and performClick fires the row's own click listener, which starts
        // ActivityDetailActivity; next() then builds it from the recorded intent.
        list.getAdapter().getView(rowOf(list, "Visit to the farm"), null, list).performClick();
        ActivityDetailActivity detail = next(main, ActivityDetailActivity.class);
        assertEquals("Visit to the farm", ((TextView) detail.findViewById(R.id.activity_name)).getText().toString());
        assertEquals("Boots and a raincoat", ((TextView) detail.findViewById(R.id.activity_equipment_description)).getText().toString());

        // The previous tab reuses the same ListView, refilled with past activities only.
        click(main, R.id.previous);
        assertEquals(1, list.getCount());
        assertEquals("Autumn walk", ((ActivityChildEntity) list.getItemAtPosition(0)).activity.name);
    }

    @Test
    public void joiningIsRecordedAndAPastRegistrationDateBlocksTheSwitch() throws Exception {
        registerPhone();
        MainActivity main = openMain(6, true);
        ListView list = (ListView) main.findViewById(R.id.list);
        // Stays -1 if no row matches the id pair.
        int farm = -1;
        int farmNoah = -1;
        for (int row = 0; row < list.getCount(); row++) {
            ActivityChildEntity item = (ActivityChildEntity) list.getItemAtPosition(row);
            // Matched by ids rather than name, because the same activity has one row per child.
            if (item.activity.activityId == 101 && item.child.childId == 1) farm = row;
            if (item.activity.activityId == 101 && item.child.childId == 2) farmNoah = row;
        }
        // a row recycled for another child reports no change for the child it showed
        list.getAdapter().getView(farm, list.getAdapter().getView(farmNoah, null, list), list);
        drain();
        // Read from the server's state, so this checks what reached the backend, not only what the
        // row shows.
        assertEquals("ISATTENDING", childLink(101, 2).get("status").getTextValue());
        ((CompoundButton) list.getAdapter().getView(farm, null, list).findViewById(R.id.switch_joining)).setChecked(true);
        // Runs the request that the switch change queued before the server state is read.
        drain();

        assertEquals("ISATTENDING", childLink(101, 1).get("status").getTextValue());
        // A newly built row must also show the switch on, so the change reached the adapter's item
        // and not just the old view.
        View row = list.getAdapter().getView(farm, null, list);
        assertTrue(((CompoundButton) row.findViewById(R.id.switch_joining)).isChecked());

        View swimming = list.getAdapter().getView(rowOf(list, "Swimming lesson"), null, list);
        // For an activity whose registration date has passed, the overlay covers the switch, takes
        // the tap and answers with a toast.
        assertEquals(View.VISIBLE, swimming.findViewById(R.id.switch_joining_overlay).getVisibility());
        swimming.findViewById(R.id.switch_joining_overlay).performClick();
        assertEquals("The registration date has passed.", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) swimming.findViewById(R.id.switch_joining)).setChecked(true);
        // Setting the switch in code goes past the overlay; the server then holds PENDING for
        // activity 102, not the ISATTENDING that activity 101 got.
        drain();
        assertEquals("PENDING", childLink(102, 1).get("status").getTextValue());
    }

    @Test
    public void ratingAPastActivityIsRecorded() throws Exception {
        registerPhone();
        MainActivity main = openMain(6, true);
        // The past tab holds one row, the activity whose link childLink(103, 1) reads.
        click(main, R.id.previous);
        ListView list = (ListView) main.findViewById(R.id.list);
        ((RatingBar) list.getAdapter().getView(0, null, list).findViewById(R.id.rating_bar)).setRating(5);
        drain();

        // The rating is stored on the child's link as an integer.
        assertEquals(5, childLink(103, 1).get("rating").getIntValue());
    }

    @Test
    public void theRegulationsShowTheDaycaresText() throws Exception {
        registerPhone();
        MainActivity main = openMain(8, false);

        // The shadow records the last loadDataWithBaseURL call, so the page text can be searched
        // without rendering it.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.regulation_web_view)).getLastLoadDataWithBaseURL().data.contains("House rules"));
    }

    @Test
    public void theScheduleShowsTheDaysClassesAndStepsToTheNextDay() throws Exception {
        registerPhone();
        MainActivity main = openMain(12, false);
        // The test does not fix the day the schedule opens on, so it steps right until Monday
        // shows; if "Monday" never appears, this loop does not end.
        while (!((TextView) main.findViewById(R.id.title)).getText().toString().equals("Monday")) {
            click(main, R.id.right_image);
        }
        ListView list = (ListView) main.findViewById(R.id.schedules_listview);
        assertEquals(2, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Free play", ((TextView) first.findViewById(R.id.schedule_item_description)).getText().toString());
        assertEquals("08:00 - 11:30", ((TextView) first.findViewById(R.id.schedule_item_time)).getText().toString());

        // One more step moves to Tuesday and refills the same ListView instance.
        click(main, R.id.right_image);
        assertEquals("Tuesday", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(1, list.getCount());
        assertEquals("Music", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.schedule_item_description)).getText().toString());
    }

    @Test
    public void theInvoicesSplitIntoUnpaidAndPaidAndOneOpensItsLink() throws Exception {
        registerPhone();
        // Section 11 opens on the unpaid invoices.
        MainActivity main = openMain(11, true);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("2026-0112", ((AccountingInvoiceEntity) list.getItemAtPosition(0)).invoiceNumber);

        // The paid tab refills the same list.
        click(main, R.id.paid);
        assertEquals(1, list.getCount());
        assertEquals("2026-0098", ((AccountingInvoiceEntity) list.getItemAtPosition(0)).invoiceNumber);
        list.getAdapter().getView(0, null, list).performClick();
        // The row click starts a browser intent with the invoice's link as data; the shadow hands
        // it back without launching anything.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://invoices.example/2026-0098", browser.getDataString());
    }
}
