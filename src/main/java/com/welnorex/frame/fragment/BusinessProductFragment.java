/*
 * Lists one shop's products in an ExpandableListView whose groups all stay open, and keeps the
 * cart as Product rows in a local DbUtils table. onCreateView injects the views, registers on
 * EventBus and calls loadData, which fetches the product groups and builds the adapter in
 * setAdapter. CartEven events make onEventMainThread re-read the stored rows to refresh the badge,
 * the total and the submit button against bid_price, which setBigPrice supplies. Submitting needs
 * a logged-in user, sends the cart string built by getData through CartApi and opens the order
 * screen with request code 444. The handler messages and the isShow flag show, hide and reset the
 * cart popup and bottom bar.
 */
package com.welnorex.frame.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;
import com.welnorex.frame.activity.LoginActivity;
import com.welnorex.frame.activity.OrderSubmitActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.adapter.BusinessProductFragmentAdapter;
import com.welnorex.frame.adapter.PopupWindowCartListAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.CartApi;
import com.welnorex.frame.api.ProductApi;
import com.welnorex.frame.even.CartEven;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.CartDataIntentModel;
import com.welnorex.frame.model.CartModel;
import com.welnorex.frame.model.Product;
import com.welnorex.frame.model.ProductModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * loadData casts the host to ShopDetailActivity, so the fragment needs that activity as host and
 * reads its shop id from the "shopid" int argument.
 */
public class BusinessProductFragment extends Fragment {

	private String TAG = "BusinessProductFragment";
	private ApiClient apiClient;
	private ProductApi api;
	private List<ProductModel> list;
	private xUtilsImageLoader imageLoader;
	/**
	 * Shop id sent with every product list request; it is 0 when the argument is missing.
	 */
	private int sid;
	private BadgeView badgeView;
	@ViewInject(R.id.elv_list)
	private ExpandableListView eListView;
	@ViewInject(R.id.im_cart_num)
	private ImageView im_cart_num;
	@ViewInject(R.id.fl_mian)
	private FrameLayout fl_mian;
	@ViewInject(R.id.tv_allPrice)
	private TextView tv_allPrice;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.rl_cart)
	private RelativeLayout rl_cart;
	@ViewInject(R.id.lv_cart_list)
	private ListView lv_cart_list;
	@ViewInject(R.id.rl_bottom_white)
	private RelativeLayout rl_bottom_white;
	@ViewInject(R.id.tv_clear)
	private TextView tv_clear;
	@ViewInject(R.id.rl_bottom)
	private RelativeLayout rl_bottom;

	/**
	 * Formats totals with one decimal place, so a total of 12.345 shows as "12.3".
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	private BusinessProductFragmentAdapter adapter;
	private Boolean isLogin;
	private UserModel userModel;
	private PopupWindowCartListAdapter cartListAdapter;

	protected DbUtils dbUtils;
	/**
	 * Rows of the local cart table; onEventMainThread replaces this list with a fresh read on
	 * every event.
	 */
	protected List<Product> cartList;
	/**
	 * True while the cart popup list (rl_cart) is visible; message 1 toggles it and messages 2 to
	 * 4 clear it.
	 */
	private boolean isShow = false;
	private CartApi cartApi;

	/**
	 * Semicolon-joined "id:number:ruleId" entries, rebuilt by getData before each submit.
	 */
	private String cart;
	private List<CartModel> cartModels;
	/**
	 * Minimum cart total that enables the submit button; it is set through setBigPrice and shown
	 * in the "元起送" label.
	 */
	private Double bid_price;

	private View footview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(TAG, TAG + ">>>>onCreateView");
		super.onCreate(savedInstanceState);
		View v = inflater
				.inflate(R.layout.business_product_list_fragment, null);
		ViewUtils.inject(this, v);
		// Paired with the unregister at the end of onDestroyView.
		EventBus.getDefault().register(this);
		sid = getArguments().getInt("shopid", 0);
		api = new ProductApi();
		list = new ArrayList<ProductModel>();
		cartList = new ArrayList<Product>();
		apiClient = new ApiClient(getActivity());
		imageLoader = new xUtilsImageLoader(getActivity());
		badgeView = new BadgeView(getActivity());
		dbUtils = DbUtils.create(getActivity());
		// The badge is drawn on the cart icon and counts the units in the stored cart.
		badgeView.setTargetView(im_cart_num);

		eListView.setGroupIndicator(null); // 去掉默认带的箭头
		eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() { // 拦截分组点击，分组始终保持展开
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true; // 拦截设置为true取消展开
					}
				});
		// The cart icon stays inert until an event finds at least one unit in the cart.
		im_cart_num.setClickable(false);
		loadData();
		return v;
	}

	/**
	 * Lets the host ask whether the cart popup is open.
	 */
	public boolean getShowStatus() {
		return this.isShow;
	}

	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	/**
	 * Drops rows with a zero or negative quantity before building the popup adapter. Stepping i
	 * back after a removal keeps the next row from being skipped: with counts [0, 0, 2], both zero
	 * rows go and the row with 2 stays.
	 */
	private void updateCartListView() {

		for (int i = 0; i < cartList.size(); i++) {
			if (cartList.get(i).number <= 0) {
				cartList.remove(i);
				i--;
			}
		}

		cartListAdapter = new PopupWindowCartListAdapter(getActivity(),
				cartList, dbUtils);
		lv_cart_list.setAdapter(cartListAdapter);
	}

	/**
	 * Handles every CartEven on the main thread. When the table is empty the bar is left as it
	 * was; the clear and post-order paths reset it through messages 3 and 4 instead.
	 */
	public void onEventMainThread(CartEven cartEven) throws DbException {
		int pronum = 0;
		Double allPrice = 0.0d;
		try {
			cartList = dbUtils.findAll(Product.class);
			if (cartList != null && cartList.size() > 0) {
				for (int i = 0; i < cartList.size(); i++) {
					// Units and prices add up per row: a row at 3.5 with count 2 and one at 10
					// with count 1 give 3 units and "共￥17.0元".
					pronum = pronum + cartList.get(i).number;
					allPrice = allPrice + cartList.get(i).product_price
							* cartList.get(i).number;
				}
				badgeView.setBadgeCount(pronum);

				if (pronum > 0) {
					tv_allPrice.setText("共￥" + df.format(allPrice) + "元");
					im_cart_num.setClickable(true);
				} else {
					tv_allPrice.setText("购物车是空的");
					im_cart_num.setClickable(false);
				}

				// The threshold compare unboxes bid_price, so setBigPrice must have run before the
				// first event reaches this line.
				if (allPrice >= bid_price) {
					btn_submit.setClickable(true);
					btn_submit
							.setBackgroundDrawable((getResources()
									.getDrawable(R.drawable.selector_red_darkred)));
					btn_submit.setTextColor(getResources().getColor(
							R.color.white));
					btn_submit.setText("选好了");

				} else {
					btn_submit.setClickable(false);
					btn_submit.setBackgroundDrawable(null);
					btn_submit.setTextColor(getResources().getColor(
							R.color.apple_text_sys_default));
					btn_submit.setText(bid_price + "元起送");

				}
			}
			
		} catch (Exception e) {
		}

		// Tag 666 events also copy the changed quantity into the loaded product rows, so the list
		// and the cart agree.
		if (cartEven.getTag() == 666) {
			changeList(cartEven.getProduct());
		}
	}

	/**
	 * Stores the minimum total and puts the submit button in its disabled look. It touches the
	 * injected button, so it works only after onCreateView.
	 */
	public void setBigPrice(Double bid_price) {
		this.bid_price = bid_price;
		btn_submit.setClickable(false);
		btn_submit.setBackgroundDrawable(null);
		btn_submit.setTextColor(getResources().getColor(
				R.color.apple_text_sys_default));
		btn_submit.setText(bid_price + "元起送");

	}

	/**
	 * Scrolls the product list to the group at the given position.
	 */
	public void scorll(int position) {
		eListView.setSelectedGroup(position);
	}

	/**
	 * 更改商品数量
	 * 
	 * @param product
	 */
	private void changeList(Product product) {
		// Matches on product_id across every group, so a product listed in several groups gets the
		// new count in each of them.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).product.size(); j++) {
				if (list.get(i).product.get(j).product_id == product.product_id) {
					list.get(i).product.get(j).number = product.number;
				}
			}
		}
	}

	/**
	 * One xUtils click handler serves the submit button, the clear label, the popup area and the
	 * cart icon.
	 */
	@OnClick({ R.id.btn_submit, R.id.tv_clear, R.id.rl_cart, R.id.im_cart_num })
	private void submit(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// Without a login the login screen opens with request code 10. A RESULT_OK from it
			// only refreshes the login state, so the user has to press submit again.
			checkLogin();
			if (isLogin) {
				sumbitData();
			} else {
				startActivityForResult(new Intent(getActivity(),
						LoginActivity.class), 10);
			}
			break;
		case R.id.rl_cart:
			// A tap on the popup area hides the popup.
			handler.sendEmptyMessage(2);
			break;
		case R.id.tv_clear:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("清空购物车？");
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Clearing wipes the whole table, and a failed delete is ignored.
								// Message 3 then resets the bar, and tag 1 makes the reload's
								// setAdapter close the loading dialog.
								dbUtils.deleteAll(Product.class);
							} catch (DbException e) {
							}
							handler.sendEmptyMessage(3);
							tag = 1;
							loadData();
						}
					});
			builder.create().show();

			break;

		case R.id.im_cart_num:
			// A tap on the cart icon toggles the popup, and the icon takes taps only while the
			// cart holds units.
			handler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 444 is the order submit screen. A RESULT_OK from it empties the stored cart, resets
		// the bar through message 4 and reloads the rows, as clearing the cart does. Other OK
		// results, such as login with code 10, re-read the login state.
		if (requestCode == 444 && resultCode == Activity.RESULT_OK) {
			LogUtil.Log(TAG, "11112222");
			try {
				dbUtils.deleteAll(Product.class);
			} catch (DbException e) {
			}
			handler.sendEmptyMessage(4);
			tag = 1;
			loadData();
		} else if (resultCode == Activity.RESULT_OK) {
			checkLogin();
			if (requestCode == 444) {
				getActivity().finish();
			}
		}
	}

	// 1: 切换购物车列表, 2: 隐藏购物车列表, 3/4: 重置为空购物车
	public Handler handler = new Handler() {
		// Runs on the thread that created the handler, here the fragment's UI thread, so the view
		// updates are allowed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isShow) {
					rl_cart.setVisibility(View.GONE);
					isShow = false;
					// Hiding the popup refreshes the product rows, because quantities may have
					// changed inside it.
					adapter.notifyDataSetChanged();
				} else {
					updateCartListView();
					rl_cart.setVisibility(View.VISIBLE);
					isShow = true;
				}
				break;

			case 2:
				rl_cart.setVisibility(View.GONE);
				isShow = false;
				adapter.notifyDataSetChanged();
				break;
			case 3:
				rl_cart.setVisibility(View.GONE);
				isShow = false;
				tv_allPrice.setText("购物车是空的");
				im_cart_num.setClickable(false);
				badgeView.setBadgeCount(0);
				btn_submit.setClickable(false);
				btn_submit.setBackgroundDrawable(null);
				btn_submit.setTextColor(getResources().getColor(
						R.color.apple_text_sys_default));
				btn_submit.setText(bid_price + "元起送");
				break;
			case 4:
				// Same reset as message 3, with the product adapter refreshed first so the rows
				// drop their counts.
				adapter.notifyDataSetChanged();
				rl_cart.setVisibility(View.GONE);
				isShow = false;
				tv_allPrice.setText("购物车是空的");
				im_cart_num.setClickable(false);
				badgeView.setBadgeCount(0);
				btn_submit.setClickable(false);
				btn_submit.setBackgroundDrawable(null);
				btn_submit.setTextColor(getResources().getColor(
						R.color.apple_text_sys_default));
				btn_submit.setText(bid_price + "元起送");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Set to 1 before a reload so setAdapter closes the loading dialog; setAdapter sets it back to
	 * 0.
	 */
	private int tag = 0;

	/**
	 * Reuses the single ProductApi object and sets its action and shop id before each request.
	 */
	private void loadData() {

		api.act = "list";
		api.sid = sid;

		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(getActivity(),
						"数据加载中...");

			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(getActivity(), error);
			}

			@Override
			public void onComplete(String jsonStr) {

				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();

					Type type = new TypeToken<BaseModel<List<ProductModel>>>() {
					}.getType();
					BaseModel<List<ProductModel>> base = gson.fromJson(jsonStr,
							type);
					// A non-empty result replaces the list and is handed to the host. An empty one
					// shows the server's error_msg and keeps the old rows.
					if (base.result != null && base.result.size() > 0) {
						list = base.result;
						((ShopDetailActivity) getActivity()).setList(list);

						for (int i = 0; i < list.size(); i++) {
							for (Product product : list.get(i).product) {
								// Saves each product's price as loaded in old_price before any
								// adapter sees it.
								product.old_price = product.product_price;
							}
						}

						setAdapter();
					} else {
						ProgressDialogUtil.closeLoadingDialog();
						ToastUtils.showShortToast(getActivity(), base.error_msg);
					}

				}

			}
		}, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a fresh adapter on each load, sharing cartList and dbUtils with it, and does nothing
	 * when there is no data.
	 */
	protected void setAdapter() {
		Log.i(TAG, TAG + ">>>>>>>>>>>>setAdapter");
		if (list != null && list.size() > 0) {

			// A reload replaces the footer of the one before, so only one shows.
			eListView.removeFooterView(footview);
			footview = LayoutInflater.from(getActivity()).inflate(
					R.layout.xlistview_footer, null);
			TextView going = (TextView) footview
					.findViewById(R.id.xlistview_footer_hint_textview);
			going.setText("已经到底了哦");
			eListView.addFooterView(footview);

			FragmentManager fragmentManager = getFragmentManager();
			adapter = new BusinessProductFragmentAdapter(getActivity(), list,
					cartList, imageLoader, fragmentManager, dbUtils);
			eListView.setAdapter(adapter);
			// Group clicks are blocked, so a group would stay closed for good unless it is opened
			// here.
			for (int i = 0; i < list.size(); i++) {
				eListView.expandGroup(i);
			}
			if(tag==1){
				ProgressDialogUtil.closeLoadingDialog();
				tag = 0;
			}

		}
	}

	/**
	 * Leaving the view empties the stored cart and posts CartEven(555) for other subscribers. Both
	 * steps come before unregistering, and any failure is ignored.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			dbUtils.deleteAll(Product.class);
			EventBus.getDefault().post(new CartEven(555));
		} catch (Exception e) {
		}
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 清空购物车緩存
	 */
	private void clearCart() {
		// Sends the "flush" action for the user's uid, which needs userModel from a logged-in
		// checkLogin. Completion only closes the dialog.
		cartApi = new CartApi();
		apiClient = new ApiClient(getActivity());
		cartApi.act = "flush";
		cartApi.uid = userModel.uid;

		apiClient.api(cartApi, new ApiListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(getActivity(), error);
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
			}
		}, true);
	}

	private void getData() {
		// The string is reset first so an earlier submit's entries are not appended. Only rows
		// with a positive count are kept: rows (12,2,5), (30,0,1) and (7,1,3) give "12:2:5;7:1:3".
		cart = null;
		for (Product product : cartList) {
			if (product.number > 0) {
				if (StringUtils.isEmpty(cart)) {
					cart = product.product_id + ":" + product.number + ":" + product.ruleId;
				} else {
					cart += ";" + product.product_id + ":" + product.number + ":" + product.ruleId;
				}
			}
		}
	}

	private void sumbitData() {
		// Calls getData first so cart holds the current rows, and needs userModel from checkLogin
		// for the uid.
		getData();

		cartApi = new CartApi();
		apiClient = new ApiClient(getActivity());
		cartApi.act = "add";
		cartApi.uid = userModel.uid;
		cartApi.product = cart;

		apiClient.api(cartApi, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(getActivity(),
						"添加购物车中...");
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(getActivity(), error);
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<CartModel>>>() {
					}.getType();
					BaseModel<List<CartModel>> base = gson.fromJson(jsonStr,
							type);
					if (base.result != null && base.result.size() > 0) {
						// The server's cart lines go to the order screen wrapped in
						// CartDataIntentModel. Request code 444 makes onActivityResult clear the
						// cart when that screen returns OK.
						cartModels = base.result;
						CartDataIntentModel model = new CartDataIntentModel();
						model.list = cartModels;
						Intent intent = new Intent(getActivity(),
								OrderSubmitActivity.class);
						intent.putExtra("model", model);
						startActivityForResult(intent, 444);

					} else {
						ToastUtils.showShortToast(getActivity(), base.error_msg);
					}
				}
			}
		}, true);
	}

}
