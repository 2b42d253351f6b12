/*
 * Callback for a picked full date or for a picked month and year.
 */
package com.zenvatra.daycarechannelbase;

public interface DateSelectionListener {
	public void onDateSelected(int mYear, int mMonth, int mDay);
	public void onMonthYearSet(int mYear, int mMonth);
}
