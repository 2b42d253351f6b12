/*
 * Hosts the main screen: a left navigation drawer plus one content fragment in R.id.content_frame,
 * picked by menu id. When no device id is stored, onCreate finishes the activity at once.
 * Otherwise it registers three local broadcast receivers, builds the drawer and its toggle, starts
 * loading the logo, and opens the section named by the EXTRA_MENU extra or else the first one. A
 * drawer click only records pendingMenuPosition, and onDrawerSlide opens that section once the
 * drawer is fully closed. showItem, openSection and openSectionWithArgs all delegate to
 * showSection, which replaces the content fragment only when needed.
 */
package com.zenvatra.daycarechannelbase;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.dcjuniors.R;

import java.io.Serializable;

public class MainActivity extends AppCompatActivity implements com.zenvatra.daycarechannelbase.ActivityNavigator, com.zenvatra.daycarechannelbase.DrawableLoadListener, FeedCallback {
	private static final String TAG = "MainActivity";

	/** Toggle that opens and closes the navigation drawer. */
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	/**
	 * Translates between list positions and menu ids in both directions (getMenuId,
	 * getPositionForId); showSection switches on the id, not on the position.
	 */
	private NavigationMenuAdapter drawerAdapter;
	/**
	 * Set when onDrawerSlide first forwards to onDrawerOpened and cleared when it forwards to
	 * onDrawerClosed, so each callback fires once per open/close cycle rather than on every slide
	 * event.
	 */
	private boolean drawerOpened = false;
	/**
	 * List position clicked while the drawer was open, or -1 for none; consumed and reset when the
	 * slide offset returns to 0.
	 */
	private int pendingMenuPosition = -1;

	/**
	 * Shown in the action bar while the drawer is closed; setTitle updates this value so
	 * onDrawerClosed can restore it.
	 */
	private CharSequence title;
	/**
	 * Shown while the drawer is open; set once in onCreate to the stored name and never changed by
	 * setTitle.
	 */
	private CharSequence drawerTitle;

	/**
	 * Broadcast receiver that listens for changes in reachability and routes the activity again.
	 */
	private BroadcastReceiver reachabilityReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Repeats the routing that onCreate performs at start, this time on every
					// ACTION_REACHABILITY_CHANGED broadcast.
					DaycareUtilities.routeActivity(MainActivity.this);
				}
			};

	/**
	 * Receiver of messages to redraw the drawer icons.
	 */
	private BroadcastReceiver drawerRedrawReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// drawerList is assigned only after the receivers are registered in onCreate,
					// so this check covers a broadcast that arrives before that assignment.
					if (drawerList!= null)
						drawerList.invalidateViews();
				}
			};

	/**
	 * Receiver of messages to redraw digest grid after video screen
	 */
	private BroadcastReceiver videoDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Skips fragment work once the activity is closing.
			if (isFinishing()) return;

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Only a FeedListFragment in the content frame receives the result; any other fragment
			// leaves the broadcast unhandled.
			if (fragment != null && fragment instanceof com.zenvatra.daycarechannelbase.FeedListFragment) {
				((com.zenvatra.daycarechannelbase.FeedListFragment)fragment).onVideoDownloadResult(intent);
			}
		}
	};

	// true while the media list is shown, false while the feeds list is shown
	private boolean feedsLoaded = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Register device for push notifications.
		new PushRegistrar(this);

		// Everything the other lifecycle methods use (drawer, toggle, adapter, receivers) is set
		// up only in the else branch.
		if (TextUtils.isEmpty(PreferencesManager.getInstance().getDeviceId())) {
			//no device id stored; close the activity
			finish();
		} else {
			// Registered with LocalBroadcastManager, so only in-process broadcasts with these
			// exact action strings arrive; onDestroy unregisters all three.
			LocalBroadcastManager.getInstance(this).registerReceiver(reachabilityReceiver, new IntentFilter("ACTION_REACHABILITY_CHANGED"));
			LocalBroadcastManager.getInstance(this).registerReceiver(drawerRedrawReceiver, new IntentFilter("ACTION_DRAWER_REDRAW"));
			LocalBroadcastManager.getInstance(this).registerReceiver(videoDoneReceiver, new IntentFilter("ACTION_VIDEO_DONE"));

			DaycareUtilities.routeActivity(this);
			ReachabilityManager.checkConnectivity(MainActivity.this);

			// The chained assignment starts both titles as the stored name.
			title = drawerTitle = PreferencesManager.getInstance().getName();
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerList = (ListView) findViewById(R.id.left_drawer);

			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			drawerAdapter = new NavigationMenuAdapter();
			drawerList.setAdapter(drawerAdapter);
			// Clicks go through DrawerItemClickListener, which defers the section change until the
			// drawer has closed.
			drawerList.setOnItemClickListener(new com.zenvatra.daycarechannelbase.MainActivity.DrawerItemClickListener());

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// Replaces the up arrow with the drawer icon, so the home button acts as the drawer
			// toggle.
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
			Toolbar toolbar = new Toolbar(this);
			drawerToggle = new ActionBarDrawerToggle(
					this,                  /* host Activity */
					drawerLayout, /* DrawerLayout object */
					toolbar,
					R.string.drawer_open,  /* "open drawer" description for accessibility */
					R.string.drawer_close  /* "close drawer" description for accessibility */
			) {
				@Override
				public void onDrawerClosed(View view) {
					MainActivity.this.getSupportActionBar().setTitle(title);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Rebuilds the options menu so it can follow the drawer state; the version
						// check limits the call to API levels that have invalidateOptionsMenu.
						MainActivity.this.invalidateOptionsMenu();
					}
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					MainActivity.this.getSupportActionBar().setTitle(drawerTitle);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						MainActivity.this.invalidateOptionsMenu();
					}
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// The open callback fires early, on the first slide event below 0.7 while not
					// yet marked open. For example, a drag reporting 0.1, 0.4, 0.9 calls
					// onDrawerOpened once, at 0.1. Closing back to exactly 0 takes the second
					// branch.
					if (slideOffset < 0.7f && !drawerOpened) {
						onDrawerOpened(drawerView);
						drawerOpened = true;
					} else if (slideOffset == 0 && drawerOpened) {
						onDrawerClosed(drawerView);
						drawerOpened = false;
						// open the section picked while the drawer was open
						if (pendingMenuPosition >=0)
							openSection(pendingMenuPosition, false);
						// Reset even when nothing was pending, so a later close without a click
						// opens nothing.
						pendingMenuPosition = -1;
					}
					// The superclass call keeps the toggle's own handling of the slide offset.
					super.onDrawerSlide(drawerView, slideOffset);
				}
			};

			// Routes every drawer event to the toggle, including the overridden callbacks above.
			drawerLayout.setDrawerListener(drawerToggle);

			//load the company logo
			if(!PreferencesManager.getInstance().getLogo().equalsIgnoreCase("")){
				// Starts loading the logo from the stored URL, with this activity registered as
				// the task's listener.
				fetchData(PreferencesManager.getInstance().getLogo());
			}

			//handle the activity routing
			if (savedInstanceState == null) {
				int menuId = getIntent().getIntExtra("EXTRA_MENU", -1);
				boolean reloadData = getIntent().getBooleanExtra("EXTRA_REFRESH", false);
				int position = drawerAdapter.getPositionForId(menuId);
				// Any position below zero falls back to the first drawer item, with a reload.
				if (-1<position) {
					openSection(position, reloadData);
				} else {
					openSection(0, true);
				}
				Serializable serializable =  getIntent().getSerializableExtra("EXTRA_ACTIVITY_CLASS");
				if (serializable != null) {
					// An activity class passed in the intent is started on top, after the section
					// has been chosen.
					Class activityClass = (Class) serializable;
					Intent newIntent = new Intent(MainActivity.this, activityClass);
					startActivity(newIntent);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The application keeps a reference to this activity only between onResume and onPause.
		DaycareApplication.getInstance().setMainActivity(this);
		// Brings the current fragment's beacon icon in line with the region state each time the
		// screen returns.
		notifyFragment(DaycareApplication.getInstance().isAnyRegionActive());
		PushRegistrar.getInstance().registerIfNeeded(this);
	}

	@Override
	public void onPause() {
		DaycareApplication.getInstance().setMainActivity(null);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		int itemId = item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	// The click listener for ListView in the navigation drawer; the section is opened once the drawer has closed
	class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		private DrawerItemClickListener() {}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The section opens later, in onDrawerSlide, once closeDrawer has brought the offset
			// to 0.
			pendingMenuPosition = position;
			drawerLayout.closeDrawer(drawerList);
		}
	}

	@Override
	public void showItem(int position, boolean forceUpdate, int pickupId, boolean fromPush) {
		// Despite its name, the first argument is a menu id, converted here to a list position
		// before delegating.
		showSection(drawerAdapter.getPositionForId(position), forceUpdate, pickupId, fromPush, null);
	}

	/**
	 * Takes a list position directly, unlike showItem and openSectionWithArgs, and passes pickupId
	 * -1 with fromPush false.
	 */
	public void openSection(int position, boolean reloadData) {
		showSection(position, reloadData, -1, false, null);
	}

	public void openSectionWithArgs(int position, boolean fromPush, Bundle args) {
		showSection(drawerAdapter.getPositionForId(position), false, -1, fromPush, args);
	}

	/**
	 * position is a list position. The content is replaced when the frame is empty, a reload is
	 * requested or forced by unread data, or a different fragment type is shown. Otherwise the
	 * current fragment stays and only the drawer selection and closing take effect.
	 */
	public void showSection(int position, boolean reloadData, int pickupId, boolean fromPush, Bundle args) {
		// Highlight the selected item and close the drawer
		drawerList.setItemChecked(position, true);
		// Unread data forces a new fragment even when the same section is already showing.
		if (drawerAdapter.hasUnreadData(position))
			reloadData = true;

		android.support.v4.app.FragmentManager fManager = getSupportFragmentManager();
		if (!fromPush) {
			// For non-push navigation the whole back stack is cleared first, so back does not
			// return to earlier sections. A push request keeps the stack.
			fManager.popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		if (args == null) {
			// When the caller supplies a Bundle, that same Bundle receives the extras added below.
			args = new Bundle();
		}

		int menuId = drawerAdapter.getMenuId(position);
		// A menu id with no case leaves the content as it is; the drawer is still closed at the
		// end.
		switch (menuId) {
			case 1:
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.AgendaFragment)) {

					Fragment newFragment = new com.zenvatra.daycarechannelbase.AgendaFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					newFragment.setArguments(args);
					try {
						// The extra addToBackStack(tag) call is made only when the request comes from a push
						// and a fragment is already shown.
						if (fragment != null && fromPush)
							fManager.beginTransaction().replace(R.id.content_frame, newFragment, "agenda").addToBackStack("agenda").commit();
						else
							fManager.beginTransaction().replace(R.id.content_frame, newFragment, "agenda").commit();
					} catch (Exception e) {
						// a failed transaction is ignored
					}
				}
				break;

			case 6:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.ActivitiesFragment)) {

					Fragment newFragment = new com.zenvatra.daycarechannelbase.ActivitiesFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					// Passes pickupId through as EXTRA_ACTION_ID; the same extra is set for menu
					// ids 9, 11 and 2. openSection and openSectionWithArgs always pass -1.
					args.putInt("EXTRA_ACTION_ID",pickupId);
					newFragment.setArguments(args);
					// When a fragment is already shown and the request comes from a push, it goes
					// onto the back stack, so back returns to the previous section.
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "activities").addToBackStack("activities").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "activities").commit();
				}
				break;
			case 7:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.NutritionFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.NutritionFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "nutrition").addToBackStack("nutrition").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "nutrition").commit();
				}
				break;
			case 9:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.PickupsFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.PickupsFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					args.putInt("EXTRA_ACTION_ID",pickupId);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "pickups").addToBackStack("pickups").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "pickups").commit();
				}
				break;
			case 4:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				// Ids 4 and 0 both use FeedListFragment, so instanceof cannot tell them apart and
				// feedsLoaded decides. With the feeds list shown (false), choosing media replaces
				// it and sets true; choosing media again keeps it.
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.FeedListFragment) || !feedsLoaded) {
					feedsLoaded = true;
					Fragment newFragment = new com.zenvatra.daycarechannelbase.FeedListFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					args.putBoolean("EXTRA_IS_MEDIA", true);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "media").addToBackStack("media").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "media").commit();
				}
				break;
			case 0:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				// Mirror of case 4: the feeds list replaces a FeedListFragment currently showing
				// media (feedsLoaded true) and then sets the flag to false.
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.FeedListFragment) || feedsLoaded) {
					feedsLoaded = false;
					Fragment newFragment = new com.zenvatra.daycarechannelbase.FeedListFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					args.putBoolean("EXTRA_IS_MEDIA", false);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "feeds").addToBackStack("feeds").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "feeds").commit();
				}
				break;
			case 3:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.MessagesFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.MessagesFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "messages").addToBackStack("messages").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "messages").commit();
				}
				break;
			case 8:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.RegulationsFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.RegulationsFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "regulation").addToBackStack("regulation").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "regulation").commit();
				}
				break;
			case 12:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.SchedulesFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.SchedulesFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "schedules").addToBackStack("schedules").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "schedules").commit();
				}
				break;
			case 10:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.SettingsFragment)) {
					// Settings gets no EXTRA_REFRESH, although reloadData still forces a fresh
					// instance.
					Fragment newFragment = new com.zenvatra.daycarechannelbase.SettingsFragment();
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "settings").addToBackStack("settings").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "settings").commit();
				}
				break;
			case 5:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.AttendanceFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.AttendanceFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "attendance").addToBackStack("attendance").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "attendance").commit();
				}
				break;
			case 11:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.InvoicesFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.InvoicesFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					args.putInt("EXTRA_ACTION_ID",pickupId);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "accountingInvoices").addToBackStack("accountingInvoices").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "accountingInvoices").commit();
				}
				break;
			case 2:
				fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment == null || reloadData || !(fragment instanceof com.zenvatra.daycarechannelbase.RequestsFragment)) {
					Fragment newFragment = new com.zenvatra.daycarechannelbase.RequestsFragment();
					args.putBoolean("EXTRA_REFRESH",reloadData);
					args.putInt("EXTRA_ACTION_ID",pickupId);
					newFragment.setArguments(args);
					if (fragment != null && fromPush)
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "requests").addToBackStack("requests").commit();
					else
						fManager.beginTransaction().replace(R.id.content_frame, newFragment, "requests").commit();
				}
				break;
		}
		// The drawer is closed on every path through this method, including when the content is
		// unchanged.
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Marks the drawer item for the given menu id as checked.
	 * @param position menu id of the item
	 */
	@Override
	public void selectNavigationItem(int position) {
		// Like showItem, this takes a menu id and converts it; only the checked row changes, not
		// the content.
		int listPosition = drawerAdapter.getPositionForId(position);
		drawerList.setItemChecked(listPosition, true);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so onDrawerClosed can put this title back after the drawer has shown drawerTitle.
		this.title = title;
		getSupportActionBar().setTitle(title);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Unregisters the three receivers registered in onCreate.
		super.onDestroy();
		// Unregistering the BroadcastReceiver to stop listening for online / offline changes
		LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(reachabilityReceiver);
		//drawer logo refresh
		LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(drawerRedrawReceiver);
		//video receiver
		LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(videoDoneReceiver);

	}

	/**
	 * Creates a DrawableLoadTask for the URL with this activity as its listener and executes it.
	 */
	private void fetchData(String urlString) {
		com.zenvatra.daycarechannelbase.DrawableLoadTask task =
				new com.zenvatra.daycarechannelbase.DrawableLoadTask(urlString);
		task.setListener(this);
		task.execute();
	}

	@Override
	public void setHomeIndicator(Drawable d) {
		// Turns on the home icon area and shows the supplied drawable there.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(d);
	}

	@Override
	public void onBackPressed() {
		//if not showing AppRater dialog and not in process of closing anyway, call super
		if (!com.zenvatra.daycarechannelbase.AppRater.shouldShowRateDialog(this) && !isFinishing()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Safe to call from any thread: the work is posted to the UI thread, and nothing is posted
	 * once the activity is finishing.
	 */
	public void notifyFragment(final boolean swipedIn) {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The fragment is looked up when the runnable runs, not when it was posted;
					// only a BaseScreenFragment gets the icon update.
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
					if (fragment != null && fragment instanceof BaseScreenFragment) {
						((BaseScreenFragment) fragment).updateBeaconIcon(swipedIn);
					}
				}
			});
		}
	}

}
