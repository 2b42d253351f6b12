/*
 * Covers received and sent messages: listing them, marking them read, composing a parent message
 * and the checks that block sending. The tests drive MainActivity and the activities it starts,
 * and use next() to take the activity that main launched. Server-side effects are read from
 * backend.getState() as JSON, with Jackson nodes and indexes that depend on the seeded data.
 * Unread status is judged by the title colour in a freshly built row view.
 */
package com.zenvatra.daycarechannelbase;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ParentMessageEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.daycarechannelbase.messages.AddMessageActivity;
import com.zenvatra.daycarechannelbase.messages.TextMessageDetailsActivity;
import com.zenvatra.dcjuniors.R;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestCase {

    /**
     * Despite its name, this compares colours, not typeface: a row counts as unread when its title
     * text colour equals the message_title_unread colour resource.
     */
    private static boolean bold(ListView list, int row) {
        TextView title = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text_message_title);
        return title.getCurrentTextColor() == list.getResources().getColor(R.color.message_title_unread);
    }

    @Test
    public void theReceivedTabListsTheMessagesWithTheUnreadOneInBold() throws Exception {
        registerPhone();
        MainActivity main = openMain(3, true);
        ListView list = (ListView) main.findViewById(R.id.messages_list);

        assertEquals(2, list.getCount());
        // Row 0 is the unread message, checked here by title and below by colour.
        assertEquals("Closed on Friday", ((TextMessageEntity) list.getItemAtPosition(0)).title);
        assertTrue(bold(list, 0));
        assertTrue(!bold(list, 1));
    }

    @Test
    public void openingAMessageShowsItAndTheServerCountsItRead() throws Exception {
        registerPhone();
        MainActivity main = openMain(3, true);
        ListView list = (ListView) main.findViewById(R.id.messages_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.text_message_container).performClick();
        // details is the activity that the container click started from main.
        TextMessageDetailsActivity details = next(main, TextMessageDetailsActivity.class);
        drain();
        assertEquals("Message", details.getTitle().toString());

        assertEquals("<p>The daycare is closed on Friday for a training day.</p>",
                shadowOf((WebView) details.findViewById(R.id.message_web_view)).getLastLoadDataWithBaseURL().data);
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.children_panel)).getChildCount());
        // Every child link of the first seeded text message must now be marked read on the server,
        // not just the local copy.
        for (JsonNode link : backend.getState().get("textMessages").get(0).get("childrenMap")) {
            assertTrue(link.get("isRead").getBooleanValue());
        }
        // The list is looked up again after the details screen, and row 0 is now drawn in the read
        // colour.
        assertTrue(!bold((ListView) main.findViewById(R.id.messages_list), 0));
    }

    @Test
    public void theSentTabListsTheParentMessages() throws Exception {
        registerPhone();
        // The second argument of openMain differs from the received-tab tests, and the sent tab is
        // then chosen with a click, followed by drain() before the list is read.
        MainActivity main = openMain(3, false);
        click(main, R.id.sent);
        drain();
        ListView list = (ListView) main.findViewById(R.id.messages_list);

        assertEquals(1, list.getCount());
        assertEquals("Grandma picks Emma up at 17:00.", ((ParentMessageEntity) list.getItemAtPosition(0)).comments);
    }

    @Test
    public void aComposedMessageReachesTheServerAndShowsInTheSentTab() throws Exception {
        registerPhone();
        MainActivity main = openMain(3, false);
        // The add action is fired through the menu shadow, not through a toolbar view.
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddMessageActivity compose = next(main, AddMessageActivity.class);
        // the items are listed by their text: "My child is ill", "My child will be picked up later"
        ((Spinner) compose.findViewById(R.id.message_item_spinner)).setSelection(1);
        ((ViewGroup) compose.findViewById(R.id.children_panel)).getChildAt(1).performClick();
        ((EditText) compose.findViewById(R.id.message_comments)).setText("Noah is picked up at 18:00.");
        // Sending goes through the same menu path; drain() lets the upload finish before the
        // server state is read.
        shadowOf(compose).clickMenuItem(R.id.action_send);
        drain();

        assertTrue(compose.isFinishing());
        // The seed holds one parent message, as the sent-tab test counts, so the new one is at
        // index 1.
        JsonNode sent = backend.getState().get("parentMessages").get(1);
        assertEquals("Noah is picked up at 18:00.", sent.get("comments").getTextValue());
        // Clicking panel child 1 selects child id 2, and spinner position 1 gives item id 701.
        assertEquals(2, sent.get("childIds").get(0).getIntValue());
        assertEquals(701, sent.get("parentMessageItemId").getIntValue());
        click(main, R.id.sent);
        // Pausing and resuming main makes the sent list reload, and the new message then shows
        // first.
        mainController.pause().resume();
        drain();
        ListView list = (ListView) main.findViewById(R.id.messages_list);
        assertEquals(2, list.getCount());
        assertEquals("Noah is picked up at 18:00.", ((ParentMessageEntity) list.getItemAtPosition(0)).comments);
    }

    @Test
    public void theChecksBeforeSending() throws Exception {
        // The valid window of item 1 is narrowed to a single instant around midnight, so a send at
        // the current time is refused.
        ObjectNode item = (ObjectNode) backend.getState().get("parentMessageItems").get(1);
        item.put("validAfter", "23:59:59");
        item.put("validBefore", "00:00:01");
        registerPhone();
        MainActivity main = openMain(3, false);
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddMessageActivity compose = next(main, AddMessageActivity.class);
        Spinner items = (Spinner) compose.findViewById(R.id.message_item_spinner);

        // The first send has no item chosen and no child chosen, and only the item error is shown.
        shadowOf(compose).clickMenuItem(R.id.action_send);
        assertEquals("Select a message.", errorShown());
        items.setSelection(1);
        shadowOf(compose).clickMenuItem(R.id.action_send);
        assertEquals("Select at least one child.", errorShown());
        // Position 0 is the item whose window was narrowed; the invalid-date warning becomes
        // visible only after drain().
        items.setSelection(0);
        drain();
        assertEquals(View.VISIBLE, compose.findViewById(R.id.message_invalid_date).getVisibility());
        ((ViewGroup) compose.findViewById(R.id.children_panel)).getChildAt(0).performClick();
        shadowOf(compose).clickMenuItem(R.id.action_send);
        assertEquals("This message can't be sent at this time.", errorShown());
        // The seeded single parent message is still the only one, so none of the three attempts
        // reached the server.
        assertEquals(1, backend.getState().get("parentMessages").size());
    }

    /**
     * Returns the message text of the most recent dialog, which each refused send shows.
     */
    private static String errorShown() {
        return shadowOf((android.app.AlertDialog) latestDialog()).getMessage().toString();
    }
}
