/*
 * Lets a fragment ask its host activity to highlight a navigation item by index.
 */
package com.zenvatra.daycarechannelbase;

public interface ActivityNavigator {
	public void selectNavigationItem(int index);
}
