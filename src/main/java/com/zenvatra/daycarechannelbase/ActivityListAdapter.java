/*
 * Fills the rows of a list of activity–child entries, one row per entry. Each row shows the
 * activity name, its description, a type image, the child's photo and a rating bar. getView reuses
 * the row it is given or inflates a new one, fills it from the entry at that position and attaches
 * two listeners. A rating change is sent to the fragment passed to the constructor. A tap on the
 * row stores the activity in the application instance and opens the detail screen.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.activity.ActivityDetailActivity;
import com.zenvatra.daycarechannelbase.data.ActivityChildEntity;
import com.zenvatra.dcjuniors.R;

import java.util.List;

public class ActivityListAdapter implements ListAdapter
{

  @Override
  public boolean areAllItemsEnabled()
  {
    return true;
  }

  @Override
  public int getItemViewType(int position)
  {
    return 0;
  }

  @Override
  public int getViewTypeCount()
  {
    return 1;
  }

  @Override
  public boolean hasStableIds()
  {
    return true;
  }

  @Override
  public boolean isEnabled(int position)
  {
    return true;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer)
  {
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer)
  {
  }

  private OnAmountChangedListener ratingListener;
  private DisplayMetrics displayMetrics;
  private List<ActivityChildEntity> children;
  private Activity activity;
  private Fragment fragment;

  /**
   * The fragment must implement OnAmountChangedListener, but that is only checked by a cast when a
   * rating changes; the activity is used to load child photos and to start the detail screen.
   */
  public ActivityListAdapter(List<ActivityChildEntity> children, Activity activity, Fragment fragment)
  {
    this.children = children;
    this.activity = activity;
    this.fragment = fragment;
    this.displayMetrics = this.activity.getResources().getDisplayMetrics();
  }

  @Override
  public int getCount()
  {
    return this.children.size();
  }

  public ActivityChildEntity getChild(int position)
  {
    return this.children.get(position);
  }

  @Override
  public Object getItem(int position)
  {
    return getChild(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Row ids are the entries' own id values, and hasStableIds returning true relies on each entry
    // keeping its id.
    return getChild(position).id;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup)
  {
    final ActivityChildEntity item = getChild(position);

    if (view == null)
    {
      // A recycled row is refilled, not rebuilt, so every view in it is set again below.
      view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.history_activity_item, null);
    }

    TextView topLabel = (TextView) view.findViewById(R.id.top_label);
    ImageView childImage = (ImageView) view.findViewById(R.id.child_image);
    ImageView feedImage = (ImageView) view.findViewById(R.id.image_feed);
    TextView descriptionLabel = (TextView) view.findViewById(R.id.description_label);
    RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

    // The old listener is removed before setRating because the listener below ignores fromUser;
    // otherwise showing this entry's rating in a reused row would report a change for the entry
    // the row showed before.
    ratingBar.setOnRatingBarChangeListener(null);

    topLabel.setText(item.activity.name);
    descriptionLabel.setText(item.activity.description);
    feedImage.setImageResource(DaycareUtilities.getDrawableIdByName(item.activity.activityTypeLink));

    DaycareUtilities.loadChildImage(this.activity, item.child, childImage);

    // an unset rating (-1) is shown as the middle value
    float rating = item.rating != -1 ? item.rating : 3.0F;
    ratingBar.setRating(rating);
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
    {

      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
      {
        // The cast runs on every change, so a fragment that does not implement
        // OnAmountChangedListener throws ClassCastException only at this point.
        ratingListener = (OnAmountChangedListener) fragment;
        // The bar's current value is sent with the activity id, the child's childId and the entry
        // id, which together identify the row.
        ratingListener.onAmountChanged(item.activity.activityId, item.child.childId, item.id, ratingBar.getRating());
      }
    });
    view.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        // The intent carries no extras, so the tapped activity reaches the detail screen only
        // through the application instance set here.
        DaycareApplication.getInstance().setActivity(item.activity);

        Intent intent = new Intent(activity, ActivityDetailActivity.class);
        activity.startActivity(intent);
      }
    });

    return view;
  }

  @Override
  public boolean isEmpty()
  {
    return this.children.size() == 0;
  }

}
