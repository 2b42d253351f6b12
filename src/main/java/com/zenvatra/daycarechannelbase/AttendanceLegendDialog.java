/*
 * Shows the attendance legend layout as a dialog with no title bar; AttendanceFragment opens it
 * from the info button in its header.
 */
package com.zenvatra.daycarechannelbase;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvatra.dcjuniors.R;

public class AttendanceLegendDialog extends DialogFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.attendance_legend, container);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
}
