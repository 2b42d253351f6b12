/*
 * Lists messages from the local database and syncs them again through background services.
 * onActivityCreated looks up the views, checks the received tab, marks text messages read and
 * fills the list, and it starts a sync when the arguments ask for one. onResume also starts a
 * parent-message sync on every resume. Each sync creates a new ServiceResultReceiver that sends
 * the service's result code back to onReceiveResult. That method stops the spinner and then
 * reloads the list, reports a problem, or starts another sync. The view fields are set in
 * onActivityCreated, so the sync and load paths depend on it having run first.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.ParentMessageEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.daycarechannelbase.messages.AddMessageActivity;
import com.zenvatra.daycarechannelbase.service.MessagesService;
import com.zenvatra.daycarechannelbase.service.ParentMessagesService;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows received text messages or sent parent messages in one ListView, switched by two radio
 * buttons. Pull-to-refresh starts a sync service for the selected tab, and its result comes back
 * through onReceiveResult.
 */
public class MessagesFragment extends BaseScreenFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MessageActionListener,
        ServiceResultReceiver.ResultListener {
    private static final String TAG = "kq";
    private ListView messagesList;
    private ActivityNavigator host;
    private RadioButton receivedButton;
    private RadioButton sentButton;
    private SwipeRefreshLayout swipeRefresh;

    private ServiceResultReceiver receiver;

    /**
     * Set from the "EXTRA_REFRESH" argument; when true, onActivityCreated shows the spinner and
     * syncs the checked tab at once.
     */
    private boolean refreshOnStart = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu is not called and the add action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments, or getArguments() is null and this throws.
        // A missing key gives false.
        refreshOnStart = getArguments().getBoolean("EXTRA_REFRESH");
        return inflater.inflate(R.layout.text_messages_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get the reference of views.
        messagesList = (ListView) getActivity().findViewById(R.id.messages_list);
        // Views are found through the activity rather than the fragment's own view, so these ids
        // must resolve in the activity's window.
        swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        receivedButton = (RadioButton) getActivity().findViewById(R.id.received);
        sentButton = (RadioButton) getActivity().findViewById(R.id.sent);
        receivedButton.setOnClickListener(this);
        sentButton.setOnClickListener(this);
        // populate messages from local db.
        receivedButton.setChecked(true);

        // setting all text messages to be read.
        DAOManager.setMessagesRead();
        // Runs after setChecked(true), so the received branch is taken and text messages load.
        // setChecked does not fire onClick, so nothing else loads them.
        refreshList();
        if (refreshOnStart) {
            // The spinner is shown by hand here because it appears by itself only for a user pull.
            swipeRefresh.setRefreshing(true);
            requestSync();
        }
    }

    @Override
    public void onRefresh() {
        requestSync();
    }

    /**
     * If neither button is checked, nothing loads and the current adapter stays.
     */
    private void refreshList() {
        if (receivedButton.isChecked()) {
            loadTextMessages();
        } else if (sentButton.isChecked()) {
            loadParentMessages();
        }
    }

    private void loadTextMessages() {
        List<TextMessageEntity> messages;
        try {
            messages = DAOManager.getTextMessages();
        } catch (Exception ex) {
            Log.e(TAG, "error loading messages from db", ex);
            // A database failure shows the empty image instead of failing the screen.
            messages = new ArrayList<>();
        }
        DaycareUtilities.setEmptyImageVisible(getActivity(), messages.size() == 0);
        // A new adapter is set on each load because the adapter keeps no DataSetObserver, so the
        // list cannot be told about changes.
        TextMessageAdapter adapter = new TextMessageAdapter(messages, getActivity(), this);
        messagesList.setAdapter(adapter);
    }

    private void loadParentMessages() {
        List<ParentMessageEntity> messages;
        try {
            messages = DAOManager.getParentMessages();
        } catch (Exception ex) {
            Log.e(TAG, "error loading parent messages from db", ex);
            messages = new ArrayList<>();
        }
        DaycareUtilities.setEmptyImageVisible(getActivity(), messages.size() == 0);
        ParentMessageAdapter adapter = new ParentMessageAdapter(messages, getActivity(), this);
        messagesList.setAdapter(adapter);

    }

    private void requestSync() {
        // The checked tab picks the service: received uses MessagesService, and anything else uses
        // ParentMessagesService.
        startSyncService(receivedButton.isChecked());
    }

    private void startSyncService(boolean isTextMessage) {
        Class service = isTextMessage ? MessagesService.class : ParentMessagesService.class;

        // When unreachable, no service starts, onReceiveResult is not called for this request and
        // the spinner stops here.
        if (ReachabilityManager.isReachable()) {
            // The field always holds the receiver of the latest request. The Handler is created on
            // the calling thread, which is where results are delivered.
            receiver = new ServiceResultReceiver(new Handler());
            receiver.setListener(this);
            Intent intent = new Intent(getActivity(), service);
            // The receiver travels in the intent so the service can send its result code back.
            intent.putExtra("EXTRA_RECEIVER", receiver);
            getActivity().startService(intent);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The spinner stops before the lifecycle check, so it stops even when the result is
        // otherwise ignored.
        swipeRefresh.setRefreshing(false);

        // A result that arrives after the fragment is detached or while the activity is finishing
        // is ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A code of 0 shows the problem message, 3 starts one more sync of the checked tab, and
        // any other value reloads the list from the database.
        if (resultCode == 0) {
            MessageHelper.getInstance().showProblemsMessage(getActivity());
        } else if (resultCode == 3) {
            requestSync();
        } else {
            refreshList();
        }
    }

    /**
     * A fresh receiver lets results from the details screen reach onReceiveResult.
     */
    @Override
    public void sendReply(String title, int[] ids) {
        receiver = new ServiceResultReceiver(new Handler());
        receiver.setListener(this);
        DaycareUtilities.openTextMessageDetails(getActivity(), receiver, title, ids);

    }

    @Override
    public void onResume() {
        super.onResume();
        host = (ActivityNavigator) getActivity();
        // The host activity must implement ActivityNavigator or this cast throws; item 3 marks
        // this screen as selected.
        host.selectNavigationItem(3);
        getActivity().setTitle(R.string.menu_messages);
        // The parent-message service is requested on each resume, whatever tab is checked. A
        // success code then reloads the checked tab.
        startSyncService(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.received:
                boolean checked = ((RadioButton) v).isChecked();
                // Only the button that is now checked loads its list, so a click on the already
                // checked button reloads the same list.
                if (checked) {
                    loadTextMessages();
                }
                break;
            case R.id.sent:
                checked = ((RadioButton) v).isChecked();
                if (checked) {
                    loadParentMessages();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the action_add item that onOptionsItemSelected handles by opening
        // AddMessageActivity.
        inflater.inflate(R.menu.add_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            Intent i = new Intent(getActivity(), AddMessageActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
