/*
 * Shows a paged, pull-to-refresh list of shops around a location, with two dropdowns for sort
 * order and category, and links to search, location choice and shop detail. Every request goes
 * through loadData, which reads the shared fields currentPage, isLoadMore, sort, classification
 * and tag, so callers set those fields first and then call it. The location comes either from
 * UserInfoUtils (tag 1) or from a point picked in SearchLocationActivity (tag 2). UserInfoUtils
 * may have no location yet at start, and a later location event then starts the first load. The
 * fragment registers with EventBus in onCreateView and unregisters in onDestroyView.
 */
package com.welnorex.frame.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.activity.SearchActivity;
import com.welnorex.frame.activity.SearchLocationActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.adapter.HomeFragmentAdapter;
import com.welnorex.frame.adapter.PopupWindowListAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.ShopApi;
import com.welnorex.frame.even.LoactionEven;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.ShopModel;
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

public class HomeFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
	@ViewInject(R.id.im_search)
	private ImageView im_search;
	@ViewInject(R.id.xlv)
	private XListView xListView;
	@ViewInject(R.id.ll_classification)
	private LinearLayout ll_classification;
	@ViewInject(R.id.ll_sort)
	private LinearLayout ll_sort;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_sort)
	private TextView tv_sort;

	@ViewInject(R.id.tv_classification)
	private TextView tv_classification;
	@ViewInject(R.id.rl_sort)
	private RelativeLayout rl_sort;
	@ViewInject(R.id.rl_classification)
	private RelativeLayout rl_classification;
	// 弹出列表类型。1 为排序，2 为分类
	private static int TAG_TYPE;
	private HomeFragmentAdapter adapter;
	private ShopApi api;
	/**
	 * Backing list of the shown shops; a fresh load swaps this reference for the parsed result and
	 * builds a new adapter, while load-more appends to it in place.
	 */
	private List<ShopModel> list;
	private String TAG = "HomeFragment";
	private ApiClient apiClient;
	private xUtilsImageLoader imageLoader;
	/**
	 * 1-based page sent to the server; it is raised before a load-more request and put back by the
	 * error handlers if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Chooses between appending (true) and replacing (false) in onComplete, and whether the
	 * loading dialog is shown.
	 */
	private boolean isLoadMore = false;
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private PopupWindowListAdapter popupWindowListAdapter;
	// 分类方法。0代表全部，默认分类为全部
	private int classification = 0;
	// 默认排序方法
	private int sort = 1;
	/**
	 * Labels, icons and ids of the category dropdown are matched by list position, so the three
	 * arrays must keep the same length and order; position 0 maps to id 0, the default "all"
	 * value.
	 */
	private String[] classificationStrings = { "餐厅分类", "本地特色", "品牌快餐", "异国风味",
			"面包蛋糕", "中式正餐", "饮料甜品", "美味宵夜", "烟茶酒" };
	private int[] classificationDrawable = { R.drawable.wm044, R.drawable.wm047,
			R.drawable.wm046, R.drawable.wm048, R.drawable.wm050,
			R.drawable.wm050, R.drawable.wm050, R.drawable.wm050,
			R.drawable.wm050 };
	private int[] classificationIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * Sort labels, matched by position with sortDrawable and sortIds; position 0 gives id 1, the
	 * default value of sort.
	 */
	private String[] sortStrings = { "综合排序", "销量最高", "距离最近", "评分最高", "起送价最低" };
	private int[] sortDrawable = { R.drawable.wm052, R.drawable.wm053,
			R.drawable.wm054, R.drawable.wm055, R.drawable.wm056 };
	private int[] sortIds = { 1, 2, 3, 4, 5 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, TAG + ">>>>onCreateView");
		View view = inflater.inflate(R.layout.home_fragment, null);
		ViewUtils.inject(this, view);
		// Paired with the unregister in onDestroyView, so location events are received only while
		// this view exists.
		EventBus.getDefault().register(this);
		imageLoader = new xUtilsImageLoader(getActivity());
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		apiClient = new ApiClient(getActivity());
		list = new ArrayList<ShopModel>();
		// Resets paging and location mode because each new view starts from page 1 with the device
		// location, even if the fragment instance is reused.
		currentPage = 1;
		tag = 1;
		isLoadMore = false;
		isload = false;
		initView();
		// If the device location is not known yet, loadData returns without a request and isload
		// stays false, so the first LoactionEven starts the load instead.
		loadData(tag);
		return view;
	}

	/**
	 * Runs on the main thread for each location event; it loads page 1 only while no request has
	 * been sent, but refreshes the address label every time.
	 */
	public void onEventMainThread(LoactionEven even) {
		if (!isload) {
			loadData(1);
		}
		tv_address.setText(UserInfoUtils.address);
	}

	private void initView() {
		im_search.setOnClickListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG,
						"HomeFragment.initView().new OnItemClickListener() {...}.onItemClick()");
				ShopModel model = (ShopModel) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				intent.putExtra("shopid", model.id);
				intent.putExtra("shop_name", model.shop_name);
				startActivity(intent);
			}
		});
		ll_classification.setOnClickListener(this);
		ll_sort.setOnClickListener(this);
		// PopupWindow浮动下拉框布局
		popupWindow_view = getActivity().getLayoutInflater().inflate(
				R.layout.popupwindow_list, null);
		// 创建PopupWindow对象，其中：
		// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
		// 第三个参数是PopupWindow的高度
		popupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		// Touches that reach the popup's root view without being handled by a child close the
		// popup; returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		// The address can still be null before the first location event, which fills the label
		// later.
		if (UserInfoUtils.address != null)
			tv_address.setText(UserInfoUtils.address);
		tv_address.setOnClickListener(this);
	}

	/**
	 * Rebuilds the one shared popup list for tab 1 (sort) or tab 2 (category), replacing both its
	 * adapter and its click listener. A pick stores the matching id, updates the header label and
	 * reloads page 1 as a fresh list in the current location mode; for example, tapping the third
	 * sort row sets sort to 3.
	 */
	private void initPopupWindow(int tab) {
		Log.i(TAG, TAG + ">>>>>>>>initPopupWindow");
		ListView listView = (ListView) popupWindow_view
				.findViewById(R.id.lv_shop_classification);
		if (tab == 1) {
			popupWindowListAdapter = new PopupWindowListAdapter(getActivity(),
					sortStrings, sortDrawable);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sort = sortIds[position];
					tv_sort.setText(sortStrings[position]);
					isLoadMore = false;
					currentPage = 1;
					popupWindow.dismiss();
					loadData(tag);

				}
			});
		}
		if (tab == 2) {
			popupWindowListAdapter = new PopupWindowListAdapter(getActivity(),
					classificationStrings, classificationDrawable);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					classification = classificationIds[position];
					tv_classification.setText(classificationStrings[position]);
					isLoadMore = false;
					currentPage = 1;
					popupWindow.dismiss();
					loadData(tag);
				}
			});
		}
		listView.setAdapter(popupWindowListAdapter);
		popupWindow.update();
	}

	private boolean isload;
	// 1为定位，2为选择地址
	private int tag = 1;

	/**
	 * Builds a new ShopApi request from the current paging, filter and location state. With tag 1
	 * it needs both shared coordinates and returns silently if either is null; with tag 2 it uses
	 * the coordinates saved in onActivityResult. isload is set only once a request is actually
	 * sent.
	 */
	private void loadData(int tag) {
		api = new ShopApi();
		if (tag == 1) {
			if (UserInfoUtils.user_lat != null
					&& UserInfoUtils.user_lng != null) {
				api.user_lat = UserInfoUtils.user_lat;
				api.user_lng = UserInfoUtils.user_lng;
			} else {
				return;
			}
		} else if (tag == 2) {
			api.user_lat = lat;
			api.user_lng = lng;
		}
		api.page = currentPage;
		api.act = "list";
		api.classification = classification;
		api.sort = sort;
		isload = true;
		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {
				// Load-more requests show no blocking dialog.
				if (!isLoadMore) {
					ProgressDialogUtil.createLoadingDialog(getActivity(),
							"数据加载中...");
				}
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
				onLoad();
				if (isLoadMore) {
					currentPage--;
				}
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if (StringUtils.isNotBlank(jsonStr)) {
					BaseModel<List<ShopModel>> base;
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<ShopModel>>>() {
					}.getType();
					base = gson.fromJson(jsonStr, type);
					xListView.setVisibility(View.VISIBLE);
					// Load-more appends to the existing list and adapter; an empty page only shows
					// a toast and keeps the rows already shown.
					if (isLoadMore) {
						if (base.result != null && base.result.size() > 0) {
							list.addAll(base.result);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.showShortToast(getActivity(),
									R.string.list_string_empty);
						}

					} else {
						// A fresh load clears the old rows and then adopts the parsed list with a
						// new adapter; an empty result hides the list and shows the server's
						// error_msg.
						list.clear();
						if (base.result != null && base.result.size() > 0) {
							list = base.result;
							setAdapter();
						} else {
							xListView.setVisibility(View.GONE);
							ToastUtils.showShortToast(getActivity(),
									base.error_msg);
						}

					}
				}
				// Ends the pull indicators even when the body was blank.
				onLoad();
			}
		}, true);
	}

	/**
	 * Creates a new adapter over the current list whenever a fresh page 1 arrives, and attaches a
	 * PauseOnScrollListener built on the loader's BitmapUtils so image loading can follow
	 * scrolling. It does nothing for a null or empty list.
	 */
	protected void setAdapter() {
		if (list != null && list.size() > 0) {
			adapter = new HomeFragmentAdapter(getActivity(), list, imageLoader);
			xListView.setAdapter(adapter);
			xListView.setOnScrollListener(new PauseOnScrollListener(imageLoader
					.getBitmapUtils(), false, true));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		isLoadMore = false;
		currentPage = 1;
		loadData(tag);

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		currentPage++;
		loadData(tag);
	}

	/**
	 * Called after every response, success or failure, to end both pull indicators and stamp the
	 * refresh time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, TAG + ">>>>>>>>onClick");
		switch (v.getId()) {
		case R.id.im_search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.ll_sort:
			// TAG_TYPE records which dropdown is open; the popup is rebuilt on each click and
			// anchored below its header row.
			TAG_TYPE = 1;
			initPopupWindow(TAG_TYPE);
			popupWindow.showAsDropDown(rl_sort);
			break;
		case R.id.ll_classification:
			TAG_TYPE = 2;
			initPopupWindow(TAG_TYPE);
			popupWindow.showAsDropDown(rl_classification);
			break;
		case R.id.tv_address:
			// Request code 16 is matched in onActivityResult.
			startActivityForResult(new Intent(getActivity(),
					SearchLocationActivity.class), 16);
			break;
		}
	}

	private double lat;
	private double lng;
	private String address;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick from SearchLocationActivity is handled; coordinates default to 0
		// if the extras are missing.
		if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
			lat = data.getDoubleExtra("lat", 0);
			lng = data.getDoubleExtra("lng", 0);
			address = data.getStringExtra("address");
			currentPage = 1;
			isLoadMore = false;
			tv_address.setText(address);
			// Switching tag to 2 makes later refreshes, load-more and filter changes keep using
			// the picked point instead of the device location.
			tag = 2;
			loadData(tag);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
