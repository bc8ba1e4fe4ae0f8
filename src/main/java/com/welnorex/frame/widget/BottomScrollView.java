/*
 * A ScrollView that watches every touch passed to it without consuming any. A down touch records
 * the finger's start height. While the content is scrolled to its bottom, a move reports upward
 * drags longer than 50 px. An up touch then reports whether the last drag passed 100 px. The
 * listener and layout must be set before touches arrive.
 */
package com.welnorex.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class BottomScrollView extends ScrollView {

	public interface OnScrollToBottomListener {  
        public void onScrollBottomListener(int moveDistance);  
        public void FingerUpLinstener(boolean flog);  
    }  
	
	private OnScrollToBottomListener onScrollToBottom;  
    private int startY = 0;  
    private int moveDistance = 0;  
    private LinearLayout layout;  
	
	public BottomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomScrollView(Context context) {
		super(context);
	}

	/**
	 * The layout's height marks the bottom of the content. Both arguments are used without checks
	 * from the first touch on.
	 */
	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener,LinearLayout layout) {  
        this.layout=layout;  
        onScrollToBottom = listener;  
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			moveDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			// Bottom is reached when the scroll offset plus the viewport height covers the layout.
			// For example, 600 + 800 >= 1400. moveDistance still holds the value from the last
			// move, so a drag of 120 reports true.
			if (getScrollY() + getHeight() >= layout.getHeight()) {
				if(moveDistance>100){
					onScrollToBottom.FingerUpLinstener(true);
				}else{
					onScrollToBottom.FingerUpLinstener(false);
				}
			}
			startY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// positive when the finger moves upward past the bottom of the content
			moveDistance = (int) (startY - ev.getRawY());
			// Starting at 900 and now at 820 gives 80, which is above 50, so the listener is told
			// the distance.
			if (getScrollY() + getHeight() >= layout.getHeight()&&moveDistance>50){
				onScrollToBottom.onScrollBottomListener(moveDistance);
			}
			
			break;
		default:
			break;
		}
		// The event always continues to the ScrollView, so normal scrolling is unaffected.
		return super.dispatchTouchEvent(ev);
	}
}
