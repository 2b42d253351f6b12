/*
 * Fills the rows of a list of upcoming activities, one per activity–child entry. Each row shows
 * the activity name, type image, child photo, days left to register, time until departure, the fee
 * in the stored currency with its paid state, and an attendance switch. getView computes the days
 * left to register when it binds the row; while that number is 0 or more, switch changes go to the
 * fragment passed in, cast to OnAttendanceChangedListener. After that an overlay covers the switch
 * and a tap on it shows a toast. A tap on the row stores the activity in the application instance
 * and opens the detail screen.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatra.daycarechannelbase.activity.ActivityDetailActivity;
import com.zenvatra.daycarechannelbase.data.ActivityChildEntity;
import com.zenvatra.daycarechannelbase.util.AutoResizeTextView;
import com.zenvatra.daycarechannelbase.util.MySwitch;
import com.zenvatra.dcjuniors.R;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpcomingActivityAdapter implements ListAdapter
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

  private OnAttendanceChangedListener attendanceListener;
  private DisplayMetrics displayMetrics;
  private List<ActivityChildEntity> children;
  private Activity activity;
  private Fragment fragment;

  /**
   * The fragment must implement OnAttendanceChangedListener, which is only checked by a cast when
   * the switch changes.
   */
  public UpcomingActivityAdapter(List<ActivityChildEntity> children, Activity activity, Fragment fragment)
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
    // Row ids are the entries' own id values, which hasStableIds returning true relies on.
    return getChild(position).id;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup)
  {
    final ActivityChildEntity item = getChild(position);

    if (view == null)
    {
      // A recycled row is refilled, not rebuilt, so every text, color and visibility below is set
      // again for each entry.
      view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.upcoming_activity_item, null);
    }

    TextView topLabel = (TextView) view.findViewById(R.id.top_label);
    ImageView childImage = (ImageView) view.findViewById(R.id.child_image);
    ImageView feedImage = (ImageView) view.findViewById(R.id.image_feed);
    AutoResizeTextView daysToGoValueLabel = (AutoResizeTextView) view.findViewById(R.id.days_to_go_label_value);
    AutoResizeTextView daysToJoinValueLabel = (AutoResizeTextView) view.findViewById(R.id.days_to_join_label_value);
    TextView daysToJoinLabel = (TextView) view.findViewById(R.id.days_to_join_label);
    AutoResizeTextView daysToPayValueLabel = (AutoResizeTextView) view.findViewById(R.id.days_to_pay_label_value);
    TextView daysToPayLabel = (TextView) view.findViewById(R.id.days_to_pay_label);
    TextView toPayLabelTitle = (TextView) view.findViewById(R.id.to_pay_label_title);
    MySwitch attendanceSwitch = (MySwitch) view.findViewById(R.id.switch_joining);
    View attendanceSwitchOverlay = view.findViewById(R.id.switch_joining_overlay);
    TextView joiningLabel = (TextView) view.findViewById(R.id.joining_label);

    // The smallest size the auto-resizing labels may shrink to is 15sp in pixels, for example 30
    // pixels at a scaled density of 2.0.
    daysToGoValueLabel.setMinTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
        DaycareApplication.getInstance().getResources().getDisplayMetrics()));
    daysToJoinValueLabel.setMinTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
        DaycareApplication.getInstance().getResources().getDisplayMetrics()));
    daysToPayValueLabel.setMinTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
        DaycareApplication.getInstance().getResources().getDisplayMetrics()));

    topLabel.setText(item.activity.name);

    // final so the listeners below can use it; the value is fixed when the row is bound, not when
    // the user taps.
    final int daysLeft = DaycareUtilities.daysBetween(new Date(), item.activity.registrationDate);
    // Zero counts as still open; for example, 3 shows "3" with its caption, while -2 shows "--"
    // and hides the caption.
    if (daysLeft >= 0)
    {
      daysToJoinValueLabel.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(daysLeft));
      daysToJoinLabel.setVisibility(View.VISIBLE);
    }
    else
    {
      daysToJoinValueLabel.setText("--");
      daysToJoinLabel.setVisibility(View.INVISIBLE);
    }

    daysToGoValueLabel.setText(DaycareUtilities.formatDayCount(new Date(), item.activity.departureDate));
    // The cast to int drops any fraction, so a fee of 12.75 would show as 12.
    daysToPayValueLabel.setText(String.format(Locale.getDefault(), "%d", (int) item.activity.fee));
    daysToPayLabel.setText(PreferencesManager.getInstance().getCurrency());

    // Both branches set both colors and the title, because a reused row may still show the other
    // state.
    if (item.hasPaid)
    {
      daysToPayLabel.setTextColor(this.activity.getResources().getColor(R.color.gray_3));
      daysToPayValueLabel.setTextColor(this.activity.getResources().getColor(R.color.gray_3));
      toPayLabelTitle.setText(R.string.str_paid);
    }
    else
    {
      daysToPayLabel.setTextColor(this.activity.getResources().getColor(R.color.orange_3));
      daysToPayValueLabel.setTextColor(this.activity.getResources().getColor(R.color.orange_3));
      toPayLabelTitle.setText(R.string.str_to_pay);
    }

    if (item.activity.isCanceled)
    {
      // A canceled activity hides the switch, but the overlay below still follows the registration
      // deadline.
      attendanceSwitch.setVisibility(View.GONE);
      joiningLabel.setText(R.string.str_canceled);
    }
    else
    {
      attendanceSwitch.setVisibility(View.VISIBLE);
      joiningLabel.setText(R.string.str_joining);
    }

    feedImage.setImageResource(DaycareUtilities.getDrawableIdByName(item.activity.activityTypeLink));

    DaycareUtilities.loadChildImage(this.activity, item.child, childImage);

    // Only the exact status "ISATTENDING" counts as joining. A null status would throw here. The
    // previous row's listener is dropped first, so this change reports nothing for that row.
    attendanceSwitch.setOnCheckedChangeListener(null);
    // The comparison is case-sensitive, so any other status, including a different letter case,
    // leaves the switch off.
    attendanceSwitch.setChecked(item.status.equals("ISATTENDING"));
    // once the registration date has passed, the overlay blocks the switch
    if (daysLeft >= 0)
    {
      // While registration is open, the overlay is hidden and the switch can be used.
      attendanceSwitchOverlay.setVisibility(View.GONE);
    }
    else
    {
      attendanceSwitchOverlay.setVisibility(View.VISIBLE);
    }
    attendanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {

      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean joining)
      {
        // A second guard besides the overlay: after the deadline no change is reported, even if
        // the switch changes state.
        if (daysLeft >= 0)
        {
          // The cast runs on every report, so a fragment without OnAttendanceChangedListener fails
          // with ClassCastException only here.
          attendanceListener = (OnAttendanceChangedListener) fragment;
          // The activity id, the child's childId and the entry id identify the row; joining is the
          // switch's new state.
          attendanceListener.onAttendanceChanged(item.activity.activityId, item.child.childId, item.id, joining);
        }
      }
    });
    attendanceSwitchOverlay.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        // The overlay is only visible after the deadline, so this check holds whenever it can be
        // tapped.
        if (daysLeft < 0)
        {
          Toast.makeText(activity, activity.getResources().getString(R.string.str_registration_date_surpassed), Toast.LENGTH_SHORT).show();
        }
      }
    });
    view.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        // The intent carries no extras, so the activity reaches the detail screen only through the
        // application instance set here.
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
