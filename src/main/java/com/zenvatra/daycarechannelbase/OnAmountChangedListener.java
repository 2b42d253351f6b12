/*
 * Declares one callback that reports an amount for a child, year and month.
 */
package com.zenvatra.daycarechannelbase;

public interface OnAmountChangedListener {
	public void onAmountChanged(int childId, int year, int month, float amount);
}
