/*
 * Turns a list of RequestEntity objects into request_item rows for a ListView. Each row shows the
 * item name, comments, due date, a reminder icon and a status line, whose text and colour depend
 * on completion and on the due date. Tapping the reminder icon places the request in the
 * DaycareApplication singleton and opens RequestReminderActivity. Tapping the description opens
 * RequestDetailsActivity with the comments and child id as extras. Observers are ignored, so a
 * changed list only appears once a new adapter is set, which is what RequestsFragment does.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.request.RequestDetailsActivity;
import com.zenvatra.daycarechannelbase.request.RequestReminderActivity;
import com.zenvatra.dcjuniors.R;

import java.util.Date;
import java.util.List;

public class RequestsAdapter implements ListAdapter {
	
	private List<RequestEntity> requests;
	private Activity activity;
	private DisplayMetrics displayMetrics;
	
	public RequestsAdapter(List<RequestEntity> requests, Activity activity) {
		super();
		this.requests = requests;
		this.activity = activity;
		displayMetrics = activity.getResources().getDisplayMetrics();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Observers are not kept, so the ListView is never told that the list changed. Callers must
	 * set a fresh adapter to show new data.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public Object getItem(int position) {
		return getRequest(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the entity's id field. hasStableIds below relies on that id staying fixed
		// for each request.
		return getRequest(position).id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final RequestEntity request = getRequest(position);
		
		// With a single view type, any recycled view is a request_item layout. Every widget below
		// is therefore reset on each call, so nothing from the previous row survives.
		if (view == null) {
			view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.request_item, null);
		}
		
		TextView topLabel = (TextView) view.findViewById(R.id.top_label);
		ImageView childImage = (ImageView) view.findViewById(R.id.child_image);
		ImageView imageFeed = (ImageView) view.findViewById(R.id.image_feed);
		TextView descriptionLabel = (TextView) view.findViewById(R.id.description_label);
		TextView bottomLabel = (TextView) view.findViewById(R.id.bottom_label);
		ImageView reminderImage = (ImageView) view.findViewById(R.id.reminder_image);
		TextView dateLabel = (TextView) view.findViewById(R.id.date_label);

		// Cleared first so that a recycled row does not keep an earlier request's date when this
		// request has no due date.
		dateLabel.setText(null);
		if (request.dueDate != null) {
			dateLabel.setText(DaycareUtilities.formatDate(request.dueDate));
		}
		
		topLabel.setText(request.requestItem);
		descriptionLabel.setText(request.comments);
		reminderImage.setImageResource(request.isReminderSet ? R.drawable.reminder_on : R.drawable.reminder);
		imageFeed.setImageResource(DaycareUtilities.getDrawableIdByName(request.requestItemLink));
		
		// There are three cases. A completed request hides the reminder and shows the completed
		// text in blue. A request with no due date gets a blank status. Otherwise the status shows
		// the time span to the due date.
		if (request.isCompleted) {
			reminderImage.setVisibility(View.INVISIBLE);
			bottomLabel.setText(R.string.str_completed);
			bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
		} else if (request.dueDate == null) {
			reminderImage.setVisibility(View.VISIBLE);
			bottomLabel.setText(null);
		} else {
			reminderImage.setVisibility(View.VISIBLE);
			bottomLabel.setText(DaycareUtilities.formatTimeSpan(new Date(), request.dueDate, 
					DaycareApplication.getInstance().getResources().getString(R.string.str_before), 
					DaycareApplication.getInstance().getResources().getString(R.string.str_immediately), true));
			
			// A due date one day ahead is after now and turns blue; one already reached or passed
			// turns orange. This check reads a fresh Date, separate from the one used for the text
			// above.
			if (request.dueDate.after(new Date())) {
				bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
			} else {
				bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.orange));
			}
		}
		
		DaycareUtilities.loadChildImage(activity, request.child, childImage);
		
		// The listener is replaced on every bind, and it captures this row's final request. A
		// recycled view therefore opens the reminder for the request it currently shows.
		reminderImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The reminder screen gets the request from the application singleton rather than
				// from intent extras, so it has to be stored before the activity starts.
				DaycareApplication.getInstance().setRequest(request);
				Intent intent = new Intent(activity, RequestReminderActivity.class);
				activity.startActivity(intent);
			}
		});
		
		// The listener is removed when there are no comments. Otherwise a recycled row would keep
		// a listener that opens the details of a different request.
		if (TextUtils.isEmpty(request.comments)) {
			descriptionLabel.setOnClickListener(null);
		} else {
			descriptionLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, RequestDetailsActivity.class);
					intent.putExtra("EXTRA_REQUEST_DETAILS", request.comments);
					intent.putExtra("EXTRA_CHILD_ID", request.child.childId);
					activity.startActivity(intent);
				}
			});
		}
		
		return view;
	}

	public RequestEntity getRequest(int position) {
		return requests.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// This is the only view type, matching a view type count of 1.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return requests.size() == 0;
	}

}
