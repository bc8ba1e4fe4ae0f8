/*
 * Shows the logged-in user's orders as a paged list with pull-to-refresh and pull-up load-more. It
 * uses the same flow as the favourites list: currentPage and isLoadMore are set by the scroll
 * callbacks and read by the async listener, which either appends parsed orders or replaces the
 * list. It also registers with EventBus, so an OrderEven posted elsewhere reloads page 1 on the
 * main thread. It unregisters in onDestroy.
 */
package com.welnorex.frame.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.welnorex.frame.adapter.OrderListAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.OrderApi;
import com.welnorex.frame.even.OrderEven;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.OrderListModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.XListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 我的订单列表
 * 
 */
public class OrderListActivity extends FragmentActivity implements View.OnClickListener, XListView.IXListViewListener {

	private String TAG = "OrderListActivity";
	private ApiClient apiClient;
	xUtilsImageLoader imageLoader;

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;

	@ViewInject(R.id.lv_search_result)
	private XListView xListView;

	private OrderListAdapter adapter;
	/**
	 * onComplete replaces this list on each non-empty refresh, and the adapter that setAdapter
	 * builds holds the replacement.
	 */
	private List<OrderListModel> list;

	private Boolean isLogin;
	private UserModel userModel;

	private OrderApi api;

	/**
	 * Starts at 1. onRefresh and OrderEven reset it, onLoadMore raises it, and a failed load-more
	 * lowers it again.
	 */
	private int currentPage = 1;// 当前页

	private boolean isLoadMore = false; // 是否是加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);
		LogUtil.Log(TAG, "onCreate");
		ViewUtils.inject(this);

		// This registration is paired with the unregister in onDestroy. Without that pairing the
		// bus would keep delivering events to a destroyed activity.
		EventBus.getDefault().register(this);

		imageLoader = new xUtilsImageLoader(this);
		apiClient = new ApiClient(this);
		list = new ArrayList<OrderListModel>();
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

		checkLogin();
		init();
		loadData();
	}

	/**
	 * EventBus calls this method by its name on the main thread whenever an OrderEven is posted.
	 * It resets paging the same way onRefresh does, but it does not go through the refresh
	 * indicator.
	 */
	public void onEventMainThread(OrderEven even) {
		currentPage=1;
		isLoadMore=false;
		loadData();
	}

	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	private void loadData() {

		api = new OrderApi();
		api.page = currentPage;
		api.act = "get_list";
		api.status = 0;
		// uid comes from userModel, which checkLogin sets only for a logged-in user.
		api.uid = userModel.uid;

		apiClient.api(api, new ApiListener() {
			@Override
			public void onStart() {
				// The blocking dialog is shown only for first loads and refreshes. Load-more
				// relies on the list footer instead.
				if (!isLoadMore) {
					ProgressDialogUtil.createLoadingDialog(OrderListActivity.this, "数据加载中...");
				}
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if (StringUtils.isNotBlank(jsonStr)) {

					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<OrderListModel>>>() {
					}.getType();

					BaseModel<List<OrderListModel>> base = gson.fromJson(jsonStr, type);
					if (isLoadMore) { // 加载更多

						if (base.result != null && base.result.size() > 0) {
							list.addAll(base.result);
							// adapter exists at this point only if an earlier non-empty page built
							// it.
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.showShortToast(OrderListActivity.this, base.error_msg);
						}

					} else {
						list.clear();
						// The adapter may still hold this list, so it is told at once.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (base.result != null && base.result.size() > 0) {
							// The parsed list replaces the field, and setAdapter builds a new
							// adapter around it, so later appends go into the list that adapter
							// holds.
							list = base.result;

							setAdapter();
						} else {
							ToastUtils.showShortToast(OrderListActivity.this, base.error_msg);
						}
					}

				}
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
				ToastUtils.showShortToast(OrderListActivity.this, error);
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
		if (list != null && list.size() > 0) {
			// The adapter is also given the support fragment manager, which is why this activity
			// extends FragmentActivity.
			adapter = new OrderListAdapter(this, list, imageLoader, getSupportFragmentManager());
			xListView.setAdapter(adapter);
			xListView.setOnScrollListener(new PauseOnScrollListener(imageLoader.getBitmapUtils(), false, true));
		}
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");

	}

	private void init() {
		tv_tittle.setText("我的订单");
		ibtn_back.setOnClickListener(this);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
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
		isLoadMore = false;
		currentPage = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request. The error and exception callbacks lower it again,
		// so a failed page is asked for once more.
		isLoadMore = true;
		currentPage++;
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here keeps EventBus from holding on to the finished activity.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
