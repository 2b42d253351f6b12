/*
 * Turns ParentMessageEntity rows into parent_message_item list rows. Unread messages get bold
 * text, the unread title colour, the unread background and an orange arrow; read ones get normal
 * text and a grey arrow. Tapping a row's container opens AddMessageActivity for that message's id.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ParentMessageEntity;
import com.zenvatra.daycarechannelbase.messages.AddMessageActivity;
import com.zenvatra.dcjuniors.R;

import java.util.List;

/**
 * TargetApi(16) allows the setBackground call below; a runtime check uses setBackgroundDrawable on
 * older versions.
 */
@TargetApi(16)
public class ParentMessageAdapter implements ListAdapter {
	
	private Activity activity;
	/**
	 * Stored by the constructor but not read by any method here.
	 */
	private Fragment fragment;
	private List<ParentMessageEntity> messages;
	
	public ParentMessageAdapter(List<ParentMessageEntity> messages, Activity activity, Fragment fragment) {
		this.messages = messages;
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public 
	boolean isEmpty() {
		return messages.size() == 0;
	}

	/**
	 * Keeps no observers, so a changed list is shown only when the adapter is set again.
	 */
	@Override
	public 
	void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public 
	void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public 
	int getCount() {
		return messages.size();
	}

	public ParentMessageEntity getMessage(int position) {
		return messages.get(position);
	}
	
	@Override
	public 
	Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public 
	long getItemId(int position) {
		// The message id is the row id, so stable ids rely on ids being unique within the list.
		return getMessage(position).id;
	}

	@Override
	public 
	boolean hasStableIds() {
		return true;
	}
	
	@Override
	public 
	View getView(int position, View convertView, ViewGroup parent) {
		final ParentMessageEntity message = getMessage(position);
		View view;
		// A recycled row keeps the previous message's styling, which is why both read branches set
		// typeface, colour, background and arrow.
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater
					.from(DaycareApplication.getInstance());
			view = inflater.inflate(R.layout.parent_message_item, null);
		}
		
		ImageView arrowImage = (ImageView) view.findViewById(R.id.parent_message_arrow);
		View container = view.findViewById(R.id.parent_message_container);
		TextView date = (TextView)view.findViewById(R.id.parent_message_date); 
		TextView title = (TextView)view.findViewById(R.id.parent_message_title);

		// The unread state comes from message.isRead.
		if (!message.isRead) {
			title.setTypeface(null, Typeface.BOLD);
			date.setTypeface(null, Typeface.BOLD);
			title.setTextColor(activity.getResources().getColor(R.color.message_title_unread));
			// setBackground needs API 16, so older devices use setBackgroundDrawable with the same
			// drawable.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				view.setBackground(activity.getResources().getDrawable(R.drawable.bg_text_message_item_notread));
			} else {
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_text_message_item_notread));				
			}
			arrowImage.setImageResource(R.drawable.arrow_orange);

		} else {
			title.setTextColor(activity.getResources().getColor(R.color.message_title_read));
			title.setTypeface(null, Typeface.NORMAL);
			date.setTypeface(null, Typeface.NORMAL);
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				view.setBackground(activity.getResources().getDrawable(R.drawable.bg_text_message_item_normal));
			} else {
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_text_message_item_normal));				
			}
			arrowImage.setImageResource(R.drawable.arrow_grey);
		}
		
		// A new listener is attached on each bind, so a recycled row opens the message now bound,
		// not an earlier one.
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public
			void onClick(View v) {
				Intent i = new Intent(activity, AddMessageActivity.class);
				i.putExtra("EXTRA_PARENT_MESSAGE_ID", message.id);
				activity.startActivity(i);
			}
		});
		
		// The date comes from messageDate through formatTimestamp, and the title from the
		// message's parentMessageItem text.
		date.setText(DaycareUtilities.formatTimestamp(message.messageDate));
		title.setText(message.parentMessageItem.text);
		
		return view;
	}

	@Override
	public 
	int getItemViewType(int position) {
		return 0;
	}

	@Override
	public 
	int getViewTypeCount() {
		return 1;
	}

	@Override
	public 
	boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public 
	boolean isEnabled(int position) {
		return true;
	}
}
