/*
 * Shows a paged comment list for one shop, filtered by a radio group into four types. loadData
 * builds a CommentApi request from the shared fields currentPage, type, shop_id and isLoadMore.
 * Its callback either appends a page or replaces the whole list, switching between the list and an
 * empty background. A refresh or a filter change resets to page 1. A load-more raises the page
 * before asking and lowers it again when the call fails, and onLoad stops both pull indicators
 * after every outcome.
 */
package com.welnorex.frame.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.BusinessShopCommentFragmentAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.CommentApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.CommentModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BusinessCommentFragment extends Fragment implements
		XListView.IXListViewListener {
	private CommentApi api;
	private ApiClient apiClient;
	/**
	 * One-based page sent with each request; reset to 1 by refresh and filter changes.
	 */
	private int currentPage = 1;
	/**
	 * True only during a load-more: the response is then appended instead of replacing the list,
	 * and the views are not hidden first.
	 */
	private boolean isLoadMore = false;
	private xUtilsImageLoader imageLoader;
	private List<CommentModel> list;
	private BusinessShopCommentFragmentAdapter adapter;
	private Integer shop_id;
	@ViewInject(R.id.xlv)
	private XListView xListView;
	@ViewInject(R.id.rg_comment)
	private RadioGroup rg_comment;
	@ViewInject(R.id.rl_bg)
	private RelativeLayout rl_bg;
	/**
	 * Filter code sent to the server, set from the rb_all, rb_good, rb_mid and rb_bad buttons as
	 * 1, 2, 3 and 4.
	 */
	private int type = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.business_shop_comment_list_fragment,
				null);
		ViewUtils.inject(this, v);
		// Arguments must be set by the creator; a missing "shopid" gives 0.
		shop_id = getArguments().getInt("shopid", 0);
		imageLoader = new xUtilsImageLoader(getActivity());

		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		apiClient = new ApiClient(getActivity());
		list = new ArrayList<CommentModel>();
		currentPage = 1;
		isLoadMore = false;
		((RadioButton)v.findViewById(R.id.rb_all)).setChecked(true);
		
		rg_comment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A filter change always starts over at page 1 and replaces the list.
				isLoadMore = false;
				currentPage = 1;
				switch (checkedId) {
				case R.id.rb_all:
					type =  1;
					break;
				case R.id.rb_good:
					type = 2;
					break;
				case R.id.rb_mid:
					type = 3;
					break;
				case R.id.rb_bad:
					type =4;
					break;
					// An unknown id keeps the previous type, but the list is still reloaded.
					default:
				}
				loadData();
			}
		});
		loadData();

		return v;
	}

	private void loadData() {
		// A fresh load hides both the list and the empty background, so old results are not shown
		// under the new filter.
		if (!isLoadMore) {
			xListView.setVisibility(View.GONE);
			rl_bg.setVisibility(View.GONE);
		}
		api = new CommentApi();
		api.page = currentPage;
		api.act = "list";
		api.type = type;
		api.shop_id = shop_id;
		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(String jsonStr) {
				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<CommentModel>>>() {
					}.getType();
					BaseModel<List<CommentModel>> base = gson.fromJson(jsonStr,
							type);
					// Load-more path: an empty page only shows a toast and leaves the list as it
					// is.
					if (isLoadMore) {
						if (base.result == null || !(base.result.size() > 0)) {
							ToastUtils.showShortToast(getActivity(),
									R.string.list_string_empty);
						} else {
							list.addAll(base.result);
							adapter.notifyDataSetChanged();
						}
					} else {
						// Fresh-load path: an empty result shows the empty background. Otherwise
						// the response list becomes the list, and a new adapter is built around
						// it.
						list.clear();
						if (base.result == null || !(base.result.size() > 0)) {
							xListView.setVisibility(View.GONE);
							rl_bg.setVisibility(View.VISIBLE);
						} else {
							list = base.result;
							xListView.setVisibility(View.VISIBLE);
							rl_bg.setVisibility(View.GONE);
							setAdapter();
						}
					}
				}
				// Runs even when the response is blank, so the refresh and load-more indicators
				// always stop.
				onLoad();
			}

			@Override
			public void onError(String error) {
				onLoad();
				// A failed page is asked for again by the next load-more.
				if (isLoadMore) {
					currentPage--;
				}
				ProgressDialogUtil.closeLoadingDialog();
			}

			@Override
			public void onException(Exception e) {
				onLoad();
				if (isLoadMore) {
					currentPage--;
				}
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);

	}

	protected void setAdapter() {
		// No adapter is built for an empty list, so the list view keeps its previous adapter.
		if (list != null && list.size() > 0) {
			adapter = new BusinessShopCommentFragmentAdapter(getActivity(),
					list, imageLoader);
			xListView.setAdapter(adapter);
			// Pauses image loading while the list scrolls and while it flings.
			xListView.setOnScrollListener(new PauseOnScrollListener(imageLoader
					.getBitmapUtils(), true, true));
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onRefresh() {
		isLoadMore = false;
		currentPage = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		currentPage++;
		loadData();
	}

	/**
	 * Both indicators are stopped, because the caller does not track which one is running.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

}
