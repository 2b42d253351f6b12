/*
 * Shows pending and completed requests in one ListView, with two radio buttons choosing the list.
 * A swipe, or the EXTRA_REFRESH argument at creation, starts RequestsService through a
 * ServiceResultReceiver. A successful result reloads both lists from DAOManager, as every onResume
 * also does. restoreSelection then decides which list is shown. The EXTRA_ACTION_ID argument names
 * one request to jump to; it is honoured once and then cleared.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.app.Activity;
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

import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.daycarechannelbase.service.RequestsService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.util.List;

public class RequestsFragment extends BaseScreenFragment  implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ServiceResultReceiver.ResultListener {
	
	private static final String TAG = RequestsFragment.class.getSimpleName();

	private ListView listView;
	private SwipeRefreshLayout swipeContainer;
	private ActivityNavigator navigationHost;
	private ServiceResultReceiver serviceReceiver;
	private RadioButton pendingButton, completedButton;
	private List<RequestEntity> requests, completedRequests;
	/**
	 * Holds the requestId to jump to. Any value of 0 or less means none, and it becomes -1 after
	 * the first restoreSelection.
	 */
	private int actionId;
	private boolean shouldRefresh;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments must be non-null here. A missing EXTRA_REFRESH reads as false, and a
		// missing EXTRA_ACTION_ID reads as -1.
		shouldRefresh = getArguments().getBoolean("EXTRA_REFRESH");
		actionId = getArguments().getInt("EXTRA_ACTION_ID", -1);
        return inflater.inflate(R.layout.request_view, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		listView = (ListView) getActivity().findViewById(R.id.list);
		swipeContainer = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(this);
		
		pendingButton = (RadioButton) getActivity().findViewById(R.id.pending);
		completedButton = (RadioButton) getActivity().findViewById(R.id.completed);
		
		pendingButton.setOnClickListener(this);
		completedButton.setOnClickListener(this);
    	DAOManager.setRequestsRead();
		if (shouldRefresh) {
			// The spinner is turned on by hand because calling fetchRequests directly does not go
			// through onRefresh.
			swipeContainer.setRefreshing(true);
			fetchRequests();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The host activity must implement ActivityNavigator or this cast throws
		// ClassCastException.
		navigationHost = (ActivityNavigator) getActivity();
		navigationHost.selectNavigationItem(2);
		getActivity().setTitle(R.string.menu_requests);
		
		// Reading from the database on every resume picks up changes saved while other screens,
		// such as the reminder or details screens, were in front.
		loadRequests();
	}

	/**
	 * RequestsService is started only when ReachabilityManager reports the network reachable.
	 * Otherwise nothing is sent, no result arrives and the spinner stops.
	 */
	public void fetchRequests(){
		if(ReachabilityManager.isReachable()) {
			// A new receiver is made for each fetch. Its Handler is bound to the calling thread's
			// looper, so onReceiveResult runs there.
			serviceReceiver = new ServiceResultReceiver(new Handler());
			serviceReceiver.setListener(this);
	        Intent intent = new Intent(getActivity(), RequestsService.class);
	        intent.putExtra("EXTRA_RECEIVER", serviceReceiver);
	        getActivity().startService(intent);
		} else {
			swipeContainer.setRefreshing(false);
		}
	}
	
	@Override
	public void onRefresh() {
		fetchRequests();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The spinner is stopped before the activity check, so it also stops when the result
		// arrives after the activity is gone.
		swipeContainer.setRefreshing(false);
		
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
    	// RESULT_CANCELED shows the problem message and keeps the current lists. Any other code
    	// reloads them from the database.
    	if (resultCode == Activity.RESULT_CANCELED) {
    		MessageHelper.getInstance().showProblemsMessage(getActivity());
    	} else {
    		loadRequests();
    	}
	}
	
	private void loadRequests() {
		// If a query throws, the error is only logged and restoreSelection is skipped. The fields
		// keep whatever they held before, which on a first load may be null.
		try {
    		requests = DAOManager.getRequests(false);
    		completedRequests = DAOManager.getRequests(true);
    		restoreSelection();
    	} catch (Exception e) {
    		Log.e(TAG, "error loading requests from db", e);
    	}
	}
	
	// looks for the requested item in the pending list first, then in the completed one
	private void selectInitialRequest() {
		if (actionId <= 0) {
			return;
		}
		
		// position counts the entries before the match, which gives the row index in the adapter
		// about to be set. For example, if actionId matches the third pending request, position is
		// 2.
		int position = 0;
		boolean found = false;
		
		for (RequestEntity entity : requests) {
			if (entity.requestId == actionId) {
				pendingButton.setChecked(true);
				showPendingList();
				found = true;
				break;
			}
			position++;
		}
		
		if (!found) {
			// This is reset because the pending loop ran over every entry without a match.
			position = 0;
			
			for (RequestEntity entity : completedRequests) {
				if (entity.requestId == actionId) {
					completedButton.setChecked(true);
					showCompletedList();
					found = true;
					break;
				}
				position++;
			}
		}
		
		if (found) {
			scrollToPosition(position);
		} else {
			// When neither list has the request, the view falls back to whichever tab is checked.
			showCurrentList();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void scrollToPosition(int position) {
		final int pos = position;
		
		// The scroll is posted to the list's queue and runs 500 ms later, after the adapter that
		// showPendingList or showCompletedList just set.
		listView.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	// smoothScrollToPositionFromTop exists from API 11. Older versions jump with
		    	// setSelection instead.
		    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    		listView.smoothScrollToPositionFromTop(pos, 0);
		    	} else {
		    		listView.setSelection(pos);
		    	}
		    }
		}, 500);
	}
	
	private void restoreSelection() {
		if (actionId > 0) {
			selectInitialRequest();
			// Clearing this means later reloads from resume or refresh leave the user's tab alone
			// instead of jumping again.
			actionId = -1;
		} else {
			showCurrentList();
		}
	}
	
	private void showCurrentList() {
		// If neither button is checked, nothing is done and the list keeps its current adapter.
		if (pendingButton.isChecked()) {
			showPendingList();
		} else if (completedButton.isChecked()) {
			showCompletedList();
		}
	}
	
	@Override
	public void onClick(View view) {
		
		// Only the two radio buttons register this listener. A click that leaves a button
		// unchecked changes nothing.
		if (view instanceof RadioButton) {
			boolean isChecked = ((RadioButton) view).isChecked();
			int id = view.getId();
			
			if (id == R.id.completed) {
				if (isChecked) {
					showCompletedList();
				}
			} else if (id == R.id.pending && isChecked) {
				showPendingList();
			}
		}
		
	}
	
	private void showPendingList() {
		// A new adapter is created each time because RequestsAdapter ignores data set observers.
		// The empty placeholder image shows only when the list has no entries.
		DaycareUtilities.setEmptyImageVisible(getActivity(), requests.size() == 0);
		listView.setAdapter(new RequestsAdapter(requests, getActivity()));
	}

	private void showCompletedList() {
		DaycareUtilities.setEmptyImageVisible(getActivity(), completedRequests.size() == 0);
		listView.setAdapter(new RequestsAdapter(completedRequests, getActivity()));
	}

}
