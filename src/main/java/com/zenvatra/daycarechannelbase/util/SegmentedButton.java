/*
 * Radio button that paints itself as one segment of a segmented control. A filled shape in
 * segment_color is drawn first, with rounded corners only on the outer side for style 0 or style
 * 2. When unchecked, a white shape inset by a few pixels covers it, leaving a coloured border, and
 * the text is drawn in the segment colour. When checked, the fill is left solid and the text is
 * white. The style comes from the segmentStyle XML attribute.
 */
package com.zenvatra.daycarechannelbase.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;

import com.zenvatra.dcjuniors.R;

public class SegmentedButton extends RadioButton {

	private int    segmentStyle;
	private float  cornerRadius, inset;


	public SegmentedButton(final Context context, final AttributeSet sets) {
		super(context, sets);

		if (this.isInEditMode()) return;

		// 10dp and 2dp are converted to pixels for the current screen; at a density of 2.0 this
		// gives a 20px radius and a 4px inset.
		this.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                              10.0F,
		                                              context.getResources().getDisplayMetrics()
		);
		this.inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                       2.0F,
		                                       context.getResources().getDisplayMetrics()
		);

		final TypedArray a = context.obtainStyledAttributes(sets, R.styleable.SegmentedButton);
		// An unset attribute gives 0, so such a button is drawn as a first segment.
		this.segmentStyle = a.getInt(R.styleable.SegmentedButton_segmentStyle, 0);
		a.recycle();

		// Clears the no-draw flag so that onDraw is called.
		this.setWillNotDraw(false);
	}


	/**
	 * Sets none of the fields, so the radius, inset and style keep their defaults of zero.
	 */
	public SegmentedButton(final Context context, final AttributeSet sets, final int defStyle) {
		super(context, sets, defStyle);
	}


	@Override
	public void setOnClickListener(final OnClickListener l) {
		// The real listener is wrapped so that every click also invalidates the view, and the
		// checked or unchecked look is repainted.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				SegmentedButton.this.invalidate();
				l.onClick(v);
			}
		});
	}


	@Override
	public void onDraw(final Canvas canvas) {
		final String DisplayText = this.getText().toString();

		final Paint textPainter = new Paint();
		textPainter.setAntiAlias(true);
		textPainter.setTextSize(this.getTextSize());
		textPainter.setTextAlign(Paint.Align.CENTER);

		final Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(this.getResources().getColor(R.color.segment_color));
		final Paint whitePainter = new Paint();
		whitePainter.setColor(Color.WHITE);

		// Style 0 is the first segment, style 2 the last one; others are middle segments
		if (this.segmentStyle == 0) {
			// The rounded rectangle gives all four corners a curve; the plain rectangle from
			// cornerRadius to the right edge squares the right-hand corners again, leaving only
			// the left side rounded.
			final RectF roundRect = new RectF(0, 0, this.getWidth(), this.getHeight());
			canvas.drawRoundRect(roundRect, this.cornerRadius, this.cornerRadius, backgroundPaint);

			final RectF fillingRect = new RectF(this.cornerRadius, 0, this.getWidth(), this.getHeight());
			canvas.drawRect(fillingRect, backgroundPaint);
		} else if (this.segmentStyle == 2) {
			final RectF roundRect = new RectF(0, 0, this.getWidth(), this.getHeight());
			canvas.drawRoundRect(roundRect, this.cornerRadius, this.cornerRadius, backgroundPaint);
			// The mirror case: the plain rectangle covers everything except the last cornerRadius
			// pixels, so only the right corners stay rounded.
			final RectF fillingRect = new RectF(0, 0, this.getWidth() - this.cornerRadius, this.getHeight());
			canvas.drawRect(fillingRect, backgroundPaint);
		} else {
			final RectF roundRect = new RectF(0, 0, this.getWidth(), this.getHeight());
			canvas.drawRect(roundRect, backgroundPaint);
		}

		if (this.isChecked()) {
			textPainter.setColor(Color.WHITE);
		} else {
			if (this.segmentStyle == 0) {
				final RectF whiteRoundRect = new RectF(this.inset,
				                                       this.inset,
				                                       this.getWidth() - this.inset,
				                                       this.getHeight() - this.inset
				);
				canvas.drawRoundRect(whiteRoundRect, this.cornerRadius, this.cornerRadius, whitePainter);

				// On the inner edge the white area stops half an inset from the side. With two
				// segments side by side, 0.5 × 4px on each side gives a 4px divider, the same
				// width as the outer border.
				final RectF fillingRect = new RectF(this.inset + this.cornerRadius,
				                                    this.inset,
				                                    this.getWidth() - this.inset * 0.5f,
				                                    this.getHeight() - this.inset
				);
				canvas.drawRect(fillingRect, whitePainter);
			} else if (this.segmentStyle == 2) {
				final RectF whiteRect = new RectF(this.inset,
				                                  this.inset,
				                                  this.getWidth() - this.inset,
				                                  this.getHeight() - this.inset
				);
				canvas.drawRoundRect(whiteRect, this.cornerRadius, this.cornerRadius, whitePainter);

				final RectF fillingWhiteRect = new RectF(this.inset * 0.5f,
				                                         this.inset,
				                                         this.getWidth() - this.inset - this.cornerRadius,
				                                         this.getHeight() - this.inset
				);
				canvas.drawRect(fillingWhiteRect, whitePainter);
			} else {
				// A middle segment uses half an inset on both sides, so its dividers with both
				// neighbours come out at the full inset width.
				final RectF whiteRect = new RectF(this.inset * 0.5f,
				                                  this.inset,
				                                  this.getWidth() - this.inset * 0.5f,
				                                  this.getHeight() - this.inset
				);
				canvas.drawRect(whiteRect, whitePainter);
			}

			textPainter.setColor(this.getResources().getColor(R.color.segment_color));
		}
		// The text is centred on x, and its baseline sits at two thirds of the height using
		// integer division; for example, a height of 60 gives a baseline at 40.
		canvas.drawText(DisplayText, this.getWidth() / 2, this.getHeight() * 2 / 3, textPainter);
	}
}
