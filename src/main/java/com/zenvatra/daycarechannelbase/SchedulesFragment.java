/*
 * Shows one weekday's class schedule for one child at a time. A row of child avatars is built from
 * DAOManager.getChildren, with the first child selected. The arrows step through the days of the
 * week, wrapping between Sunday and Saturday. Schedules are read from the database into a map
 * keyed by class id and then by weekday. showClassesForDay copies the chosen day's list into
 * daySchedules, which the adapter shares. SchedulesService runs when the screen is created and
 * when refresh is chosen from the menu; its result reloads the map and hides the progress view.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ClassScheduleObject;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.SchedulesService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SchedulesFragment extends BaseScreenFragment implements View.OnClickListener, ServiceResultReceiver.ResultListener {
	
	private final static String TAG = AgendaFragment.class.getSimpleName();
	
	private ActivityNavigator navigationHost;
	
	private ImageView leftArrow, rightArrow;
	private TextView dayLabel;
	private ListView listView;
	
	private LinearLayout childrenPanel;
	private View progressContainer;
	
	private SchedulesAdapter scheduleAdapter;
	/**
	 * The adapter holds this same list, so it must be changed in place and never reassigned.
	 */
	private List<ClassScheduleObject> daySchedules;
	/**
	 * The outer key is a child's classId and the inner key is a Calendar DAY_OF_WEEK value.
	 */
	private HashMap<Integer, HashMap<Integer, List<ClassScheduleObject>>> schedulesByChildAndDay;
	
	/**
	 * Holds Calendar constants, from SUNDAY (1) to SATURDAY (7).
	 */
	private int dayOfWeek;
	private List<ChildEntity> children;
	private ChildEntity selectedChild;
	private ServiceResultReceiver serviceReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and adds the refresh item.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schedules_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		progressContainer = getActivity().findViewById(R.id.schedulesProgressBarContainer);
        dayLabel = (TextView) getActivity().findViewById(R.id.title);
		leftArrow = (ImageView) getActivity().findViewById(R.id.left_image);
		rightArrow = (ImageView) getActivity().findViewById(R.id.right_image);
		childrenPanel = (LinearLayout) getActivity().findViewById(R.id.children_panel);
		listView = (ListView) getActivity().findViewById(R.id.schedules_listview);
		
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		
		updateDayLabel();
		
		try {
			children = DAOManager.getChildren();
			
			if (children.size() > 0) {
				selectedChild = children.get(0);
			}

			for (ChildEntity child : children) {
				ImageView imageView = new ImageView(getActivity());
				// 45 dp is converted with the screen density. At density 2.0 this gives 90 px, and
				// the 10 dp left margin gives 20 px.
				int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getActivity().getResources().getDisplayMetrics());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
				layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
				imageView.setLayoutParams(layoutParams);
				imageView.setOnClickListener(this);
				// The tag carries the ChildEntity itself. selectChild compares tags to it by
				// identity, and onClick reads it back.
				imageView.setTag(child);
				DaycareUtilities.loadChildImage(getActivity(), child, imageView);
				childrenPanel.addView(imageView);
			}
		} catch (SQLException e) {
			// If the query fails, children falls back to an empty list, so no child is selected
			// below.
			children = new ArrayList<ChildEntity>();
		}
		
		dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		daySchedules = new ArrayList<ClassScheduleObject>();
		
		scheduleAdapter = new SchedulesAdapter(daySchedules);
		listView.setAdapter(scheduleAdapter);
		
		if (children.size() > 0) {
			// selectChild also loads the schedules. With no children, schedulesByChildAndDay stays
			// null until the service result arrives, and showClassesForDay does not read it while
			// selectedChild is null.
			selectChild(selectedChild);
		}
		
		fetchSchedules();
	}
	
	private void selectChild(ChildEntity child) {
		selectedChild = child;
		
		for (int i = 0; i < childrenPanel.getChildCount(); ++i) {
			View view = childrenPanel.getChildAt(i);
			
			// Tags are compared by identity. The chosen avatar is drawn fully opaque and every
			// other one at 0.5.
			if (view.getTag() == child) {
				setViewAlpha(view, 1f);
			} else {
				setViewAlpha(view, 0.5f);
			}
		}
		
		loadSchedules();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setViewAlpha(View view, float alpha) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// View.setAlpha needs API 11. Before that, a zero-length AlphaAnimation with fillAfter
			// holds the alpha in place.
			AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
			anim.setDuration(0);
			anim.setFillAfter(true);
			view.startAnimation(anim);
		} else {
			view.setAlpha(alpha);
		}
    }
	
	private void updateDayLabel() {
		Calendar calendar = Calendar.getInstance();
		// This moves to that weekday in the current week and names it in the default locale. For
		// example, 2 gives "Monday" in an English locale.
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		dayLabel.setText(day);
	}

	private void fetchSchedules() {
		progressContainer.setVisibility(View.VISIBLE);
		
		// A new receiver is made per call, with its Handler on the calling thread's looper.
		serviceReceiver = new ServiceResultReceiver(new Handler());
		serviceReceiver.setListener(this);
        Intent intent = new Intent(getActivity(), SchedulesService.class);
        intent.putExtra("EXTRA_RECEIVER", serviceReceiver);
        getActivity().startService(intent);
	}
	
	private void loadSchedules() {
		try {
			// This reloads schedules for all children. On a database error the map becomes empty,
			// so no classes are shown.
			schedulesByChildAndDay = DAOManager.getAllClassSchedules();
		} catch (SQLException e) {
			schedulesByChildAndDay = new HashMap<Integer, HashMap<Integer, List<ClassScheduleObject>>>();
		}
		
		showClassesForDay();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		navigationHost = (ActivityNavigator) getActivity();
		navigationHost.selectNavigationItem(12);
		getActivity().setTitle(R.string.menu_schedules);
	}
	
	private void showClassesForDay() {
		updateDayLabel();
		
		// The list is cleared and refilled in place because the adapter holds this exact list.
		daySchedules.clear();
		
		// no child is selected when there are no children
		HashMap<Integer, List<ClassScheduleObject>> classes = selectedChild != null ? schedulesByChildAndDay.get(selectedChild.classId) : null;
		
		if (classes != null) {
			List<ClassScheduleObject> schedules = classes.get(dayOfWeek);
			
			if (schedules != null) {
				daySchedules.addAll(schedules);
			}
		}
		
		// The adapter is notified first, then the empty image is shown when the chosen day has no
		// classes.
		scheduleAdapter.notifyDataSetChanged();
		DaycareUtilities.setEmptyImageVisible(getActivity(), daySchedules.size() == 0);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if (getActivity() != null && !getActivity().isFinishing()) { // the fragment may be destroyed
	        // Unlike RequestsFragment, a cancelled result still reloads from the database after
	        // the message is shown.
	        if (resultCode == Activity.RESULT_CANCELED) {
	        	MessageHelper.getInstance().showProblemsMessage(getActivity());
	        }
	        
	        loadSchedules();
		}
		
        // The progress view is hidden even when the activity is gone or finishing.
        progressContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == R.id.left_image) {
			// Steps back with wrapping: from SUNDAY (1) it moves to SATURDAY (7), otherwise one
			// day earlier. The right arrow does the reverse, going from SATURDAY to SUNDAY.
			if (dayOfWeek == Calendar.SUNDAY) {
				dayOfWeek = Calendar.SATURDAY;
			} else {
				--dayOfWeek;
			}
			
			showClassesForDay();
		} else if (id == R.id.right_image) {
			if (dayOfWeek == Calendar.SATURDAY) {
				dayOfWeek = Calendar.SUNDAY;
			} else {
				++dayOfWeek;
			}
			
			showClassesForDay();
		} else {
			// Any other clicked view is treated as a child avatar, whose tag holds its
			// ChildEntity.
			selectChild((ChildEntity) view.getTag());
			showClassesForDay();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			// Starts a new fetch and returns true to mark the item as handled.
			fetchSchedules();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
