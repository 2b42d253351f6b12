/*
 * Tests the pickups list and the beacon-driven check-in flow. Region entry and exit are simulated
 * by calling DaycareApplication.didDetermineStateForRegion with the DAYCARE region. No beacons are
 * scanned. PickupActivity reads that state when it is built, so the region state is set before
 * building the activity. Check-ins and monitored UUIDs are verified against the backend's JSON
 * state and BeaconManager.
 */
package com.zenvatra.daycarechannelbase;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.PickUpEntity;
import com.zenvatra.daycarechannelbase.pickup.PickupActivity;
import com.zenvatra.dcjuniors.R;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickupsTest extends AppTestCase {
    /**
     * This Region is only passed to didDetermineStateForRegion to report entering and leaving; its
     * identifiers are used as given.
     */
    private static final Region DAYCARE = new Region("DaycareChannelRegion",
            Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), Identifier.fromInt(1), Identifier.fromInt(2));

    @Test
    public void thePickupsScreenListsWhoDroppedOffOrPickedUpWhichChild() throws Exception {
        registerPhone();
        MainActivity main = openMain(9, true);
        ListView list = (ListView) main.findViewById(R.id.list);

        assertEquals(2, list.getCount());
        // Row 0 is the pick-up; row 1 is the drop-off that carries a photo.
        assertEquals("Picking", ((PickUpEntity) list.getItemAtPosition(0)).action);
        assertEquals("Emma was picked up by Pieter de Vries",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.description_label)).getText().toString());
        // a row recycled for the pick-up without a photo shows none of the drop-off's
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        // Row 1's view is passed back in as the convertView for row 0, so the adapter has to clear
        // the image it was showing.
        assertNull(((ImageView) recycled.findViewById(R.id.image_feed)).getDrawable());
    }

    @Test
    public void insideTheRegionDroppingOffAChildRecordsTheCheckIn() throws Exception {
        registerPhone();
        // This activity is built before any region state is reported, so it shows the unavailable
        // view and the away message.
        PickupActivity outside = Robolectric.buildActivity(PickupActivity.class).setup().get();
        assertEquals(View.VISIBLE, outside.findViewById(R.id.pickup_unavailable_view).getVisibility());
        assertEquals("You are not at the daycare", ((TextView) outside.findViewById(R.id.nursery_text_view)).getText().toString());

        // Only after INSIDE is reported does a newly built PickupActivity show the available view.
        DaycareApplication.getInstance().didDetermineStateForRegion(MonitorNotifier.INSIDE, DAYCARE);
        PickupActivity pickup = Robolectric.buildActivity(PickupActivity.class).setup().get();
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.pickup_available_view).getVisibility());
        ((ViewGroup) pickup.findViewById(R.id.children_panel)).getChildAt(0).performClick();
        // The drop-off choice is made before sending, and it is recorded as the action "Dropping".
        click(pickup, R.id.dropoff);
        click(pickup, R.id.pickup_available_send_button);
        drain();

        // Two pickups are seeded, so the new check-in is at index 2.
        JsonNode checkIn = backend.getState().get("pickups").get(2);
        assertEquals("Dropping", checkIn.get("action").getTextValue());
        // Child id 1 is the child at panel position 0, which was clicked above.
        assertEquals(1, checkIn.get("childId").getIntValue());
        assertEquals(11, checkIn.get("contactId").getIntValue());
    }

    @Test
    public void everyAttendanceUuidIsMonitored() throws Exception {
        ((ArrayNode) backend.getState().get("daycare").get("attendanceUuids")).add("5a4bcfce-174e-4bac-a814-092e77f6b7e5");
        // The package manager reports Bluetooth LE support before registration; the count below is
        // read from the shared BeaconManager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        registerPhone();

        // Two monitored regions: the seeded UUID plus the one added above.
        assertEquals(2, BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getMonitoredRegions().size());
    }

    @Test
    public void enteringTheRegionNotifiesOncePerIntervalAndLeavingCancels() throws Exception {
        registerPhone();
        DaycareApplication app = DaycareApplication.getInstance();

        // The first INSIDE raises the single "at the daycare" notification.
        app.didDetermineStateForRegion(MonitorNotifier.INSIDE, DAYCARE);
        assertEquals(1, notifications().size());
        assertEquals("You are at the daycare", shadowOf(notifications().get(0)).getContentTitle().toString());
        // OUTSIDE cancels that notification.
        app.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, DAYCARE);
        assertEquals(0, notifications().size());
        // A second INSIDE straight after raises nothing, because it falls within the interval, yet
        // the region still counts as active.
        app.didDetermineStateForRegion(MonitorNotifier.INSIDE, DAYCARE);
        assertEquals(0, notifications().size());
        assertTrue(app.isAnyRegionActive());
    }
}
