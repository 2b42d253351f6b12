/*
 * Shows a merged, newest-first list of daycare feed entries built from the local database:
 * requests, activities, daily forms, text messages, pick-ups, invoices and media, or only media
 * when opened in media mode. Preference flags, read once in onCreateView, decide which kinds are
 * added. onActivityCreated binds a FeedAdapter to the shared feeds list, loads from the database,
 * and can start FeedsService, whose result reaches onReceiveResult and triggers another database
 * load. Media download and missing-file callbacks update both the database row and the in-memory
 * MediaEntity held in feeds, then redraw the list.
 */
package com.zenvatra.daycarechannelbase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.ActivityChildEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.DailyFormEntity;
import com.zenvatra.daycarechannelbase.data.MediaEntity;
import com.zenvatra.daycarechannelbase.data.PickUpEntity;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.daycarechannelbase.service.FeedsService;
import com.zenvatra.daycarechannelbase.service.GetVideoService;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.daycarechannelbase.service.RegistrationDetailsService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for pull-to-refresh, dialog results, media row actions and service
 * results, so every callback runs against this fragment's fields.
 */
public class FeedListFragment extends BaseScreenFragment
	implements SwipeRefreshLayout.OnRefreshListener, OnDialogResultListener,
			   MediaActionListener, ServiceResultReceiver.ResultListener {

	private static final String TAG = FeedListFragment.class
			.getSimpleName();

	/**
	 * Comes from the EXTRA_REFRESH argument; when true, onActivityCreated shows the spinner and
	 * starts a network refresh at once.
	 */
	private boolean 	refreshOnStart = false;
	private ListView 	feedList;
	private FeedAdapter feedAdapter;
	private List<FeedItem> feeds;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * When true, buildFeedList adds only media, onActivityCreated marks all media read, and
	 * onResume selects navigation item 4 instead of 0.
	 */
	private boolean 	mediaMode = false;
	/**
	 * These flags are snapshots taken in onCreateView, so a preference changed later only takes
	 * effect once the view is created again.
	 */
	private boolean 	showPickUps = false;
	private boolean 	showInvoices = false;
	private boolean 	showTextMessages = false;
	private boolean 	showRequests = false;
	private boolean 	showActivities = false;
	private boolean 	showDailyForms = false;
	private boolean 	showMedias = false;

	/**
	 * Replaced by each refreshFeeds or refreshRegistrationDetails call, and both point it at this
	 * fragment, so both services report into onReceiveResult.
	 */
	private 

	ServiceResultReceiver receiver;

	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be present; a missing boolean key reads as false.
		Bundle args = getArguments();
		refreshOnStart = args.getBoolean("EXTRA_REFRESH");
		mediaMode = args.getBoolean("EXTRA_IS_MEDIA");
		PreferencesManager preferences = PreferencesManager.getInstance();
		showPickUps = preferences.isPickupsEnabled();
		showInvoices = preferences.hasAccountingFramework();
		showTextMessages = preferences.isMessagesEnabled();
		showRequests = preferences.isRequestsEnabled();
		showActivities = preferences.isEventsEnabled();
		showDailyForms = preferences.isAgendaEnabled();
		showMedias = preferences.isMediaEnabled();
		return inflater.inflate(R.layout.fragment_list_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		// Views are looked up on the activity rather than on the inflated view, so these ids must
		// be in the activity's hierarchy once the fragment is attached.
		feedList = (ListView) getActivity().findViewById(R.id.list);
		swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(
				R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		// The adapter holds this same list object; showFeeds clears and refills it in place and
		// findMediaById scans it, so it must never be reassigned.
		feeds = new ArrayList<FeedItem>();
		feedAdapter = new FeedAdapter(feeds, getActivity(), FeedListFragment.this);
		feedList.setAdapter(feedAdapter);
		if (mediaMode) {
			DAOManager.setMediasRead();
		}
		// Posting defers the load until current main-thread work finishes; the database read
		// itself then runs in an AsyncTask.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public
			void run() {
				loadFeedsFromDb();
			}
		});
		if (refreshOnStart) {
			swipeRefresh.setRefreshing(true);
			refreshFeeds();
		}
		// Runs on every activity creation whether or not refreshOnStart is set; it sends a request
		// only when preferences ask for a forced profile update.
		refreshRegistrationDetails();
	}

	public
	void refreshFeeds() {
		// When offline, no request is sent and the spinner stops.
		if (ReachabilityManager.isReachable()) {
			// The Handler is created on the calling main thread, so the service's result is
			// delivered back on that thread.
			receiver = new ServiceResultReceiver(new Handler());
			receiver.setListener(FeedListFragment.this);
			Intent feedsIntent = new Intent(getActivity(), FeedsService.class);
			feedsIntent.putExtra("EXTRA_RECEIVER",
								 receiver);
			FeedsService.startFeedsWork(getActivity(), feedsIntent);
		} else {
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public
	void onRefresh() {
		// Pull-to-refresh: the layout already shows its spinner, and refreshFeeds or
		// onReceiveResult stops it.
		refreshFeeds();
	}

	@Override
	public
	void onReceiveResult(int resultCode, Bundle resultData) {
		// The spinner is stopped before the activity check, so it stops even when the result is
		// dropped; result codes other than 0, 8 and 1 only stop it.
		swipeRefresh.setRefreshing(false);
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (resultCode == 0) {
			MessageHelper.getInstance().showProblemsMessage(getActivity());
		} else if (resultCode == 8) {
			MessageHelper.getInstance().showAppDisabled(getActivity(),
														FeedListFragment.this);
		} else if (resultCode == 1) {
			// RegistrationDetailsService reports to this same method, so its codes take the same
			// branches, and code 1 also reloads the feed.
			loadFeedsFromDb();
		}
	}

	private
	void loadFeedsFromDb() {
		// buildFeedList runs on a background thread; onPostExecute runs on the main thread, which
		// is the only place feeds is modified.
		new AsyncTask<Void, List<FeedItem>, List<FeedItem>>() {
			@Override
			protected
			List<FeedItem> doInBackground(Void... params) {
				try {
					return buildFeedList();
				} catch (Exception e) {
					// show feeds anyway
					Log.e(TAG, "error loading feeds from db", e);
				}
				// Any failure yields an empty list, so the current feeds are cleared and the
				// empty-state image is shown.
				return new ArrayList<FeedItem>();
			}

			@Override
			protected
			void onPostExecute(List<FeedItem> list) {
				showFeeds(list);
			}

			protected
			void showFeeds(List<FeedItem> feedList) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The empty-state image is shown exactly when zero items were built.
				boolean visible = feedList.size() == 0;
				DaycareUtilities.setEmptyImageVisible(getActivity(), visible);
				feeds.clear();
				feeds.addAll(feedList);
				feedAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	private
	List<FeedItem> buildFeedList()
			throws SQLException {
		List<FeedItem> feedList = new ArrayList<FeedItem>();
		List<RequestEntity> requests;
		List<ActivityChildEntity> activities;
		List<DailyFormEntity> forms;
		List<TextMessageEntity> messages;
		List<PickUpEntity> pickUps;
		List<AccountingInvoiceEntity> accountingInvoices;
		// Media rows are always read, in both modes, but are added only when showMedias is set.
		List<MediaEntity> medias = DAOManager.getMedias();
		FeedItem feedItem;

		// Every kind is read from the database here even when its flag is off; the flag only
		// decides whether its rows are added.
		if (!mediaMode) {
			requests = DAOManager.getAllRequests();
			activities = DAOManager.getAllChildActivities();
			forms = DAOManager.getDailyForms();
			messages = DAOManager.getTextMessages();
			pickUps = DAOManager.getAllPickUps();
			accountingInvoices = DAOManager.getAllInvoices();

			if (showRequests) {
				for (RequestEntity request : requests) {
					feedItem = new FeedItem();
					feedItem.type = FeedType.RequestFeed;
					// Each kind sorts by its own date: requests by due date, activities by
					// activity date, forms by form date, messages by message date, pick-ups by
					// date, invoices by invoice date, media by media date.
					feedItem.date = request.dueDate;
					feedItem.data = request;
					feedList.add(feedItem);
				}
			}

			if (showActivities) {
				for (ActivityChildEntity activity : activities) {
					feedItem = new FeedItem();
					feedItem.type = FeedType.ActivityFeed;
					feedItem.date = activity.activity.activityDate;
					feedItem.data = activity;
					feedList.add(feedItem);
				}
			}

			if (showDailyForms) {
				for (DailyFormEntity form : forms) {
					feedItem = new FeedItem();
					feedItem.type = FeedType.DailyFormFeed;
					feedItem.date = form.date;
					feedItem.data = form;
					feedList.add(feedItem);
				}
			}

			if (showTextMessages) {
				for (TextMessageEntity message : messages) {
					feedItem = new FeedItem();
					feedItem.type = FeedType.TextMessageFeed;
					feedItem.date = message.messageDate;
					feedItem.data = message;
					feedList.add(feedItem);
				}
			}

			if (showPickUps) {
				for (PickUpEntity pickUp : pickUps) {
					feedItem = new FeedItem();
					feedItem.type = FeedType.PickUpFeed;
					feedItem.date = pickUp.date;
					feedItem.data = pickUp;
					feedList.add(feedItem);
				}
			}
			if (showInvoices) {
				for (AccountingInvoiceEntity accountingInvoice : accountingInvoices) {
					feedItem = new FeedItem();
					feedItem.type = FeedType.InvoiceFeed;
					feedItem.date = accountingInvoice.invoiceDate;
					feedItem.data = accountingInvoice;
					feedList.add(feedItem);
				}
			}
		}

		if (showMedias) {
			for (MediaEntity media : medias) {
				feedItem = new FeedItem();
				feedItem.type = FeedType.MediaFeed;
				feedItem.date = media.mediaDate;
				feedItem.data = media;
				feedList.add(feedItem);
			}
		}

		// newest first
		Collections.sort(feedList, new Comparator<FeedItem>() {
			@Override
			public
			int compare(FeedItem feedItem, FeedItem feedItem2) {
				// Equal dates return 0, and Collections.sort is stable, so same-date entries keep
				// insertion order: requests, activities, forms, messages, pick-ups, invoices, then
				// media. Items without a date, such as a request with no due date, go last.
				if (feedItem.date == null || feedItem2.date == null) {
					// With one null date: a null, b set gives 1 - 0 = 1, so a sorts after b; both
					// null gives 0 and keeps their order.
					return (feedItem.date == null ? 1 : 0) - (feedItem2.date == null ? 1 : 0);
				} else if (feedItem.date.after(feedItem2.date)) {
					// A later date returns -1 and sorts first, e.g. an item dated the 10th comes
					// before one dated the 9th.
					return -1;
				} else if (feedItem.date.before(feedItem2.date)) {
					return 1;
				}
				return 0;
			}
		});
		return feedList;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The host activity must implement ActivityNavigator, or this cast throws.
		host = (ActivityNavigator) getActivity();
		if (!mediaMode) {
			host.selectNavigationItem(0);
			getActivity().setTitle(PreferencesManager.getInstance().getName());
		} else {
			host.selectNavigationItem(4);
			getActivity().setTitle(R.string.menu_media);
		}
	}

	private ActivityNavigator host;

	@Override
	public
	void onDialogResult(String action, HashMap<String, String> data,
			DialogInterface dialog) {
		// Only "action_reset" is handled: it wipes preferences, stored data and cached files,
		// closes this activity and opens registration; other actions are ignored.
		if (action.equals("action_reset")) {
			PreferencesManager.getInstance().clearAll();
			DaycareApplication.getDataManager().clearData();
			FileCache.clearFiles();
			getActivity().finish();
			Intent activity = new Intent(getActivity(), RegistrationActivity.class);
			getActivity().startActivity(activity);
		}
	}

	private
	void refreshRegistrationDetails() {
		PreferencesManager preferences = PreferencesManager.getInstance();
		if (preferences.isForceUpdateProfile()) {
			receiver = new ServiceResultReceiver(new Handler());
			receiver.setListener(this);
			Intent regDetailsIntent = new Intent(getActivity(),
					RegistrationDetailsService.class);
			regDetailsIntent.putExtra(
					"EXTRA_RECEIVER", receiver);
			regDetailsIntent.putExtra(
					"EXTRA_FORCE_UPDATE", true);
			getActivity().startService(regDetailsIntent);
		}
	}

	@Override
	public void download(String url, int mediaId) {
		// When offline the request is dropped without a message and the row stays unchanged.
		if (ReachabilityManager.isReachable()) {
			try {
				// The database flag is set first, then the in-memory copy, so the row shows its
				// downloading state without reloading; onVideoDownloadResult clears it.
				DAOManager.setMediaDownloading(mediaId, true);
				MediaEntity media = findMediaById(mediaId);
				media.isDownloading = true;
				feedAdapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(), GetVideoService.class);
				intent.putExtra("EXTRA_VIDEO_PATH", url);
				intent.putExtra("EXTRA_MEDIA_ID", mediaId);
				getActivity().startService(intent);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void markMissing(int mediaId) {
		try {
			// Marks the file missing in the database, and clearing localLink in memory makes the
			// redrawn row stop pointing at the local file.
			DAOManager.setMediaFileNotFound(mediaId);
			MediaEntity media = findMediaById(mediaId);
			media.localLink = null;
			feedAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private
	MediaEntity findMediaById(int mediaId) {
		// Scans the items in feeds, casting only MediaFeed entries; returns null when no media
		// with that id is in the current list.
		for (FeedItem feedItem : feeds) {
			if (feedItem.type != FeedType.MediaFeed) {
				continue;
			}
			MediaEntity media = (MediaEntity)feedItem.data;
			if (media.id == mediaId) {
				return media;
			}
		}
		return null;
	}

	public
	void onVideoDownloadResult(Intent intent) {
		// Missing extras read as 0; result 16 stores the returned URI as the local link, 18 shows
		// the problem message, and every result clears the downloading flag.
		int result = intent.getIntExtra("EXTRA_RESULT", 0);
		int mediaId = intent.getIntExtra("EXTRA_MEDIA_ID", 0);
		String localLink = intent.getStringExtra("EXTRA_URI");
		MediaEntity media = findMediaById(mediaId);
		// When the media is not in the current list, nothing is updated in memory.
		if (media != null) {
			if (result == 16) {
				media.localLink = localLink;
			} else if (result == 18) {
				MessageHelper.getInstance().showProblemsMessage(getActivity());
			}
			media.isDownloading = false;
			feedAdapter.notifyDataSetChanged();
		}
	}
}
