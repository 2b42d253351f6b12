/*
 * Supplies the image viewer's URLs from the application's current selection, and adds a width
 * parameter to a single URL.
 */
package com.zenvatra.daycarechannelbase;

import android.text.TextUtils;

import java.util.Locale;

public class ImageUrls {

	/** The images ImageDetailActivity pages through, as its launcher selected them. */
	public static String[] getUrls() {
		return DaycareApplication.getInstance().getSelectedItems();
	}


	public static String withWidth(String url, int width) {
		// url must not be null, and a blank url yields null. Example: "a?x=1" with 200 gives
		// "a?x=1&w=200".
		if (TextUtils.isEmpty(url.trim())) {
			return null;
		}
		// A zero or negative width returns the url unchanged.
		if (width > 0) {
			// Locale.US keeps the digits ASCII whatever the device locale is.
			return String.format(Locale.US, "%s&w=%d", url, width);
		}
		return url;
	}
}
