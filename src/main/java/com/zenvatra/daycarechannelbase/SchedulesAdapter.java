/*
 * Binds a list of ClassScheduleObject items to schedule_item rows, each showing the description, a
 * coloured block and a formatted time range. It keeps the caller's list by reference.
 * SchedulesFragment clears and refills that list in place and then calls notifyDataSetChanged.
 */
package com.zenvatra.daycarechannelbase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ClassScheduleObject;
import com.zenvatra.dcjuniors.R;

import java.util.List;

public class SchedulesAdapter extends BaseAdapter {

	private List<ClassScheduleObject> classes;
	
	public SchedulesAdapter(List<ClassScheduleObject> classes) {
		super();
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem yields null and getItemId yields 0 for every row, so rows are only read through
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ClassScheduleObject classSchedule = classes.get(position);
		
		if (view == null) {
			view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.schedule_item, null);
		}
		
		TextView descriptionLabel = (TextView) view.findViewById(R.id.schedule_item_description);
		TextView timeLabel = (TextView) view.findViewById(R.id.schedule_item_time);
		View colorBlock = view.findViewById(R.id.schedule_item_layout);

		descriptionLabel.setText(classSchedule.description);
		// Color.parseColor throws IllegalArgumentException for any string it cannot parse, such as
		// one not in #RRGGBB, #AARRGGBB or a named colour form.
		colorBlock.setBackgroundColor(Color.parseColor(classSchedule.color));
		timeLabel.setText(DaycareUtilities.formatScheduleTimeRange(classSchedule));

		return view;
	}
}
