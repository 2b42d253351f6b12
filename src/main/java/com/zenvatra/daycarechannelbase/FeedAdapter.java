/*
 * Binds a list of feed entries to list rows, choosing a layout and a data cast from the entry
 * type's ordinal. The data is one of seven kinds: activities, requests, media, daily forms, text
 * messages, pick-ups or invoices. The constructor and notifyDataSetChanged both rebuild an array
 * of full-size image URLs from the image media entries. Image rows pass that array to
 * ImageDetailActivity, so the viewer can page through every feed image. getView inflates a layout
 * only when no view is recycled, looks up the child views again, resets state a recycled row may
 * still hold, then fills the row and attaches click handlers. Clicks go back to the hosting
 * activity (cast to FeedCallback or MainActivity), or to the MediaActionListener for video
 * downloads and missing-file reports.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.SuppressLint;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatra.android.displayingbitmaps.ui.ImageDetailActivity;
import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.ActivityChildEntity;
import com.zenvatra.daycarechannelbase.data.ChildDeviceMessageEntity;
import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ContactEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.DailyFormEntity;
import com.zenvatra.daycarechannelbase.data.MediaEntity;
import com.zenvatra.daycarechannelbase.data.PickUpEntity;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.dcjuniors.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The adapter keeps the caller's own list, not a copy, so changes to it show up in the next
 * getCount and getView. imageUrls only catches up when notifyDataSetChanged is called.
 */
public class FeedAdapter extends BaseAdapter implements ListAdapter {

	private static final String TAG = "kk";
	/**
	 * Every position given to getView, getItem and getItemViewType indexes this list directly, so
	 * a position past its end throws.
	 */
	private List<FeedItem> items;
	private Activity activity;
	private MediaActionListener mediaHandler;
	/**
	 * Full-size URLs of the image media entries in feed order, skipping videos and all other
	 * entries. For example, the feed [image A, video, image B] gives [urlA, urlB]. Only the
	 * constructor and notifyDataSetChanged rebuild it.
	 */
	private String [] imageUrls;
	/**
	 * Assigned from the activity on each click that needs it, so the activity must implement
	 * FeedCallback or those clicks throw ClassCastException.
	 */
	private FeedCallback callback;
	private Intent imageIntent;
	/**
	 * Read once when the adapter is built. A later currency change in PreferencesManager reaches
	 * invoice rows only through a new adapter.
	 */
	private String currency;
	
	public Object getItem(int position)
	{
		return getFeedItem(position);
	}
	
	/**
	 * Builds imageUrls with the same loop as notifyDataSetChanged. Keep the two in step, because
	 * the viewer's start index comes from searching this array.
	 */
	public FeedAdapter(List<FeedItem> items, Activity a, MediaActionListener handler) {
		this.items = items;
		activity = a;
		mediaHandler = handler;
		currency = PreferencesManager.getInstance().getCurrency();
		
		List<String> list = new ArrayList<String>();
	    
	    for(FeedItem item : items)
	    {
			if(item.type == FeedType.MediaFeed)
			{
				// The cast relies on every MediaFeed entry carrying a MediaEntity. The media type
				// is matched exactly, so "image" in another case would be skipped.
				MediaEntity media = (MediaEntity) item.data;
				if(media.mediaType.equals("Image"))
				    list.add(DaycareUtilities.getImageUrl(media.link));
			}
	    }
	    
	    imageUrls = list.toArray(new String[list.size()]);
}
		
	
	/**
	 * Recomputes imageUrls before the list redraws, so rows bound afterwards, and their viewer
	 * clicks, see the current set of images.
	 */
	public void notifyDataSetChanged() {
	 List<String> list = new ArrayList<String>();
	    
	    for(FeedItem item : items)
	    {
			if(item.type == FeedType.MediaFeed)
			{
				MediaEntity media = (MediaEntity) item.data;
				if(media.mediaType.equals("Image"))
				    list.add(DaycareUtilities.getImageUrl(media.link));
			}
	    }
	    
	    imageUrls = list.toArray(new String[list.size()]);
	    super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public FeedItem getFeedItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which is why hasStableIds reports false: inserting an
		// entry shifts the id of every entry after it.
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// The enum ordinal is the view type, so the numbered cases in getView depend on FeedType's
		// declaration order. Reordering the enum changes which layout and cast each row gets. With
		// getViewTypeCount, this keeps recycled views within one type, which matters because media
		// rows use their own layout.
		return getFeedItem(position).type.ordinal();
	}
	
	@Override
	public int getViewTypeCount() {
		return FeedType.values().length;
	}

	@Override
	public boolean isEmpty() {
		return items.size() == 0;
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
	 * Works in three passes that switch on the same type number: inflate a layout if nothing is
	 * recycled, collect the child views into a new ViewHolder, then bind the entry's data and
	 * click handlers.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final FeedItem item = getFeedItem(position);
		View view = convertView;
		ViewHolder viewHolder = null;
		final int type = getItemViewType(position);
		
		// A recycled convertView already has the right layout for this type, since view types keep
		// rows apart. Only type 2 uses feed_item_media; all other types share feed_item.
		if(view == null)
		{
			switch(type)
			{
				case 0: //Activity Feed
				{
					// Inflated with the application context and a null parent, so the list's
					// layout params aren't applied while inflating. The InflateParams suppression
					// on this method covers that null parent.
					view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item, null);
					break;
				}
				
				case 1: //Request Feed
				{
					view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item, null);
					break;
				}
				
				case 2: //Media Feed
				{
					view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item_media, null);
					break;
				}
				
				case 3: //Daily Form Feed
				{
					view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item, null);
					break;
				}
				
				case 4: //TextMessages Feed
				{
					view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item, null);
					break;
				}
				
				case 5: //PickUp Feed
				{
					view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item, null);
					break;
				}
				
				case 6: //Invoice Feed
				{
					view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item, null);
					break;
				}
			}
		}
			
		switch(type)
		{
			case 0: //Activity Feed
			case 1: //Request Feed
			case 3: //Daily Form Feed
			case 4: //TextMessages Feed
			case 5: //PickUp Feed
			case 6: //Invoice Feed
			{
				// A holder is built on every call and never stored on the view, so these lookups
				// run on each bind. The media branch leaves the description and child-image fields
				// null, because only the shared layout has those views.
				viewHolder = new ViewHolder();
				viewHolder.topLabel = (TextView) view.findViewById(R.id.top_label);
				viewHolder.childImage = (ImageView)view.findViewById(R.id.child_image);
				viewHolder.childImage2 = (ImageView)view.findViewById(R.id.child_image_2);
				viewHolder.childImage3 = (ImageView)view.findViewById(R.id.child_image_3);
				viewHolder.feedImage = (ImageView)view.findViewById(R.id.image_feed);
				viewHolder.descriptionLabel = (TextView)view.findViewById(R.id.description_label);
				viewHolder.bottomLabel = (TextView) view.findViewById(R.id.bottom_label);
				viewHolder.dateLabel = (TextView) view.findViewById(R.id.date_label);
				viewHolder.shareView  = view.findViewById(R.id.share_view);
				
				// Hidden on every bind and shown again only by the text message case, so a
				// recycled row never keeps extra child pictures from an earlier message.
				viewHolder.childImage2.setVisibility(View.GONE);
				viewHolder.childImage3.setVisibility(View.GONE);
				break;
			}
			
			case 2: //Media Feed
			{
				viewHolder = new ViewHolder();
				viewHolder.topLabel = (TextView) view.findViewById(R.id.top_label);
				viewHolder.dateLabel = (TextView) view.findViewById(R.id.date_label);
				viewHolder.feedImage = (ImageView)view.findViewById(R.id.image_feed);
				viewHolder.shareView  = view.findViewById(R.id.share_view);
				viewHolder.videoPlayIcon = (ImageView)view.findViewById(R.id.video_play_icon);
				viewHolder.bottomLabel = (TextView) view.findViewById(R.id.bottom_label);
				viewHolder.videoDownloadIcon = (ImageView)view.findViewById(R.id.video_download_icon);
				viewHolder.videoDownloadProgress = (ProgressBar)view.findViewById(R.id.video_download_progress);
				break;
			}
		}
		
		// Removes a title listener that an earlier media row may have left on this recycled label.
		// Only media titles over 30 characters set one again.
		viewHolder.bottomLabel.setOnClickListener(null);
		// Rows without a date show none, rather than the date of the item bound before.
		viewHolder.dateLabel.setText(null);
			
		switch(type)
		{
			case 0: //Activity Feed
			{
				final ActivityChildEntity activityChild = (ActivityChildEntity)item.data;
				
				viewHolder.bottomLabel.setVisibility(View.INVISIBLE);
				viewHolder.shareView.setVisibility(View.VISIBLE);
				viewHolder.topLabel.setText(activityChild.activity.name);				
				viewHolder.descriptionLabel.setText(activityChild.activity.description);
				
				if(activityChild.activity.activityDate != null)
					viewHolder.dateLabel.setText(DaycareUtilities.formatDate(activityChild.activity.activityDate));
				
				// The icon is resolved from the drawable whose name is stored in activityTypeLink.
				viewHolder.feedImage.setImageResource(DaycareUtilities.getDrawableIdByName(activityChild.activity.activityTypeLink));
				
				DaycareUtilities.loadChildImage(activity, activityChild.child, viewHolder.childImage);
				
				view.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						callback = (FeedCallback)activity;
						// Each row kind passes its own fixed first number to showItem, together
						// with its entity's id.
						callback.showItem(6, false, activityChild.activity.activityId, true);
					}
				});
				
				viewHolder.shareView.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						// Sends the activity's name as the subject and its description as the
						// body, as plain text through ACTION_SEND, started directly without a
						// chooser.
						final Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						
						String text = activityChild.activity.description;
						String subject = activityChild.activity.name;
						
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						shareIntent.setType("text/plain");
						activity.startActivity(shareIntent);
					}
				});
				
				break;
			}
			
			case 1: //Request Feed
			{
				final RequestEntity request = (RequestEntity)item.data;
				
				viewHolder.bottomLabel.setVisibility(View.VISIBLE);
				viewHolder.shareView.setVisibility(View.INVISIBLE);
				viewHolder.topLabel.setText(request.requestItem);
				viewHolder.descriptionLabel.setText(request.comments);
				
				if(request.dueDate != null)
					viewHolder.dateLabel.setText(DaycareUtilities.formatDate(request.dueDate));
				
				viewHolder.feedImage.setImageResource(DaycareUtilities.getDrawableIdByName(request.requestItemLink));
				
				// The bottom label is chosen in order: completed wins even when a due date exists;
				// no due date gives a blank label; otherwise it shows the span from now to the due
				// date. The span is blue while the due date is still ahead and orange once it is
				// reached or past. For example, due tomorrow is blue and due an hour ago is
				// orange.
				if(request.isCompleted)
				{
					viewHolder.bottomLabel.setText(R.string.str_completed);
					viewHolder.bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
				} else if(request.dueDate == null) {
					viewHolder.bottomLabel.setText(null);
				} else {
					viewHolder.bottomLabel.setText(DaycareUtilities.formatTimeSpan(new Date(), request.dueDate, 
							DaycareApplication.getInstance().getResources().getString(R.string.str_before), 
							DaycareApplication.getInstance().getResources().getString(R.string.str_immediately), true));
					
					if(request.dueDate.after(new Date()))
						viewHolder.bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
					else
						viewHolder.bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.orange));
				}
				
				DaycareUtilities.loadChildImage(activity, request.child, viewHolder.childImage);
								
				view.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						callback = (FeedCallback)activity;
						callback.showItem(2, false, request.requestId, true);
					}
				});
				
				break;
			}
			
			case 2: //Media Feed
			{
				final MediaEntity media = (MediaEntity)item.data;
				
				// Only the exact types "Image" and "Video" get icons and click listeners. Other
				// media types bind just the title, album and date.
				if(media.mediaType.equals("Image"))
				{
					viewHolder.videoPlayIcon.setVisibility(View.GONE);
					viewHolder.videoDownloadIcon.setVisibility(View.GONE);
					viewHolder.shareView.setVisibility(View.VISIBLE);
					
					viewHolder.videoDownloadProgress.setVisibility(View.GONE);
					
					final String url = DaycareUtilities.getImageUrl(media.link);
					
					view.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v)
						{
							// Hands the whole URL array to the application and passes this image's
							// position in it. indexOf returns the first match, so two entries with
							// the same URL both open at the first one's position.
							DaycareApplication.getInstance().setSelectedItems(imageUrls);
							imageIntent = new Intent(activity, ImageDetailActivity.class);
			                imageIntent.putExtra("extra_image", Arrays.asList(imageUrls).indexOf(url));
			                activity.startActivity(imageIntent);
						}
					});
					
					viewHolder.shareView.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v)
						{
							// Loads the full image through Picasso and only then offers share or
							// save. A failed load reaches the empty onBitmapFailed, so no dialog
							// appears.
							Target imageTarget = new Target(){
								

								@Override
								public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								    builder.setIcon(R.drawable.ic_launcher);
								    builder.setTitle(activity.getResources().getString(R.string.str_share_save_title));
								    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);
								    arrayAdapter.add(activity.getResources().getString(R.string.str_share_option));
								    arrayAdapter.add(activity.getResources().getString(R.string.str_save_option));

								    builder.setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

								        @Override
								        public void onClick(DialogInterface dialog, int which) {
								        	
								        	// Dismisses only while the activity is still alive,
								        	// since the dialog can outlive a closing activity.
								        	if(activity != null && !activity.isFinishing())
								        		dialog.dismiss();
								        }
								    });

								    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

								        @Override
								        public void onClick(DialogInterface dialog, int which) {
								            try {
								            	// The choice index follows the order of the
								            	// adapter's adds: 0 is share and 1 is save. Any
								            	// failure while writing is only logged; the user
								            	// sees nothing.
								            	if(which == 0)
								            	{
								            		// Sharing always writes to the same file name in the
								            		// root of external storage, so each share overwrites
								            		// the previous file before openAttachment opens it.
								            		File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "image" + ".jpg");
								                    imageFile.createNewFile();
								                    FileOutputStream ostream = new FileOutputStream(imageFile);
								                    // Encodes as JPEG at quality 90 out of 100.
								                    bitmap.compress(CompressFormat.JPEG, 90, ostream);
								                    ostream.close();
								                    
								            		DaycareUtilities.openAttachment(activity, imageFile);
								            	} else if(which == 1) {
								            		// Saving puts the current millisecond time in the
								            		// name so saves don't overwrite one another. The
								            		// file goes to the public Downloads folder, is
								            		// passed to scanMediaFile, and a toast confirms the
								            		// save, but only while the activity is alive.
								            		String name = "img" + System.currentTimeMillis() + ".jpg";
								            		
								            		File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + name);
								                    imageFile.createNewFile();
								                    FileOutputStream ostream = new FileOutputStream(imageFile);
								                    bitmap.compress(CompressFormat.JPEG, 90, ostream);
								                    ostream.close();
								                    
								                    if(activity != null && !activity.isFinishing())
								                    {
								                        DaycareUtilities.scanMediaFile(activity, imageFile);
								                        Toast.makeText(activity, activity.getResources().getString(R.string.str_image_saved), Toast.LENGTH_SHORT).show();
								                    }
								            	}
								            } catch (Exception e) {
								                Log.e(TAG, "error sharing image", e);
								            }
								        }
								    });
								    // The bitmap can arrive after the user has left, so the dialog
								    // is shown only for a running activity.
								    if(activity != null && !activity.isFinishing())
								    	builder.show();
								}

								@Override
								public void onBitmapFailed(Drawable errorDrawable) {

								}

								@Override
								public void onPrepareLoad(Drawable placeHolderDrawable) {
								
								}
								
							};
							 Picasso.with(activity).load(url).into(imageTarget);
						}
					});
					
					// The row itself loads a 1000-pixel-wide version through ImageUrls.withWidth.
					// Sharing and the viewer use the unsized URL.
					Picasso.with(view.getContext()).load(ImageUrls.withWidth(url, 1000)).into(viewHolder.feedImage);
				} else if(media.mediaType.equals("Video"))
				{
					final String thumbnailUrl = DaycareUtilities.getImageUrl(media.thumbnail);
					
					// Three states are read from the entity at bind time. A local path shows play
					// and share. A running download shows only the progress bar. Otherwise only
					// the download icon shows. The row changes state only when it is bound again
					// after those fields change.
					if(media.localLink != null)
					{
						viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
						viewHolder.videoDownloadIcon.setVisibility(View.GONE);
						viewHolder.shareView.setVisibility(View.VISIBLE);
						
						viewHolder.videoDownloadProgress.setVisibility(View.GONE);
					} else {
						if(media.isDownloading)
						{
							viewHolder.videoPlayIcon.setVisibility(View.GONE);
							viewHolder.videoDownloadIcon.setVisibility(View.GONE);
							viewHolder.shareView.setVisibility(View.GONE);
							
							viewHolder.videoDownloadProgress.setVisibility(View.VISIBLE);
						} else {
							viewHolder.videoPlayIcon.setVisibility(View.GONE);
							viewHolder.videoDownloadIcon.setVisibility(View.VISIBLE);
							viewHolder.shareView.setVisibility(View.GONE);
							
							viewHolder.videoDownloadProgress.setVisibility(View.GONE);
						}
					}
					
					viewHolder.videoDownloadIcon.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v)
						{
							// Passes the remote link and media id to the handler. The listener is
							// attached in every state, but the icon is visible only when there is
							// neither a local file nor a running download.
							mediaHandler.download(media.link, media.id);
						}
					});
					
					viewHolder.videoPlayIcon.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v)
						{
							// The local file is checked at tap time. If it was removed after
							// downloading, a dialog is shown and the id is reported through
							// markMissing.
							File mediaFile = new File(media.localLink);
							
							if(mediaFile.exists())
							{
								try {
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(media.localLink));
									i.setDataAndType(Uri.parse(media.localLink), "video/*");
									activity.startActivity(i);
								} catch(ActivityNotFoundException anfe) {
									DaycareUtilities.createMessageDialogFromResources(activity, R.string.video_intent_not_found_title, R.string.video_intent_not_found_text);
								}
							} else {
								DaycareUtilities.createMessageDialogFromResources(activity, R.string.file_not_found_title, R.string.file_not_found_text);
								mediaHandler.markMissing(media.id);
							}
						}
					});
					
					// Clears a row-tap listener that an image row may have left on a recycled
					// view, so tapping a video row outside its icons does nothing.
					view.setOnClickListener(null);
					viewHolder.shareView.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v)
						{
							File mediaFile = new File(media.localLink);
							
							if(mediaFile.exists())
							{
								File videoFile = new File(media.localLink);
								DaycareUtilities.shareVideo(activity, videoFile);
							} else {
								DaycareUtilities.createMessageDialogFromResources(activity, R.string.file_not_found_title, R.string.file_not_found_text);
								mediaHandler.markMissing(media.id);
							}
						}
					});
					
					// Video rows show only the thumbnail, loaded at a width of 200.
					Picasso.with(activity).load(ImageUrls.withWidth(thumbnailUrl, 200)).into(viewHolder.feedImage);
				}
				
				if(media.title != null)
				{
					viewHolder.bottomLabel.setText(media.title);
					
					// For long titles, a tap shows the full title in a long toast. A 31-character
					// title gets the listener; a 30-character title doesn't.
					if(media.title.length() > 30)
					{
						viewHolder.bottomLabel.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								Toast.makeText(activity, media.title, Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					viewHolder.bottomLabel.setText("");
				}
				
				// Shows the album title, or an empty top label when the media has no album.
				viewHolder.topLabel.setText(media.album!=null?media.album.title:"");
				
				if(media.mediaDate != null)					
					viewHolder.dateLabel.setText(DaycareUtilities.formatDate(media.mediaDate));
				
				break;
			}
			
			case 3: //Daily Form Feed
			{
				final DailyFormEntity dailyForm = (DailyFormEntity)item.data;
				
				viewHolder.bottomLabel.setVisibility(View.INVISIBLE);
				viewHolder.shareView.setVisibility(View.INVISIBLE);
				viewHolder.topLabel.setText(R.string.menu_agenda);
				viewHolder.descriptionLabel.setText(dailyForm.title);
				
				if(dailyForm.date != null)
					viewHolder.dateLabel.setText(DaycareUtilities.formatDate(dailyForm.date));
				
				viewHolder.feedImage.setImageResource(R.drawable.daily_form_logo);
				
				DaycareUtilities.loadChildImage(activity, dailyForm.child, viewHolder.childImage);
				
				view.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						Bundle b = new Bundle();
						// Opens section 1 of MainActivity with the form's date in numeric form and
						// the child's id, so the host activity must be a MainActivity.
						b.putString("EXTRA_DATE", DaycareUtilities.formatDateNumeric(dailyForm.date));
						b.putInt("EXTRA_CHILD_ID", dailyForm.child.id);							
						((MainActivity)activity).openSectionWithArgs(1, true, b);
					}
				});
				
				break;
			}
			
			case 4: //TextMessages Feed
			{
				final TextMessageEntity textMessage = (TextMessageEntity)item.data;
				
				viewHolder.bottomLabel.setVisibility(View.INVISIBLE);
				viewHolder.shareView.setVisibility(View.INVISIBLE);
				viewHolder.topLabel.setText(R.string.title_message);
				viewHolder.descriptionLabel.setText(textMessage.title);
				
				if(textMessage.messageDate != null)
					viewHolder.dateLabel.setText(DaycareUtilities.formatDate(textMessage.messageDate));
				
				viewHolder.feedImage.setImageResource(R.drawable.messages_logo);
				
				// Counts only children that DAOManager finds. For example, childrenMessage [a,
				// missing, b] puts a in the first slot and b in the second. A fourth child found
				// is counted but not shown.
				int count = 0;
				
				// An exception stops filling the remaining picture slots but is only logged, so
				// the rest of the row still binds.
				try
				{
					for(ChildDeviceMessageEntity cdm : textMessage.childrenMessage)
					{
						ChildEntity child = DAOManager.getChild(cdm.childId);
						
						if(child == null) continue;
						
						switch(count)
						{
							case 0:
							{
								DaycareUtilities.loadChildImage(activity, child, viewHolder.childImage);
								break;
							}
							
							case 1:
							{
								viewHolder.childImage2.setVisibility(View.VISIBLE);
								DaycareUtilities.loadChildImage(activity, child, viewHolder.childImage2);
								break;
							}
							
							case 2:
							{
								viewHolder.childImage3.setVisibility(View.VISIBLE);
								DaycareUtilities.loadChildImage(activity, child, viewHolder.childImage3);
								break;
							}
						}
						
						count++;
					}
				}catch(Exception ex)
				{
					Log.e(TAG, "Error displaying Messages child Images.", ex);
				}
				
				view.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						// Opens the details with the message text and the ids collected from its
						// child messages, passing null for the second argument.
						DaycareUtilities.openTextMessageDetails(activity, null, textMessage.text, DaycareUtilities.getChildDeviceMessageIds(textMessage));
					}
				});
				
				break;
			}
			
			case 5: //PickUp Feed
			{
				final PickUpEntity pickUp = (PickUpEntity)item.data;
				
				viewHolder.bottomLabel.setVisibility(View.INVISIBLE);
				viewHolder.shareView.setVisibility(View.INVISIBLE);
				
				String action = "";
				
				// The action string is matched exactly. Any other value leaves action empty and
				// sets no top label.
				if(pickUp.action.equals("Picking"))
				{
					viewHolder.topLabel.setText(R.string.title_pick_up);
					action = activity.getResources().getString(R.string.description_picked_up);
				} else if(pickUp.action.equals("Dropping"))
				{
					viewHolder.topLabel.setText(R.string.title_drop_off);
					action = activity.getResources().getString(R.string.description_dropped_off);
				}
				
				if(pickUp.date != null)
					viewHolder.dateLabel.setText(DaycareUtilities.formatDateAndTime(pickUp.date));
				
				final String imageUrl = DaycareUtilities.getImageUrl(pickUp.link);
				
				// Cleared first, so a failure below leaves nothing of the item bound before.
				viewHolder.descriptionLabel.setText(null);
				viewHolder.childImage.setImageDrawable(null);
				// Cancels a photo load still pending from an earlier binding, so it can't land in
				// this recycled row after the new one starts.
				Picasso.with(activity).cancelRequest(viewHolder.feedImage);
				viewHolder.feedImage.setImageDrawable(null);
				try {
					// Child and contact are fetched again by id. If either is missing, the
					// dereference below throws and is caught, leaving the cleared description and
					// images.
					ChildEntity child = DAOManager.getChild(pickUp.child.childId);
					ContactEntity contact = DAOManager.getContact(pickUp.contact.contactId);
					
					DaycareUtilities.loadChildImage(activity, child, viewHolder.childImage);
					viewHolder.descriptionLabel.setText(String.format(Locale.getDefault(), 
							activity.getResources().getString(R.string.description_tracking), 
							child.childName, action, contact.firstName + " " + contact.lastName));
					
					// A placeholder picked by the contact's gender shows while the 400-pixel-wide
					// photo loads.
					int placeholderResource = DaycareUtilities.contactPlaceholderResource(pickUp.contact.gender);
					
					Picasso.with(activity).load(ImageUrls.withWidth(imageUrl, 400)).placeholder(placeholderResource).into(viewHolder.feedImage);
				} catch (Exception ex) {
					Log.e(TAG, "Error displaying Pickups child Images.", ex);
				}
								
				view.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						callback = (FeedCallback)activity;
						callback.showItem(9, false, pickUp.childTrackingId, true);
					}
				});
				
				
				break;
			}
			
			case 6: //Invoice Feed
			{				
				final AccountingInvoiceEntity invoice = (AccountingInvoiceEntity)item.data;
				
				viewHolder.bottomLabel.setVisibility(View.VISIBLE);
				viewHolder.shareView.setVisibility(View.INVISIBLE);
				// The header is the invoice_no string formatted with the invoice number. The
				// description lists the invoice's products as returned by DAOManager.
				viewHolder.topLabel.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.invoice_no), invoice.invoiceNumber));
				viewHolder.descriptionLabel.setText(DAOManager.getInvoiceProducts(invoice));
				
				if(invoice.invoiceDate != null)
					viewHolder.dateLabel.setText(DaycareUtilities.formatDate(invoice.invoiceDate));
				
				viewHolder.feedImage.setImageResource(R.drawable.invoice_logo);
				
				// A balance of exactly zero shows the paid text with the full amount in blue. Any
				// other balance shows the unpaid text with the balance and the time left until the
				// due date, colored like requests: blue before the due date, orange from then on.
				if(invoice.balance == 0)
				{
					viewHolder.bottomLabel.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.str_paid_invoice), currency, invoice.amount));
					viewHolder.bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
				} else {
					viewHolder.bottomLabel.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.str_unpaid_invoice), 
							currency, invoice.balance, DaycareUtilities.formatTimeSpan(new Date(), invoice.dueDate, 
							DaycareApplication.getInstance().getResources().getString(R.string.str_before), 
							DaycareApplication.getInstance().getResources().getString(R.string.str_immediately), true)));
					
					if(invoice.dueDate.after(new Date()))
						viewHolder.bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
					else
						viewHolder.bottomLabel.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.orange));
				}
				
				DaycareUtilities.loadChildImage(activity, invoice.child, viewHolder.childImage);
				
				view.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v)
					{						
						callback = (FeedCallback)activity;
						callback.showItem(11, false, invoice.id, true);
					}
				});
				
				break;
			}
		}
		
		return view;
	}
	
	
	/**
	 * Holds the views looked up for one bind. Which fields are set depends on the layout: media
	 * rows fill the video icons and progress bar, other rows fill the description and the three
	 * child images.
	 */
	class ViewHolder
	{
		ImageView childImage, childImage2, childImage3, feedImage, videoPlayIcon, videoDownloadIcon;
		TextView topLabel, bottomLabel, dateLabel, descriptionLabel;
		View shareView;
		ProgressBar videoDownloadProgress;
	}
}
