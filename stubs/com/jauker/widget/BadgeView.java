// Small working replacement for BadgeView: a count on a red oval over a target view's top-right corner.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		float d = getResources().getDisplayMetrics().density;
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(Color.RED);
		setBackground(oval);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * d));
		setMinHeight((int) (18 * d));
		setPadding((int) (4 * d), 0, (int) (4 * d), 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		setLayoutParams(lp);
		setVisibility(View.GONE);
	}

	// The target sits in a FrameLayout, which the badge joins over its top-right corner.
	public void setTargetView(View target) {
		((FrameLayout) target.getParent()).addView(this);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
