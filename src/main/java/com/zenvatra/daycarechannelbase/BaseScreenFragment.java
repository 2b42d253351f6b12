/*
 * Common base for screen fragments, with two jobs. When the host activity is created it logs a
 * "Screen_View" Firebase Analytics event, tagged with a screen name looked up by the subclass's
 * simple class name. When beacons are enabled in the application, onCreate opts into the options
 * menu, and onCreateOptionsMenu adds a beacon item that opens PickupActivity, with an icon showing
 * whether any region is active.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zenvatra.daycarechannelbase.pickup.PickupActivity;
import com.zenvatra.dcjuniors.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Hashtable;

/**
 * 
 * Base class for screen level fragments
 *
 */
public class BaseScreenFragment extends Fragment {

    /**
     * Maps a fragment's simple class name to its analytics screen name; filled once in the static
     * block and shared by all instances.
     */
    private static Hashtable<String, String> screenNames = 
            new Hashtable<String,String>();
    
    private FirebaseAnalytics analytics;
    
    static {
        screenNames.put(ActivitiesFragment.class.getSimpleName(), "ACTIVITIES");
        screenNames.put(FeedListFragment.class.getSimpleName(), "FEEDS");
        screenNames.put(AttendanceFragment.class.getSimpleName(), "ATTENDANCE");
        screenNames.put(AgendaFragment.class.getSimpleName(), "AGENDA");
        screenNames.put(MessagesFragment.class.getSimpleName(), "MESSAGES");
        screenNames.put(NutritionFragment.class.getSimpleName(), "NUTRITION");
        screenNames.put(RegulationsFragment.class.getSimpleName(), "REGULATIONS");
        screenNames.put(RequestsFragment.class.getSimpleName(), "REQUESTS");
        screenNames.put(SettingsFragment.class.getSimpleName(), "SETTINGS");
        screenNames.put(PickupsFragment.class.getSimpleName(), "PICKUPS");
        screenNames.put(InvoicesFragment.class.getSimpleName(), "INVOICES");
        screenNames.put(SchedulesFragment.class.getSimpleName(), "SCHEDULES");
    }
    
    /**
     * Only set when the beacon menu has been inflated; while it is null, updateBeaconIcon does
     * nothing.
     */
    private MenuItem beaconMenuItem;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // track screen view
        analytics = FirebaseAnalytics.getInstance(DaycareApplication.getInstance().getApplicationContext());
        
        // screen name
        Bundle params = new Bundle();
        // A subclass missing from the map still logs the event, only without a screen_name
        // parameter.
        if(screenNames.keySet().contains(getClass().getSimpleName())) {
            params.putString("screen_name", screenNames.get(getClass().getSimpleName()));
        }
        
        analytics.logEvent("Screen_View", params);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(DaycareApplication.getInstance().isBeaconsEnabled()) {
            // Without setHasOptionsMenu(true) the framework never calls onCreateOptionsMenu for
            // this fragment.
            setHasOptionsMenu(true);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(DaycareApplication.getInstance().isBeaconsEnabled()) {
            inflater.inflate(R.menu.beacon_menu, menu);
            beaconMenuItem = menu.findItem(R.id.action_beacon);
            beaconMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent pickupIntent = new Intent(getActivity(), PickupActivity.class);
                    startActivity(pickupIntent);
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs after the activity is started.
                    return false;
                }
            });
            
            // The icon starts from the region state at menu creation; later changes need a call to
            // updateBeaconIcon.
            boolean hasRegion = DaycareApplication.getInstance().isAnyRegionActive();            
            updateBeaconIcon(hasRegion);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    
    /**
     * true shows the enabled beacon icon and false the disabled one; calls made before the menu
     * exists are ignored.
     */
    public void updateBeaconIcon(boolean isPickup) {
        if(beaconMenuItem != null) {
            if(isPickup) {
                beaconMenuItem.setIcon(getResources().getDrawable(R.drawable.beacon_enabled));
            }
            else {
                beaconMenuItem.setIcon(getResources().getDrawable(R.drawable.beacon_disabled));
            }            
        }
    }
    
}
