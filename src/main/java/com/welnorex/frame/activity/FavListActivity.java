/*
 * Shows the logged-in user's favourite shops as a paged list with pull-to-refresh and pull-up
 * load-more, and opens a shop detail screen when a row is tapped. onCreate wires the views, reads
 * the login state and then requests page 1. onRefresh and onLoadMore only set currentPage and
 * isLoadMore and then call loadData. The async listener reads isLoadMore as it stands when the
 * response arrives, and uses it to decide whether the parsed shops are appended to list or replace
 * it. The first non-empty replacement builds the adapter.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.HomeFragmentAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.FavApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.ShopModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 收藏列表
 * 
 * 
 */
public class FavListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * One client is built in onCreate and reused for every page request.
	 */
	private ApiClient apiClient;
	xUtilsImageLoader imageLoader;

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.lv_search_result)
	private XListView xListView;
	private HomeFragmentAdapter adapter;
	private List<ShopModel> list;

	/**
	 * Only checkLogin sets these two fields, and userModel stays null unless a user is logged in.
	 * loadData reads userModel.uid, so this screen relies on a logged-in user.
	 */
	private Boolean isLogin;
	private UserModel userModel;

	private FavApi api;
	/**
	 * Page number sent with each request. It starts at 1, onRefresh resets it, onLoadMore raises
	 * it, and a failed load-more lowers it again.
	 */
	private int currentPage = 1;// 当前页

	/**
	 * Tells onComplete whether to append the results (true) or replace the list (false).
	 */
	private boolean isLoadMore = false; // 是否是加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);

		ViewUtils.inject(this);

		imageLoader = new xUtilsImageLoader(this);
		apiClient = new ApiClient(this);
		list = new ArrayList<ShopModel>();
		// Turns on the pull-up footer, so that onLoadMore can be called.
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

		// checkLogin has to run before loadData, because loadData reads userModel.
		checkLogin();
		init();
		loadData();
	}

	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	private void loadData() {

		// A new request object is filled on every call from currentPage, the stored location and
		// the user's uid.
		api = new FavApi();
		api.page = currentPage;
		api.act = "get_list";
		api.user_lat = UserInfoUtils.user_lat;
		api.user_lng = UserInfoUtils.user_lng;
		api.uid = userModel.uid;
		api.type = 1;

		apiClient.api(api, new ApiListener() {
			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(FavListActivity.this, "数据加载中...");
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if (StringUtils.isNotBlank(jsonStr)) {

					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<ShopModel>>>() {
					}.getType();

					BaseModel<List<ShopModel>> base = gson.fromJson(jsonStr, type);
					if (isLoadMore) { // 加载更多

						// An empty page during load-more leaves the list as it is and shows the
						// server's error_msg. currentPage stays raised: if page 3 comes back
						// empty, the next pull-up asks for page 4.
						if (base.result != null && base.result.size() > 0) {
							list.addAll(base.result);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.showShortToast(FavListActivity.this, base.error_msg);
						}

					} else {
						list.clear();
						// The adapter may still hold this list, so it is told at once.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (base.result != null && base.result.size() > 0) {
							// The list is swapped for the parsed list, not copied into. setAdapter
							// then builds a new adapter around this list, so later load-more pages
							// are added to the same list that adapter holds.
							list = base.result;

							setAdapter();

						} else {
							// A refresh with no results leaves list cleared, and any existing
							// adapter has already been notified, so the rows disappear.
							ToastUtils.showShortToast(FavListActivity.this, base.error_msg);
						}
					}
				}
				// Refresh and load-more indicators are stopped here, blank response text too.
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
				ToastUtils.showShortToast(FavListActivity.this, error);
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

	/**
	 * Builds the adapter only when there are rows. Each non-empty refresh creates a fresh adapter.
	 * The scroll listener keeps image loading going while scrolling but pauses it during a fling.
	 */
	protected void setAdapter() {
		if (list != null && list.size() > 0) {
			adapter = new HomeFragmentAdapter(this, list, imageLoader);
			xListView.setAdapter(adapter);
			xListView.setOnScrollListener(new PauseOnScrollListener(imageLoader.getBitmapUtils(), false, true));
		}
	}

	/**
	 * Stops both indicators whichever one was running, then sets the fixed "last updated" label.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");

	}

	private void init() {
		tv_tittle.setText("我的收藏");
		ibtn_back.setOnClickListener(this);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The item is read through parent's adapter rather than list. When the list view
				// has header rows this is the wrapping adapter, so position still maps to the
				// right shop.
				ShopModel model = (ShopModel) parent.getAdapter().getItem(position);

				Intent intent = new Intent(FavListActivity.this, ShopDetailActivity.class);
				intent.putExtra("shopid", model.id);
				intent.putExtra("shop_name", model.shop_name);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from page 1 and replaces the list.
		isLoadMore = false;
		currentPage = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// The page is raised before the request is sent. The error and exception callbacks lower
		// it again.
		currentPage++;
		loadData();
	}
}
