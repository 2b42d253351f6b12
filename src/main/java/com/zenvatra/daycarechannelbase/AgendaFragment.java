/*
 * Shows one child's daily form for one date as HTML in a web view, with arrows that move one day
 * back or forward and a row of child photos for switching child. The arguments may give a date and
 * a child id; onActivityCreated builds the photo row from the database, picks a child and calls
 * selectChild, which dims the other photos and calls loadDailyForm. loadDailyForm shows the stored
 * form, or starts DailyFormService with a result receiver when a fetch is forced or no body is
 * stored. onReceiveResult then reads the database again and shows the form, or falls back to the
 * latest stored form when no date was given. The flags loadPending and dateDefaulted are shared by
 * these methods and decide when a fetch is forced and when that fallback may run.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.DailyFormEntity;
import com.zenvatra.daycarechannelbase.service.DailyFormService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AgendaFragment extends BaseScreenFragment implements View.OnClickListener, ServiceResultReceiver.ResultListener
{
  private static final String TAG = "jt";

  /**
   * A new receiver replaces this one on every fetch; each receiver reports to this fragment, so
   * results from earlier fetches still reach onReceiveResult.
   */
  private ServiceResultReceiver receiver;
  private ActivityNavigator host;

  private WebView webView;
  private ImageView leftImage;
  private ImageView rightImage;
  private TextView titleLabel;
  private LinearLayout childrenPanel;
  private View progressContainer;

  private List<ChildEntity> children;
  private ChildEntity selectedChild;
  private Date selectedDate;
  /**
   * True only when no usable date argument was given and today was used; it allows the single
   * fallback to the latest form and is never set again once cleared.
   */
  private boolean dateDefaulted;
  /**
   * Compared with ChildEntity.id, not childId; getInt returns 0 when the argument is missing, and
   * only values above 0 select a child.
   */
  private int initialChildId;
  /**
   * While true, loadDailyForm starts a service fetch even if a form is stored; refreshDailyForm
   * clears it.
   */
  private boolean loadPending;
  private boolean refreshRequested;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.agenda, container, false);

    // getArguments() must not be null; onCreateView reads its values without a check.
    refreshRequested = getArguments().getBoolean("EXTRA_REFRESH");
    String dateStr = getArguments().getString("EXTRA_DATE");
    if (dateStr != null)
    {
      try
      {
        // A date that cannot be parsed is logged and left null, so onActivityCreated falls back to
        // today as if no date had been given.
        selectedDate = DaycareUtilities.parseDate(dateStr);
      }
      catch (ParseException e)
      {
        Log.e(TAG, e.getMessage(), e);
      }
    }
    initialChildId = getArguments().getInt("EXTRA_CHILD_ID");

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // These views are found through the activity, so their ids must resolve there to this
    // fragment's layout.
    progressContainer = getActivity().findViewById(R.id.agendaProgressBarContainer);

    webView = (WebView) getActivity().findViewById(R.id.agenda_web_view);
    // JavaScript is enabled so that scripts in the form HTML can run.
    webView.getSettings().setJavaScriptEnabled(true);

    titleLabel = (TextView) getActivity().findViewById(R.id.title);
    leftImage = (ImageView) getActivity().findViewById(R.id.left_image);
    rightImage = (ImageView) getActivity().findViewById(R.id.right_image);
    childrenPanel = (LinearLayout) getActivity().findViewById(R.id.children_panel);

    leftImage.setOnClickListener(this);
    rightImage.setOnClickListener(this);

    if (selectedDate == null)
    {
      dateDefaulted = true;
      selectedDate = new Date();
    }
    else
    {
      dateDefaulted = false;
    }
    updateTitle();

    try
    {
      children = DAOManager.getChildren();

      if (children.size() > 0)
      {
        // select the child if one is specified through extra
        if (initialChildId > 0)
        {
          // The loop does not stop at a match, so if two children shared an id, the last one would
          // be selected.
          for (ChildEntity child : children)
          {
            if (child.id == initialChildId)
            {
              selectedChild = child;
            }
          }
        }

        // With no id given or no match, the first child is used.
        if (selectedChild == null)
        {
          selectedChild = children.get(0);
        }
      }

      for (ChildEntity child : children)
      {
        ImageView childImage = new ImageView(getActivity());
        // Each photo is a 45dp square with a 10dp left margin; at a density of 2.0 that is 90 by
        // 90 pixels with a 20 pixel margin.
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getActivity().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
        childImage.setLayoutParams(layoutParams);
        childImage.setOnClickListener(this);
        // The tag holds the entity itself; selectChild compares tags by reference and onClick
        // reads the tag to know which child was tapped.
        childImage.setTag(child);
        DaycareUtilities.loadChildImage(getActivity(), child, childImage);
        childrenPanel.addView(childImage);
      }
    }
    catch (SQLException e)
    {
      // After a database error the list is empty, so no child is selected and no form is loaded.
      children = new ArrayList<ChildEntity>();
    }

    // Forces the first load to ask the service even when a form is already stored.
    loadPending = true;

    if (children.size() > 0)
    {
      selectChild(selectedChild);
    }
  }

  private void selectChild(ChildEntity child)
  {
    selectedChild = child;

    for (int i = 0; i < childrenPanel.getChildCount(); i++)
    {
      View childView = childrenPanel.getChildAt(i);
      // A reference comparison; it works because the tags and every child passed in come from the
      // same children list.
      if (childView.getTag() == child)
      {
        setViewAlpha(childView, 1f);
      }
      else
      {
        setViewAlpha(childView, 0.5f);
      }
    }

    Log.e(TAG, String.format("selectChild %d", child.childId));

    // Every selection reloads the form for the current selectedDate.
    loadDailyForm();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setViewAlpha(View view, float alpha)
  {
    // Below Honeycomb, View.setAlpha is not available, so a zero-length AlphaAnimation with
    // fillAfter holds the view at that alpha.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    {
      AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
      animation.setDuration(0);
      animation.setFillAfter(true);

      view.startAnimation(animation);
    }
    else
    {
      view.setAlpha(alpha);
    }
  }

  private void updateTitle()
  {
    titleLabel.setText(DaycareUtilities.formatDate(selectedDate));
  }

  private void loadDailyForm()
  {
    DailyFormEntity entity;
    try
    {
      // The date goes through the numeric format and is parsed back, so the lookup uses only what
      // that format keeps of selectedDate.
      entity = DAOManager.getDailyForm(selectedChild, DaycareUtilities.parseDate(DaycareUtilities.formatDateNumeric(selectedDate)));

      // A fetch starts when it is forced, when nothing is stored, or when the stored form has no
      // body; meanwhile the empty image and the progress container stay up until onReceiveResult
      // hides them.
      if (loadPending || entity == null || entity.body == null)
      {
        Log.e(TAG, String.format("loadDailyForm %s refreshing", entity == null ? "entity is null" : "body is null"));

        DaycareUtilities.setEmptyImageVisible(getActivity(), true);
        webView.loadUrl("about:blank");
        progressContainer.setVisibility(View.VISIBLE);

        refreshDailyForm(selectedDate, selectedChild.childId);
      }
      else
      {
        Log.e(TAG, "loadDailyForm loading entity");
        showDailyForm(entity);

        // Once a stored form is shown, the defaulted date stops counting, so later empty results
        // do not jump to the latest form.
        if (dateDefaulted)
        {
          dateDefaulted = false;
        }
      }
    }
    catch (Exception e)
    {

      // Any failure here hides the progress container and ends the fallback to the latest form.
      Log.e(TAG, e.getMessage(), e);

      progressContainer.setVisibility(View.GONE);

      if (dateDefaulted)
      {
        dateDefaulted = false;
      }
    }
  }

  private void refreshDailyForm(Date date, int childId)
  {
    // Handler() binds to the calling thread's looper, so results are delivered on the thread that
    // started the fetch.
    receiver = new ServiceResultReceiver(new Handler());
    receiver.setListener(this);
    Intent intent = new Intent(getActivity(), DailyFormService.class);
    intent.putExtra("EXTRA_RECEIVER", receiver);
    // The service gets the numeric date text and the child's childId, not its database id.
    intent.putExtra("EXTRA_DATE", DaycareUtilities.formatDateNumeric(date));
    intent.putExtra("EXTRA_CHILD_ID", childId);
    getActivity().startService(intent);

    Log.e(TAG, String.format("refresh %s %d", date, childId));

    // Clearing the flag means only the first load after it was set forces a fetch; later loads use
    // stored forms.
    if (loadPending)
    {
      loadPending = false;
    }
  }

  private void showDailyForm(DailyFormEntity entity)
  {
    DaycareUtilities.setEmptyImageVisible(getActivity(), false);
    // The view is cleared first, then the form HTML is loaded with no base URL.
    webView.loadUrl("about:blank");
    webView.loadDataWithBaseURL(null, entity.body, "text/html", "UTF-8", null);

    // Called after every form that is shown.
    DAOManager.setDailyFormsRead();

    Log.e(TAG, String.format("loadData entity loaded"));
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultData)
  {
    // Results can arrive after the fragment has left its activity or the activity is finishing,
    // and then nothing is updated.
    if (getActivity() == null || getActivity().isFinishing())
    {
      return;
    }

    Log.e(TAG, String.format("onReceiveResult result code: %d", resultCode));

    // Code 0 only shows a message; processing goes on, so a form stored earlier can still be
    // shown.
    if (resultCode == 0)
    {
      MessageHelper.getInstance().showProblemsMessage(getActivity());
    }

    boolean hideProgressBar = false;

    DailyFormEntity entity = null;
    try
    {
      // The lookup uses the current child and date, which may have changed since this fetch
      // started.
      entity = DAOManager.getDailyForm(selectedChild, DaycareUtilities.parseDate(DaycareUtilities.formatDateNumeric(selectedDate)));
    }
    catch (ParseException e)
    {
      Log.e(TAG, e.getMessage(), e);
    }

    if (entity != null && entity.body != null)
    {
      Log.e(TAG, "onReceiveResult loading entity");
      showDailyForm(entity);
      updateTitle();
      hideProgressBar = true;
    }
    else
    {
      Log.e(TAG, "onReceiveResult entity not found");

      // Only while the date is defaulted: the latest stored form is used, whatever its child and
      // date.
      if (dateDefaulted)
      {
        Log.e(TAG, "onReceiveResult getting latest");
        entity = DAOManager.getLatestDailyForm();
      }

      // From here, entity is either this date's form without a body or the latest stored form.
      if (entity != null)
      {
        // The screen moves to the form's date; the local selectedChild shadows the field and is
        // matched by database id.
        selectedDate = entity.date;

        ChildEntity selectedChild = null;
        for (ChildEntity child : children)
        {
          if (child.id == entity.child.id)
          {
            selectedChild = child;
          }
        }

        if (entity.body == null)
        {
          // Fetch the missing body only after a result code of 1, and only once for the latest
          // form: the form's child is selected, so the next result looks up that form.
          if (resultCode == 1 && dateDefaulted)
          {
            if (selectedChild != null)
            {
              Log.e(TAG, "onReceiveResult fetching latest");
              dateDefaulted = false;
              // For example, with today defaulted and code 1, the latest form's child is selected;
              // loadDailyForm finds no body and fetches again, and because dateDefaulted is now
              // false, the next result will not fall back again.
              selectChild(selectedChild);
            }
            else
            {
              // The form's child is not in the list, so nothing more is fetched.
              hideProgressBar = true;
            }
          }
          else
          {
            Log.e(TAG, "onReceiveResult cannot fetch latest");
            hideProgressBar = true;
          }
        }
        else
        {
          Log.e(TAG, "onReceiveResult loading latest");
          if (selectedChild != null)
          {
            // selectChild also runs loadDailyForm for the new date before the form is shown
            // directly below.
            selectChild(selectedChild);
          }
          showDailyForm(entity);
          updateTitle();
          hideProgressBar = true;
        }
      }
      else
      {
        if (dateDefaulted)
        {
          Log.e(TAG, "onReceiveResult latest not found");
        }
        // No form exists for this date and no fallback applies, so the empty image and a blank
        // page are shown.
        DaycareUtilities.setEmptyImageVisible(getActivity(), true);
        webView.loadData("", "text/html", null);
        hideProgressBar = true;
      }
    }

    // The progress container stays visible only in the branch that started another fetch.
    if (hideProgressBar)
    {
      progressContainer.setVisibility(View.GONE);

      if (dateDefaulted)
      {
        dateDefaulted = false;
      }
    }
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.left_image)
    {
      // The arrows move by one calendar day and keep the time of day; they do not set loadPending,
      // so a stored form is shown without a fetch.
      Calendar cal = Calendar.getInstance();
      cal.setTime(selectedDate);
      cal.add(Calendar.DATE, -1);
      selectedDate = cal.getTime();
      updateTitle();
      loadDailyForm();
    }
    else if (id == R.id.right_image)
    {
      Calendar cal = Calendar.getInstance();
      cal.setTime(selectedDate);
      cal.add(Calendar.DATE, 1);
      selectedDate = cal.getTime();
      updateTitle();
      loadDailyForm();
    }
    else
    {
      // Tapping a child photo always fetches from the service for that child.
      loadPending = true;
      selectChild((ChildEntity) view.getTag());
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.refresh_menu, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.action_refresh)
    {
      // The refresh item forces a service fetch for the current child and date.
      loadPending = true;
      loadDailyForm();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The host activity must implement ActivityNavigator or the cast fails; the agenda is
    // navigation item 1.
    this.host = (ActivityNavigator) getActivity();
    this.host.selectNavigationItem(1);
    getActivity().setTitle(R.string.menu_agenda);
  }
}
