/*
 * Tests of rules that several screens share. Dates formatted for sending must parse back to the
 * same instant, and a saved registration reply decides which drawer entries, children and contacts
 * exist locally. The requests list labels the time left until a due date. The date test swaps the
 * JVM default time zone and restores it in finally, so later tests keep the zone they started
 * with.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.service.mapping.RegisterParentResponse;
import com.zenvatra.dcjuniors.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class SharedRulesTest extends AppTestCase {

    @Test
    public void theDateAScreenSendsIsTheOneTheServerParsesBack() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // 29 March 2026 is the day Amsterdam moves to summer time, so that day has 23 hours;
            // formatting and parsing must still give back its midnight.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
            Calendar day = Calendar.getInstance();
            day.set(2026, Calendar.MARCH, 29, 0, 0, 0);
            // Calendar.set leaves the milliseconds that getInstance() took from the clock, so they
            // are cleared here; without this, equality with the parsed Date would fail by those
            // milliseconds.
            day.set(Calendar.MILLISECOND, 0);
            Date date = day.getTime();
            // The numeric form is day-month-year with two-digit day and month: 29 March 2026 gives
            // "29-03-2026".
            assertEquals("29-03-2026", DaycareUtilities.formatDateNumeric(date));
            assertEquals(date, DaycareUtilities.parseDate(DaycareUtilities.formatDateNumeric(date)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aSavedRegistrationReplyTurnsOnTheDrawerEntriesAndChildrenItNames() throws Exception {
        registerPhone();
        RegisterParentResponse reply = ApiClient.getInstance().getRegistrationDetails().getBody();
        // The reply is altered before saving so that each switch is seen off or at zero: no device
        // id, messages and pickups off, accounting framework 0, and a single child, renamed.
        reply.deviceId = null;
        reply.messagesEnabled = false;
        reply.pickupsEnabled = false;
        reply.accountingFrameworkId = 0;
        reply.children = reply.children.subList(0, 1);
        reply.children.get(0).childName = "Emma Rose";
        DaycareUtilities.saveRegistrationResponse(reply);

        NavigationMenuAdapter drawer = new NavigationMenuAdapter();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < drawer.getCount(); i++) ids.add(drawer.getMenuId(i));
        // With these switches off, the drawer must list exactly these menu ids in this order: 3, 9
        // and 11 are absent, and 12 comes before 10.
        assertEquals(Arrays.asList(0, 1, 2, 4, 5, 6, 7, 8, 12, 10), ids);
        // Only the first child was kept, and the name set on the reply is what
        // DAOManager.getChild(1) must now return.
        assertEquals("Emma Rose", DAOManager.getChild(1).childName);
        assertEquals("Anna", DAOManager.getUser().firstName);
        assertEquals(2, DAOManager.getOtherContacts().size());
    }

    @Test
    public void aDueRequestShowsTheTimeLeftAndAnOverdueOneShowsNow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestEntity due = new RequestEntity();
        // 50 hours is about 2.08 days, which the label shows as "in 2 days".
        due.dueDate = new Date(System.currentTimeMillis() + 50L * 3600 * 1000);
        RequestEntity soon = new RequestEntity();
        // The extra minute keeps the time left above 5 hours despite the milliseconds that pass
        // before getView runs, so a count that rounds down still reads "in 5 hours".
        soon.dueDate = new Date(System.currentTimeMillis() + 5L * 3600 * 1000 + 60000);
        RequestEntity overdue = new RequestEntity();
        // A due date one minute in the past reads "now", not a negative time.
        overdue.dueDate = new Date(System.currentTimeMillis() - 60000);
        RequestEntity undated = new RequestEntity();
        // The undated request never gets a due date, so its row must cope with one missing.
        RequestsAdapter adapter = new RequestsAdapter(Arrays.asList(due, soon, overdue, undated), activity);
        FrameLayout parent = new FrameLayout(activity);

        assertEquals("in 2 days", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.bottom_label)).getText().toString());
        assertEquals("in 5 hours", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.bottom_label)).getText().toString());
        assertEquals("now", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.bottom_label)).getText().toString());
        // a row recycled for a request without a due date shows no time left and no date
        View undatedRow = adapter.getView(3, adapter.getView(0, null, parent), parent);
        assertEquals("", ((TextView) undatedRow.findViewById(R.id.bottom_label)).getText().toString());
        assertEquals("", ((TextView) undatedRow.findViewById(R.id.date_label)).getText().toString());
    }
}
