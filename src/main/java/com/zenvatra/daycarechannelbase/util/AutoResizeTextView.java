/*
 * Shrinks a single-line text view's text so that the whole string fits the inner width. It starts
 * from the size the view was inflated with and steps down one pixel at a time until the text fits
 * or the minimum is reached. The search runs on every layout pass against a copy of the paint. The
 * size is set only when it differs, because setTextSize starts another layout.
 */
package com.zenvatra.daycarechannelbase.util;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A one-line TextView that shrinks its text to fit its width, down to the minimum size.
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Inflated size in pixels, where every search starts; it is never changed afterwards, so
     * shorter text later grows back to full size.
     */
    private float maxTextSize;
    /**
     * Defaults to the maximum, so until setMinTextSize is called the loop never runs and the text
     * is never shrunk.
     */
    private float minTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        // Asks for a new layout so that the new floor is applied on the next pass.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Compound padding includes any drawables, so this is the width actually left for the
        // text.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Zero or less means the view has no usable width yet; the current size is left as it is.
        if (width <= 0) {
            return;
        }
        // A copy, so that measuring at trial sizes never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: maximum 20, minimum 12.5, text measuring 130 at width 100 steps to 19, 18 and
        // so on; at 13 the next step is clamped to exactly 12.5, never 12.
        while (size > minTextSize && paint.measureText(getText().toString()) > width) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        // getTextSize is in pixels, the same unit as COMPLEX_UNIT_PX, so this comparison is like
        // for like.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
