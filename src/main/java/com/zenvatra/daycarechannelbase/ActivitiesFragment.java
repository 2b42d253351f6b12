/*
 * Shows the children's activities in a list with two radio tabs, upcoming and previous, filled
 * from the local database through DAOManager. A pull-to-refresh, or the EXTRA_REFRESH argument,
 * starts ActivitiesService with a ServiceResultReceiver whose results come back to
 * onReceiveResult, which reloads the lists from the database and keeps the scroll position. The
 * fragment is handed to each list adapter as `this`, and its attendance and amount callbacks start
 * JoinActivityService or RateActivityService with the same kind of receiver, so their results also
 * reload the list. An EXTRA_ACTION_ID argument picks the tab holding that activity and scrolls to
 * it, but only on the first load.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zenvatra.daycarechannelbase.data.ActivityChildEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.ActivitiesService;
import com.zenvatra.daycarechannelbase.service.JoinActivityService;
import com.zenvatra.daycarechannelbase.service.RateActivityService;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.util.List;

/**
 * 
 * Display and populate a list of activities
 * 
 */
public class ActivitiesFragment extends BaseScreenFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		OnAttendanceChangedListener, OnAmountChangedListener, ServiceResultReceiver.ResultListener {

	private static final String logTag = RequestsFragment.class.getSimpleName();

	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Filled by loadActivities and read by the tab methods and selectPendingActivity; null until
	 * the first successful load.
	 */
	private List<ActivityChildEntity> historyActivities;
	private List<ActivityChildEntity> upcomingActivities;
	private ActivityNavigator activityHost;
	/**
	 * Read once from the arguments; when true, onActivityCreated fetches from the server as well
	 * as showing the stored data.
	 */
	private boolean refreshOnStart;
	/**
	 * A new receiver is made for each request, so this field only refers to the latest one, but
	 * every receiver reports to this fragment.
	 */
	private ServiceResultReceiver resultReceiver;
	private RadioButton upcomingButton;
	private RadioButton previousButton;
	/**
	 * Activity id to jump to, or -1 for none; any value of 0 or less is ignored, and it is reset
	 * to -1 once used.
	 */
	private int pendingActionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fragment must be created with an arguments bundle, because getArguments() is
		// dereferenced here without a check.
		refreshOnStart = getArguments().getBoolean("EXTRA_REFRESH");
		pendingActionId = getArguments().getInt("EXTRA_ACTION_ID", -1);

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.activity_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up through the host activity after the layout from onCreateView has
		// been attached, which is why this happens here and not in onCreateView.
		listView = (ListView) getActivity().findViewById(R.id.list);

		swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);

		upcomingButton = ((RadioButton) getActivity().findViewById(R.id.upcoming));
		previousButton = ((RadioButton) getActivity().findViewById(R.id.previous));
		// Both tab buttons send clicks to onClick, which switches the adapter.
		getActivity().findViewById(R.id.upcoming).setOnClickListener(this);
		getActivity().findViewById(R.id.previous).setOnClickListener(this);

		// mark the activities as read
		DAOManager.setActivitiesRead();

		// The spinner is shown before the request starts; fetchActivities hides it again when the
		// network is unreachable, and the loadActivities call below shows the stored data while
		// the request runs.
		if (refreshOnStart) {
			swipeRefresh.setRefreshing(true);
			fetchActivities();
		}

		loadActivities();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The host activity must implement ActivityNavigator, otherwise this cast throws
		// ClassCastException.
		activityHost = (ActivityNavigator) getActivity();
		// 6 is the activities menu id
		activityHost.selectNavigationItem(6);
		getActivity().setTitle(R.string.menu_activities);
	}

	/**
	 * Kick off retrieval of data from the api
	 */
	public void fetchActivities() {
		// When unreachable no service starts and no result will arrive, so the spinner has to be
		// stopped here.
		if (ReachabilityManager.isReachable()) {
			// new Handler() binds to the looper of the calling thread, here the main thread.
			resultReceiver = new ServiceResultReceiver(new Handler());
			resultReceiver.setListener(this);

			Intent intent = new Intent(getActivity(), ActivitiesService.class);
			intent.putExtra("EXTRA_RECEIVER", resultReceiver);
			getActivity().startService(intent);
		} else {
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		fetchActivities();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle data) {
		// The spinner is stopped first so that it also stops when the screen is gone and the rest
		// is skipped.
		swipeRefresh.setRefreshing(false);
		// A result can arrive after the fragment was detached or the activity began finishing;
		// then no UI work is done.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// A result code of 0 is treated as failure; any other code reloads the lists.
		if (resultCode == 0) {
			MessageHelper.getInstance().showProblemsMessage(getActivity());
		} else {
			// Setting a new adapter resets the scroll, so the first visible position and its pixel
			// offset are saved and restored, e.g. index 4 with top -30 brings item 4 back 30 px
			// above the list's top.
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			loadActivities();
			listView.setSelectionFromTop(index, top);
		}
	}

	/**
	 * Load and display the activities from the database
	 */
	private void loadActivities() {
		// Any database error is only logged, leaving the previous lists and adapter on screen.
		try {
			historyActivities = DAOManager.getHistoryChildActivities();
			upcomingActivities = DAOManager.getUpcomingChildActivities();
			showSelectedTab();
		} catch (Exception e) {
			Log.e(logTag, "error loading activities from db", e);
		}
	}

	private void showSelectedTab() {
		// The pending id is consumed on the first load, so later reloads show the tab the user
		// checked instead of jumping again.
		if (pendingActionId > 0) {
			selectPendingActivity();
			pendingActionId = -1;
		} else {
			showCheckedTab();
		}
	}

	private void showCheckedTab() {
		// If neither button is checked, the adapter is left unchanged.
		if (upcomingButton.isChecked()) {
			showUpcomingTab();
		} else if (previousButton.isChecked()) {
			showPreviousTab();
		}
	}

	private void showPreviousTab() {
		// A new adapter is built on each call, and the empty image is shown only when the list has
		// no entries.
		DaycareUtilities.setEmptyImageVisible(getActivity(), historyActivities.size() == 0);
		listView.setAdapter(new ActivityListAdapter(historyActivities, getActivity(), this));
	}

	private void showUpcomingTab() {
		DaycareUtilities.setEmptyImageVisible(getActivity(), upcomingActivities.size() == 0);
		listView.setAdapter(new UpcomingActivityAdapter(upcomingActivities, getActivity(), this));
	}

	@Override
	public void onClick(View v) {
		// A tab is only shown when the clicked button ends up checked.
		if (v instanceof RadioButton) {
			boolean checked = ((RadioButton) v).isChecked();
			switch (v.getId()) {
			case R.id.upcoming:
				if (checked)
					showUpcomingTab();
				break;
			case R.id.previous:
				if (checked)
					showPreviousTab();
					break;
			}
		}
	}

	@Override
	public void onAttendanceChanged(int activityId, int childId,
			int activityChildId, boolean isAttending) {
		// The result of the join or leave request goes to onReceiveResult, which reloads the list
		// or shows the problem message on code 0.
		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);

		Intent intent = new Intent(getActivity(), JoinActivityService.class);
		intent.putExtra("EXTRA_RECEIVER", resultReceiver);
		intent.putExtra("EXTRA_ACTIVITY_ID", activityId);
		intent.putExtra("EXTRA_CHILD_ID", childId);
		intent.putExtra("EXTRA_IS_JOINING", isAttending);
		intent.putExtra("EXTRA_ACTIVITY_CHILD_ID", activityChildId);
		getActivity().startService(intent);
	}

	@Override
	public void onAmountChanged(int activityId, int childId,
			int activityChildId, float amount) {
		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);

		// Same flow as attendance, but the amount is sent as a float rating to
		// RateActivityService.
		Intent intent = new Intent(getActivity(), RateActivityService.class);
		intent.putExtra("EXTRA_RECEIVER", resultReceiver);
		intent.putExtra("EXTRA_ACTIVITY_ID", activityId);
		intent.putExtra("EXTRA_CHILD_ID", childId);
		intent.putExtra("EXTRA_RATING", amount);
		intent.putExtra("EXTRA_ACTIVITY_CHILD_ID", activityChildId);
		getActivity().startService(intent);

	}

	/**
	 * Upcoming activities are searched before history, and pos counts the index within the list
	 * that matched; for example, a match on the third upcoming entry gives pos 2 on the upcoming
	 * tab. If neither list holds the id, the checked tab is shown without scrolling.
	 */
	private void selectPendingActivity() {
		if (pendingActionId > 0) {
			boolean set = false;
			int pos = 0;
			for (ActivityChildEntity entity : upcomingActivities) {
				if (entity.activity.activityId == pendingActionId) {
					showUpcomingTab();
					// setChecked does not fire the click listener, so the tab is shown explicitly
					// just before.
					upcomingButton.setChecked(true);
					set = true;
					break;
				}
				pos++;
			}
			if (!set) {
				// The failed upcoming loop left pos at the list size, so it is restarted for the
				// history list.
				pos = 0;
				for (ActivityChildEntity entity : historyActivities) {
					if (entity.activity.activityId == pendingActionId) {
						showPreviousTab();
						previousButton.setChecked(true);
						set = true;
						break;
					}
					pos++;
				}
			}
			if (set) {
				scrollToPosition(pos);
			} else {
				showCheckedTab();
			}

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void scrollToPosition(final int position) {
		// The scroll runs 500 ms later, after the adapter just set has had time to lay out its
		// rows.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// smoothScrollToPositionFromTop needs API 11; older devices jump straight to the
				// row with setSelection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					listView.smoothScrollToPositionFromTop(position, 0);
				} else {
					listView.setSelection(position);
				}
			}
		}, 500);
	}
}
