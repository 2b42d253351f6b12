package com.zenvatra.daycarechannelbase;

import android.widget.ListView;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.dcjuniors.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedTest extends AppTestCase {

    @Test
    public void refreshingTheFeedListsTheItemsNewestFirstAndATapOpensTheRequest() throws Exception {
        registerPhone();
        MainActivity main = openMain(0, true);

        ListView list = (ListView) main.findViewById(R.id.list);
        // requests, activities per child, daily forms, messages, pickups, invoices, media
        assertEquals(3 + 4 + 3 + 2 + 2 + 2 + 2, list.getCount());
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(((FeedItem) list.getItemAtPosition(i)).date.after(((FeedItem) list.getItemAtPosition(i - 1)).date));
        }
        // every kind of row binds its item
        for (int i = 0; i < list.getCount(); i++) {
            TextView top = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.top_label);
            assertTrue(top.getText().length() > 0);
        }
        int row = 0;
        while (((FeedItem) list.getItemAtPosition(row)).type != FeedType.RequestFeed) row++;
        RequestEntity request = (RequestEntity) ((FeedItem) list.getItemAtPosition(row)).data;
        list.getAdapter().getView(row, null, list).performClick();
        drain();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RequestsFragment);
        assertEquals(request.requestId, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("EXTRA_ACTION_ID"));
    }
}
