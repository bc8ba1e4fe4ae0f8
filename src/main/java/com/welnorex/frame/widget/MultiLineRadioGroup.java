/*
 * Lays RadioButtons out left to right and starts a new row when the next button would pass the
 * available width. Because a plain ViewGroup gives no radio grouping, the checked state is managed
 * by hand: after any click, only the tapped button stays checked. addAll creates the buttons and
 * their click handlers. onMeasure and onLayout run the same wrapping walk, so they must change
 * together.
 */
package com.welnorex.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.List;

/**
 * 可换行的单选组：选项按行排列，放不下时换到下一行
 */
public class MultiLineRadioGroup extends ViewGroup {

	public interface OnCheckedChangedListener {
		public void onItemChecked(MultiLineRadioGroup parent, int position,
				boolean checked);
	}

	private OnCheckedChangedListener onCheckedChangedListener;

	public MultiLineRadioGroup(Context context) {
		super(context);
	}

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
		this.onCheckedChangedListener = listener;
	}

	/**
	 * 每个字符串加为一个选项，回调里的位置就是它在列表中的下标
	 */
	public void addAll(List<String> items) {
		for (String item : items) {
			final RadioButton button = new RadioButton(getContext());
			button.setText(item);
			// Captured before addView, so it equals this button's child index. If buttons are
			// already present, numbering continues from them.
			final int position = getChildCount();
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the tapped index and clears all others, including buttons added by
					// later addAll calls.
					for (int i = 0; i < getChildCount(); i++) {
						((RadioButton) getChildAt(i)).setChecked(i == position);
					}
					if (onCheckedChangedListener != null) {
						onCheckedChangedListener.onItemChecked(
								MultiLineRadioGroup.this, position, true);
					}
				}
			});
			addView(button);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test puts a child wider than the row on a row of its own, instead of first
			// emitting an empty row. Example with a max of 300 and widths 120, 120, 120: the third
			// starts at 240, and 360 > 300, so it wraps. The width is 240 and the height is the
			// two row heights summed.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Repeats onMeasure's test against the width actually assigned, so the rows match what
			// was measured.
			if (x > 0 && x + child.getMeasuredWidth() > r - l) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(),
					y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
