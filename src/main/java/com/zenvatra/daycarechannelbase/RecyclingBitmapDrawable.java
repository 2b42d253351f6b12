package com.zenvatra.daycarechannelbase;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 
 * A BitmapDrawable that keeps track of whether it is currently being displayed or cached. If the drawable is 
 * no longer being display or cached, {@link android.graphics.Bitmap#recycle()} will be called on this drawable's bitmap.
 *
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	/**
	 * ref count for cache
	 */
	private int cacheReferences = 0;
	
	/**
	 * ref count for displays
	 */
	private int displayReferences = 0;
	/**
	 * Has the drawable been displayed?
	 */
	private boolean hasBeenLoaded;

	/**
	 * Both counters start at 0. The bitmap is recycled only after it has been displayed at least
	 * once and both counts have dropped to zero or below.
	 */
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
	
	/**
	 * Increase ref count for display
	 * 
	 * @param isDisplayed Is the associate drawable being displayed?
	 */
	public void setDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if(isDisplayed) {
				displayReferences++;
				hasBeenLoaded = true;
			}
			else {
				displayReferences--;
			}
		}
		
		// The check runs after the counter lock is released. recycleIfUnused then takes the same
		// monitor itself.
		recycleIfUnused();
	}
	
	/**
	 * Increase ref count for cache
	 * 
	 * @param isCached Is the associate drawable being cached?
	 */
	public void setCached(boolean isCached) {
		synchronized (this) {
			if(isCached) {
				cacheReferences++;
			}
			else {
				cacheReferences--;
			}
		}
		
		recycleIfUnused();
	}
	
	/**
	 * If no longer displayed or cached, recycle
	 */
	private synchronized void recycleIfUnused() {
		if(cacheReferences <= 0 && displayReferences <= 0) {
			// Without hasBeenLoaded, a bitmap that was cached and evicted before ever being shown
			// would be recycled. Counts below zero still count as unused.
			if(hasBeenLoaded && hasValidBitmap()) {
				getBitmap().recycle();
			}
		}
	}
	
	/**
	 * Check bitmap
	 * 
	 * @return true if its a valid bitmap
	 */
	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return !(bitmap == null || bitmap.isRecycled());
	}
}
