/*
 * Declares one callback that reports a child's attendance choice for a year and month.
 */
package com.zenvatra.daycarechannelbase;

public interface OnAttendanceChangedListener {
	public void onAttendanceChanged(int childId, int year, int month, boolean goToDaycare);
}
