/*
 * Process-wide application object that holds state shared between screens and watches beacon
 * regions in the background. onCreate stores the singleton, loads a font with a default fallback,
 * schedules reminders and sets a single beacon layout. It then calls reloadBeacons, which builds
 * one monitored region per attendance UUID from preferences and resets a map of per-UUID
 * inside/outside flags. The monitoring callback updates that map. Only when the "any region
 * inside" result flips does it show or cancel a throttled notification and tell the registered
 * MainActivity. The database helper behind getDataManager is obtained lazily and released on
 * terminate.
 */
package com.zenvatra.daycarechannelbase;

import android.graphics.Typeface;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.zenvatra.daycarechannelbase.data.ActivityEntity;
import com.zenvatra.daycarechannelbase.data.DataManager;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.pickup.PickupActivity;
import com.zenvatra.daycarechannelbase.util.RemindersReceiver;
import com.zenvatra.dcjuniors.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class DaycareApplication extends MultiDexApplication implements BootstrapNotifier  {
	private static final String TAG = DaycareApplication.class.getSimpleName();
	private static DaycareApplication instance;
	private static DataManager dataManager;
	private String[] selectedItems;
	private RequestEntity request;
	private ActivityEntity activity;
	private Typeface typeface;

	private RegionBootstrap regionBootstrap;
	private BackgroundPowerSaver powerSaver;
	/**
	 * Keys are upper-cased UUID strings. reloadBeacons recreates the map and
	 * didDetermineStateForRegion reads and writes it, so it must exist before monitoring reports
	 * arrive.
	 */
	private HashMap<String, Boolean> regionStates;
	private boolean beaconsEnabled;

	// The JVM setting daycare.authUrl points the auth service elsewhere (e.g. at a local stand-in).
	private String serviceUrl = System.getProperty("daycare.authUrl", "https://auth.example/ent/EnterpriseAuth/AuthService.svc/");
	private String fallbackServiceUrl = "https://auth.example/ent/EnterpriseAuth/AuthService.svc/";
	private String senderId = "YOUR_GCM_SENDER_ID";
	protected String trackingId = "UA-XXXXXXXX-X";
	private BeaconManager beaconManager;

	/**
	 * Time of the last shown beacon notification, used to throttle repeats; a notificationId of -1
	 * means none was shown, so leaving a region has nothing to cancel.
	 */
	private Date lastNotificationTime = null;
	private int notificationId = -1;
	private MainActivity mainActivity = null;

	@Override
	public void onCreate() {
        super.onCreate();
        instance = this;
		try {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/ArchitectsDaughter.ttf");
		} catch (Exception e) {
			typeface = Typeface.DEFAULT;
		}
        RemindersReceiver.triggerReminders(instance);
		beaconManager = BeaconManager.getInstanceForApplication(this);
		// Clearing the parsers first means only the layout added next is recognised.
		beaconManager.getBeaconParsers().clear();
		beaconManager.getBeaconParsers().add(new BeaconParser().
				setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		// Runs last so the parser is in place before any region monitoring starts.
		reloadBeacons();
    }

	public static DaycareApplication getInstance() {
		if (instance == null) {
			instance = new DaycareApplication();
		}

		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		if (dataManager != null) {
			OpenHelperManager.releaseHelper();
			dataManager = null;
		}
	}

	public static DataManager getDataManager() {
		if (dataManager == null) {
			// Created on first use and kept in a static field; onTerminate releases it and nulls
			// the field, so a later call obtains a fresh helper.
			dataManager = OpenHelperManager.getHelper(getInstance(), DataManager.class);
		}

		return dataManager;
	}

	public String[] getSelectedItems() {
		// Never returns null: an unset value becomes an empty array, stored so later calls return
		// the same one.
		if (selectedItems == null) {
			selectedItems = new String[] {};
		}
		return selectedItems;
	}

	public void setSelectedItems(String[] selectedItems) {
		this.selectedItems = selectedItems;
	}

	public RequestEntity getRequest() {
		return request;
	}

	public void setRequest(RequestEntity request) {
		this.request = request;
	}

	public ActivityEntity getActivity() {
		return activity;
	}

	public void setActivity(ActivityEntity activity) {
		this.activity = activity;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}
	/**
	 * Custom font loaded from the assets, or the default typeface if loading failed.
	 */
	public Typeface getTypeface() {
		return typeface;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	@Override
	public void didEnterRegion(Region region) {
		Log.i(TAG, "did enter region");
	}

	@Override
	public void didExitRegion(Region region) {
		Log.i(TAG, "did exit region");
	}

	@Override
	public void didDetermineStateForRegion(int state, Region region) {
		// Upper-cased to match the keys stored by reloadBeacons; an identifier not yet in the map
		// is simply added.
		String identifier = region.getId1().toString().toUpperCase();

		Log.i(TAG, "didDetermineStateForRegion - state: " + state + " identifier: " + identifier );
		// Comparing the aggregate before and after the update makes the code react only to
		// transitions, not to every per-region report.
		boolean oldAnyRegionState = isAnyRegionActive();
		if (state == MonitorNotifier.INSIDE) {
			regionStates.put(identifier, true);
		} else {
			regionStates.put(identifier, false);
		}

		boolean isAnyRegionActive = isAnyRegionActive();
		if (isAnyRegionActive != oldAnyRegionState) {
			// On entering, a notification shows only if none was shown before or enough time
			// passed: elapsed milliseconds are divided by 30000 and must exceed 60, so with
			// integer division at least 1,830,000 ms (30.5 minutes) must pass. On leaving, the
			// last notification is cancelled if one exists.
			if (isAnyRegionActive) {
				// Trigger notification and notify mainActivity if possible
				if (lastNotificationTime == null || ((new Date()).getTime() - lastNotificationTime.getTime())/(1000 * 30) > 60) {
					notificationId = DaycareUtilities.nextCounter();
					NotificationHelper.showNotification(instance, notificationId, getString(R.string.beacon_notification_title), getString(R.string.beacon_notification_message), 0, false, PickupActivity.class);
					lastNotificationTime = new Date();
				}
			} else {
				if (notificationId >= 0) {
					NotificationHelper.cancelNotification(instance, notificationId);
				}
			}
			// MainActivity is told on every transition, whether or not a notification was shown.
			if (mainActivity != null) {
				Log.i(TAG, "alerting mainActivity");
				mainActivity.notifyFragment(isAnyRegionActive);
			}
		}

		Log.i(TAG, "didDetermineStateForRegion - regionStates: " + regionStates.toString());
	}

	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}

	public boolean isAnyRegionActive() {
		boolean isAnyRegionActive = false;
		// Returns false for an empty map, as when pickups are disabled or no UUIDs are stored.
		for (Map.Entry<String, Boolean> entry : regionStates.entrySet()) {
			if (entry.getValue()) {
				isAnyRegionActive = true;
				break;
			}
		}
		return isAnyRegionActive;
	}

  	public void reloadBeacons() {
		// Stops monitoring the previous region set before a new one is built.
		if (regionBootstrap != null) {
			regionBootstrap.disable();
			regionBootstrap = null;
		}

		// A fresh map drops states of UUIDs no longer in preferences, and each monitored UUID
		// starts as outside.
		regionStates = new HashMap<String, Boolean>();
		beaconsEnabled = PreferencesManager.getInstance().isPickupsEnabled();
		if (beaconsEnabled) {
			List<String> attendanceUuids = PreferencesManager.getInstance().getAttendanceUuids();
			if (attendanceUuids.size() > 0) {
				Log.i(TAG, "setting up background monitoring for beacons and power saving");
				List<Region> regions = new ArrayList<Region>();
				for (String attendanceUuid : attendanceUuids) {
					// Each region's unique id names its UUID, so every UUID is monitored. A region
					// matches only beacons whose second and third identifiers are 1 and 2.
					regions.add(new Region("DaycareChannelRegion" + attendanceUuid, Identifier.parse(attendanceUuid), Identifier.fromInt(1), Identifier.fromInt(2)));
					regionStates.put(attendanceUuid.toUpperCase(), false);
				}
				try {
					// If construction throws, regionBootstrap stays null while regionStates still
					// holds each UUID as outside.
					regionBootstrap = new RegionBootstrap(this, regions);
				} catch (Exception e) {
					System.out.println("regionBootstrap Error " + e.getMessage());
				}
				// Created once and kept across reloads.
				if (powerSaver == null) {
					powerSaver = new BackgroundPowerSaver(this);
				}
			}
		}
		Log.i(TAG, "loadBeacon - regionStates: " + regionStates.toString());
	}

	public boolean isBeaconsEnabled() {
		return beaconsEnabled;
	}

    public PushConfig pushConfig = new PushConfig();
}
