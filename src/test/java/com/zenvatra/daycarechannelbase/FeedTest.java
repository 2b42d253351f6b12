/*
 * Drives the combined feed in one test. It opens MainActivity on section 0 with refresh and picks
 * the feed from the drawer. It then checks the item count, newest-first order, and that every row
 * kind binds. A tap on a request row must open RequestsFragment with that request's id. Opening
 * and closing the drawer without a pick must leave that fragment in place.
 */
package com.zenvatra.daycarechannelbase;

import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.dcjuniors.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedTest extends AppTestCase {

    @Test
    public void refreshingTheFeedListsTheItemsNewestFirstAndATapOpensTheRequest() throws Exception {
        ((ObjectNode) backend.getState().get("requests").get(1)).put("dueDate", (String) null);
        // The second request's dueDate was nulled just above, so one feed item has no date.
        registerPhone();
        MainActivity main = openMain(0, true);
        // the feed picked from the drawer
        ActionBarDrawerToggle drawer = ReflectionHelpers.getField(main, "drawerToggle");
        View drawerList = main.findViewById(R.id.left_drawer);
        drawer.onDrawerSlide(drawerList, 0.5f);
        ((ListView) drawerList).performItemClick(drawerList, 0, 0);
        drawer.onDrawerSlide(drawerList, 0f);
        drain();

        ListView list = (ListView) main.findViewById(R.id.list);
        // requests, activities per child, daily forms, messages, pickups, invoices, media
        assertEquals(3 + 4 + 3 + 2 + 2 + 2 + 2, list.getCount());
        // The last item is left out because its date is null and after() would throw on it.
        for (int i = 1; i < list.getCount() - 1; i++) {
            assertFalse(((FeedItem) list.getItemAtPosition(i)).date.after(((FeedItem) list.getItemAtPosition(i - 1)).date));
        }
        // the request without a due date comes last
        assertEquals(null, ((FeedItem) list.getItemAtPosition(list.getCount() - 1)).date);
        // every kind of row binds its item
        for (int i = 0; i < list.getCount(); i++) {
            // Every row, whatever its kind, must put some text in top_label.
            TextView top = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.top_label);
            assertTrue(top.getText().length() > 0);
        }
        int row = 0;
        while (((FeedItem) list.getItemAtPosition(row)).type != FeedType.RequestFeed) row++;
        // The request is kept so its id can be compared with the fragment's argument.
        RequestEntity request = (RequestEntity) ((FeedItem) list.getItemAtPosition(row)).data;
        list.getAdapter().getView(row, null, list).performClick();
        // drain() lets the fragment transaction and any loading finish.
        drain();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RequestsFragment);
        // The tapped request's id reaches the fragment as the EXTRA_ACTION_ID argument.
        assertEquals(request.requestId, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("EXTRA_ACTION_ID"));
        // the drawer opened and closed again without a pick stays on the requests
        drawer.onDrawerSlide(drawerList, 0.5f);
        // Closing the drawer without a pick must not replace the content.
        drawer.onDrawerSlide(drawerList, 0f);
        drain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RequestsFragment);
    }
}
