/*
 * A RatingBar subclass that adds no behaviour of its own; each constructor passes its arguments
 * straight to the matching RatingBar constructor.
 */
package com.welnorex.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 评分星条
 */
public class FlexibleRatingBar extends RatingBar {

	public FlexibleRatingBar(Context context) {
		super(context);
	}

	public FlexibleRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlexibleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
