/*
 * One-method callback; implementations receive the drawable and decide where to display it.
 */
package com.zenvatra.daycarechannelbase;

import android.graphics.drawable.Drawable;

/**
 * Receives the daycare logo that DrawableLoadTask loaded.
 */
public interface DrawableLoadListener {
    void setHomeIndicator(Drawable drawable);
}
