/*
 * Tests DAOManager queries directly on the data a feeds sync stores, without opening screens: it
 * registers, syncs, then queries. The second test gives a request and a message a later modifyDate
 * in the server state and syncs again. This checks that changed items are stored again and marked
 * unread.
 */
package com.zenvatra.daycarechannelbase;

import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.ActivityChildEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataLayerTest extends AppTestCase {

    /**
     * Keeps the query's order, so the assertions check the order too.
     */
    private static List<Integer> requestIds(List<RequestEntity> requests) {
        List<Integer> ids = new ArrayList<Integer>();
        for (RequestEntity request : requests) ids.add(request.requestId);
        return ids;
    }

    @Test
    public void aFeedReplyIsStoredAndComesBackFromTheScreensQueries() throws Exception {
        registerPhone();
        syncFeeds();

        // false selects the pending requests, in the order the first item shows.
        List<RequestEntity> pending = DAOManager.getRequests(false);
        assertEquals(2, pending.size());
        assertEquals("Diapers", pending.get(0).requestItem);
        assertEquals("Noah", pending.get(0).child.childName);
        List<ActivityChildEntity> upcoming = DAOManager.getUpcomingChildActivities();
        // Upcoming rows count each activity once per linked child.
        assertEquals(3, upcoming.size());
        assertEquals("Swimming lesson", upcoming.get(0).activity.name);
        AccountingInvoiceEntity unpaid = DAOManager.getListOfInvoices(false).get(0);
        assertEquals("2026-0112", unpaid.invoiceNumber);
        // Product names are joined with a comma and a space.
        assertEquals("Monthly care, Lunch", DAOManager.getInvoiceProducts(unpaid));
        TextMessageEntity message = DAOManager.getTextMessages().get(0);
        assertEquals("Closed on Friday", message.title);
        // 601 is the message id looked up.
        assertEquals("Emma", DAOManager.getChildforMessage(601).childName);
        assertEquals("Autumn walk", DAOManager.getMedias().get(0).album.title);
    }

    @Test
    public void theRulesTheScreensRestOn() throws Exception {
        registerPhone();
        syncFeeds();

        // pending and completed requests, upcoming and past activities
        assertEquals(java.util.Arrays.asList(201, 202), requestIds(DAOManager.getRequests(false)));
        // true selects the completed requests.
        assertEquals(java.util.Arrays.asList(203), requestIds(DAOManager.getRequests(true)));
        assertEquals(1, DAOManager.getHistoryChildActivities().size());
        assertEquals("Autumn walk", DAOManager.getHistoryChildActivities().get(0).activity.name);

        // unread marks of the drawer: new items are unread, read once seen, unread again once changed
        assertTrue(DAOManager.hasUnreadRequests());
        DAOManager.setRequestsRead();
        // drain() runs anything setRequestsRead queued before the unread check.
        drain();
        assertFalse(DAOManager.hasUnreadRequests());
        ((ObjectNode) backend.getState().get("requests").get(1)).put("modifyDate", "15-12-2030T10:00:00 UTC");
        // With a later modifyDate the sync counts the request as changed and marks it unread
        // again.
        syncFeeds();
        assertTrue(DAOManager.hasUnreadRequests());

        // a changed text message is stored with its new content
        ObjectNode message = (ObjectNode) backend.getState().get("textMessages").get(0);
        message.put("title", "Closed on Friday and Monday");
        message.put("modifyDate", "15-12-2030T10:00:00 UTC");
        syncFeeds();
        assertEquals("Closed on Friday and Monday", DAOManager.getTextMessages().get(0).title);

        // reminders due within the days set: the request due in two days, the registration closing in five
        assertEquals(0, DAOManager.getRemindersForRequests(1).size());
        assertEquals(java.util.Arrays.asList(201), requestIds(DAOManager.getRemindersForRequests(2)));
        assertEquals(0, DAOManager.getRemindersForActivities(4, true).size());
        assertEquals("Visit to the farm", DAOManager.getRemindersForActivities(5, true).get(0).name);
    }
}
