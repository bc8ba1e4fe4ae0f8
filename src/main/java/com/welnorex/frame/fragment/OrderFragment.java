/*
 * Shows the signed-in user's orders in a pull-to-refresh XListView, fetched page by page with
 * currentPage. A background panel, rl_bg, is shown when there are no orders or nobody is logged
 * in. onRefresh, onLoadMore and an incoming OrderEven each set currentPage and isLoadMore and then
 * call loadData. Its listener either replaces the list and builds a new adapter (first page) or
 * appends to the list the adapter already holds (load more). onComplete, onError and onException
 * each call onLoad, which stops both list indicators.
 */
package com.welnorex.frame.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

public class OrderFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	@ViewInject(R.id.btn_buy)
	private Button btn_buy;
	@ViewInject(R.id.lv_order_list)
	private XListView xListView;
	@ViewInject(R.id.rl_bg)
	private RelativeLayout rl_bg;
	/**
	 * 1-based page sent as api.page; refresh and OrderEven reset it to 1, and onLoadMore raises it
	 * by one before the request goes out.
	 */
	private int currentPage = 1;
	/**
	 * Boxed flag set by checkLogin; loadData unboxes it, so checkLogin has to run before the first
	 * load.
	 */
	private Boolean isLogin;
	private OrderListAdapter adapter;
	private UserModel userModel;
	private ApiClient apiClient;
	private OrderApi api;
	private List<OrderListModel> list;
	xUtilsImageLoader imageLoader;
	/**
	 * True selects append mode in onComplete and also suppresses the loading dialog; false selects
	 * replace mode.
	 */
	private boolean isLoadMore = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.order_fragment, null);
		ViewUtils.inject(this, v);
		// Registered here and unregistered in onDestroyView, so OrderEven reloads only reach this
		// fragment while its view exists.
		EventBus.getDefault().register(this);
		imageLoader = new xUtilsImageLoader(getActivity());
		apiClient = new ApiClient(getActivity());
		list = new ArrayList<OrderListModel>();
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		currentPage = 1;
		isLoadMore = false;
		// loadData reads isLogin and userModel.uid, so the login state must be read before it.
		checkLogin();
		init();
		loadData();
		return v;
	}

	private void init() {
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});

	}

	/**
	 * OrderEven is posted by PasswordInputFragment after an accepted payment; the list is reloaded
	 * from page 1 in replace mode.
	 */
	public void onEventMainThread(OrderEven even) {
		currentPage = 1;
		isLoadMore = false;
		loadData();
	}

	private void loadData() {
		// Without a login no request is sent; only the background panel is made visible.
		if (isLogin) {
			api = new OrderApi();
			api.page = currentPage;
			api.act = "get_list";
			api.status = 0;
			api.uid = userModel.uid;
			apiClient.api(api, new ApiListener() {

				@Override
				public void onStart() {
					if (!isLoadMore) {
						ProgressDialogUtil.createLoadingDialog(getActivity(),
								"数据加载中...");
					}
				}

				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();
					if (StringUtils.isNotBlank(jsonStr)) {
						Gson gson = new Gson();
						Type type = new TypeToken<BaseModel<List<OrderListModel>>>() {
						}.getType();
						BaseModel<List<OrderListModel>> base = gson.fromJson(
								jsonStr, type);
						// Load-more results go into the list the current adapter holds, so
						// notifying it is enough; an empty page only shows a toast and leaves the
						// list as it was.
						if (isLoadMore) {
							if (base.result != null && base.result.size() > 0) {
								list.addAll(base.result);
								adapter.notifyDataSetChanged();
							} else {
								ToastUtils.showShortToast(getActivity(),
										R.string.list_string_empty);
							}
						} else {
							// The old list is emptied first, so an empty first page leaves nothing
							// behind in the old adapter while the list view is hidden.
							list.clear();
							if (base.result != null && base.result.size() > 0) {
								rl_bg.setVisibility(View.GONE);
								xListView.setVisibility(View.VISIBLE);
								// list now refers to the parsed result, and setAdapter builds a
								// new adapter over this same object, which later load-more pages
								// append to.
								list = base.result;
								setAdapter();
							} else {
								rl_bg.setVisibility(View.VISIBLE);
								xListView.setVisibility(View.GONE);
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
					ToastUtils.showShortToast(getActivity(), error);
				}

				@Override
				public void onException(Exception e) {
					// Same recovery as onError, but the exception is logged instead of shown to
					// the user.
					onLoad();
					if (isLoadMore) {
						currentPage--;
					}
					ProgressDialogUtil.closeLoadingDialog();
					LogUtil.ErrorLog(e);
				}

			}, true);
		} else {
			rl_bg.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds a fresh adapter on each call and does nothing for a null or empty list. The xUtils
	 * PauseOnScrollListener pauses bitmap loading during a fling but not during a normal scroll.
	 */
	protected void setAdapter() {
		if (list != null && list.size() > 0) {
			adapter = new OrderListAdapter(getActivity(), list, imageLoader,
					getFragmentManager());
			xListView.setAdapter(adapter);
			xListView.setOnScrollListener(new PauseOnScrollListener(imageLoader
					.getBitmapUtils(), false, true));
		}
	}

	/**
	 * Stops both the pull-to-refresh and the load-more indicator, whichever one started the
	 * request.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/**
	 * Checks the tab radio button tab_rb_1 in the hosting activity, so the activity layout must
	 * contain that view.
	 */
	@OnClick(R.id.btn_buy)
	private void onclick(View view) {
		((RadioButton) (getActivity().findViewById(R.id.tab_rb_1)))
				.setChecked(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * userModel is set only when logged in; loadData reads it only in its logged-in branch.
	 */
	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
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
		isLoadMore = true;
		// The page is raised before loading, so the request asks for the next page.
		currentPage++;
		loadData();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
