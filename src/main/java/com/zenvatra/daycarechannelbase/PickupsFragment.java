/*
 * Lists pick-up and drop-off records read from the local database. A swipe, or the EXTRA_REFRESH
 * argument, starts PickupsService. When its receiver reports success, the list is reloaded from
 * the database, not from the result bundle. The list is also reloaded on every resume. An optional
 * EXTRA_ACTION_ID names one record to scroll to on the first load, after which it is cleared.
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

import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.PickUpEntity;
import com.zenvatra.daycarechannelbase.service.PickupsService;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.util.List;

public class PickupsFragment extends BaseScreenFragment
        implements SwipeRefreshLayout.OnRefreshListener, ServiceResultReceiver.ResultListener {

    private static final String TAG = "ky";

    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;

    private ServiceResultReceiver receiver;
    private List<PickUpEntity> pickUps;
    private ActivityNavigator host;
    private boolean refreshOnStart;
    private int focusActionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();

        refreshOnStart = args.getBoolean("EXTRA_REFRESH");
        // Defaults to -1 when absent; only a positive id is treated as a record to focus.
        focusActionId = args.getInt("EXTRA_ACTION_ID", -1);

        View v =
                inflater.inflate(R.layout.pickups_view, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getActivity().findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        // Marks pick-ups read through DAOManager as soon as the screen is set up, before any
        // refresh.
        DAOManager.setPickupsRead();

        // SwipeRefreshLayout shows its spinner by itself only for a user swipe, so a refresh
        // started from the argument turns it on here.
        if(refreshOnStart) {
            swipeRefresh.setRefreshing(true);
            requestPickups();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        host = (ActivityNavigator) getActivity();
        host.selectNavigationItem(9);
        getActivity().setTitle(R.string.menu_pickups);

        // Runs after onActivityCreated has found the list, so the screen is rebuilt from the
        // database on every return to it.
        loadPickUpsFromDb();
    }

    public void requestPickups() {

        // When not reachable, no service starts and no result callback follows, so the spinner
        // stops here.
        if (!ReachabilityManager.isReachable()) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        // A new receiver per request; its Handler delivers the result on the calling thread.
        receiver = new ServiceResultReceiver(new Handler());
        receiver.setListener(this);

        Intent serviceIntent = new Intent(getActivity(), PickupsService.class);
        serviceIntent.putExtra("EXTRA_RECEIVER", receiver);
        getActivity().startService(serviceIntent);
    }

    @Override
    public void onRefresh() {
        requestPickups();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Stopped before the activity check, so the spinner never stays on when the result arrives
        // after the activity has finished.
        swipeRefresh.setRefreshing(false);

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            // Show network problem message
            MessageHelper.getInstance().showProblemsMessage(getActivity());
            return;
        }

        // resultData is not read on success; the list is rebuilt from the database.
        loadPickUpsFromDb();
    }

    private void loadPickUpsFromDb() {
        try {
            pickUps = DAOManager.getAllPickUps();
            showPickUps();
        } catch (Exception e) {
            // On failure the list keeps its current adapter.
            Log.e(TAG, "error loading pick ups from db", e);
        }
    }

    /**
     * Searches for the record whose childTrackingId equals focusActionId, counting the records
     * before it; a match in the third record gives position 2. The adapter is set either way, and
     * the scroll happens only on a match.
     */
    private void scrollToFocusedPickUp() {
        if(focusActionId > 0) {
            int position = 0;
            boolean found = false;

            for (PickUpEntity pickUp : pickUps) {
                if(pickUp.childTrackingId == focusActionId) {
                    updateAdapter();
                    found = true;
                    break;
                }

                position++;
            }

            if(found)
                scrollToPosition(position);
            else
                updateAdapter();
        }
    }

    @TargetApi(11)
    public void scrollToPosition(final int position) {
        // Delayed 500 ms so the list has laid out its new adapter before scrolling.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Smooth scrolling needs API 11; older versions jump straight to the row.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    listView.smoothScrollToPositionFromTop(position, 0);
                } else {
                    listView.setSelection(position);
                }
            }
        }, 500);
    }

    private void showPickUps() {
        if(focusActionId > 0) {
            scrollToFocusedPickUp();
            // Cleared after one use, so later reloads from resume or refresh do not scroll again.
            focusActionId = -1;
        } else {
            updateAdapter();
        }
    }

    private void updateAdapter() {
        // Shows the empty image when there are no records. A new adapter is set on every reload
        // because the adapter keeps no observers.
        DaycareUtilities.setEmptyImageVisible(getActivity(), pickUps.size() == 0);
        listView.setAdapter(new PickUpAdapter(pickUps, getActivity()));
    }
}
