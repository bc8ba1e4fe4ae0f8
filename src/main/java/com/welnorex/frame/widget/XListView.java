/*
 * A ListView with two extra rows. The header row appears while the user pulls down from the top.
 * The footer row loads more on a tap or on an upward swipe at the end. When the gesture ends,
 * onTouchEvent starts a refresh or a load, and either one stays busy until the caller calls
 * stopRefresh or stopLoadMore. Loading more stays off until setPullLoadEnable(true), and the
 * footer is attached by the first setAdapter.
 */
package com.welnorex.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.frame.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView
 */
public class XListView extends ListView {
	/** 拉动超过这个距离（像素）松手才刷新或加载 */
	private static final int PULL_DISTANCE = 60;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mIsFooterReady;
	/**
	 * -1 means no press is being tracked. It is set on ACTION_DOWN and reset when the gesture
	 * ends.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = new LinearLayout(context);
		mHeaderContent = LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, mHeaderView, false);
		mHeaderHint = (TextView) mHeaderContent
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContent
				.findViewById(R.id.xlistview_header_time);
		// While its content is hidden, the header row has no height until a pull shows it; the
		// wrapper itself stays in the list.
		mHeaderContent.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderContent);
		addHeaderView(mHeaderView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		// With loading off, the footer row remains but shows no hint and ignores taps;
		// startLoadMore checks the same flag.
		mFooterView.setClickable(enable);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderContent.setVisibility(View.GONE);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& ev.getRawY() - mDownY > 0) {
				mHeaderContent.setVisibility(View.VISIBLE);
				mHeaderHint.setText(ev.getRawY() - mDownY > PULL_DISTANCE ? "松开刷新"
						: "下拉刷新");
			}
			break;
		default:
			// Any action other than down and move ends the gesture. With no tracked press the
			// distance is 0, so nothing starts.
			float deltaY = mDownY < 0 ? 0 : ev.getRawY() - mDownY;
			mDownY = -1;
			if (getFirstVisiblePosition() == 0 && deltaY > PULL_DISTANCE
					&& !mPullRefreshing) {
				mPullRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				mHeaderContent.setVisibility(View.GONE);
			}
			// getCount includes the header and footer, so this holds when the footer row is
			// visible; an upward drag of more than 60 px then loads more.
			if (getLastVisiblePosition() == getCount() - 1 && -deltaY > PULL_DISTANCE) {
				startLoadMore();
			}
			break;
		}
		// The event is always passed on, so normal scrolling continues.
		return super.onTouchEvent(ev);
	}
}
