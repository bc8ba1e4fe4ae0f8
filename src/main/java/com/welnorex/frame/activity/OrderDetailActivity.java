/*
 * Shows one order's details, for the order id taken from the "oid" extra. On first creation only,
 * onCreate adds an OrderStatusListFragment for the same id into fl_status. loadData then asks
 * OrderApi for "detail" through ApiClient. A reply with a result is parsed by Gson into
 * BaseModel<OrderDetailModel>, and setData fills the header, goods rows, totals and address. The
 * loading dialog opened in onStart is closed in each of the other three listener callbacks.
 */
package com.welnorex.frame.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.OrderListAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.OrderApi;
import com.welnorex.frame.fragment.OrderStatusListFragment;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.OrderDetailModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;

import java.lang.reflect.Type;

/**
 * 订单详情：订单信息和状态进度
 */
public class OrderDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.im_shop_logo)
	private ImageView im_shop_logo;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_order_sn)
	private TextView tv_order_sn;
	@ViewInject(R.id.tv_create_time)
	private TextView tv_create_time;
	@ViewInject(R.id.ll_goods)
	private LinearLayout ll_goods;
	@ViewInject(R.id.tv_freight)
	private TextView tv_freight;
	@ViewInject(R.id.tv_all_price)
	private TextView tv_all_price;
	@ViewInject(R.id.tv_consignee)
	private TextView tv_consignee;
	@ViewInject(R.id.tv_address_info)
	private TextView tv_address_info;

	/**
	 * Order id from the intent, 0 when the extra is missing; both the status fragment and the
	 * detail request use it.
	 */
	private int oid;
	private xUtilsImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		ViewUtils.inject(this);
		oid = getIntent().getIntExtra("oid", 0);
		imageLoader = new xUtilsImageLoader(this);
		tv_tittle.setText("订单详情");
		ibtn_back.setOnClickListener(this);
		// After recreation the fragment manager restores the status fragment itself, so adding it
		// again would stack a second copy in fl_status.
		if (savedInstanceState == null) {
			OrderStatusListFragment fragment = new OrderStatusListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("oid", oid);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_status, fragment).commit();
		}
		// Runs on every creation, including recreation, so the details are fetched again each
		// time.
		loadData();
	}

	private void loadData() {
		OrderApi api = new OrderApi();
		api.act = "detail";
		// Needs a logged-in user, since the uid comes from the stored user info.
		api.uid = UserInfoUtils.getUserInfo().uid;
		api.oid = oid;
		new ApiClient(this).api(api, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(OrderDetailActivity.this,
						"数据加载中...");
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				// A blank reply is dropped silently, leaving the dialog closed and the views
				// unfilled.
				if (StringUtils.isNotBlank(jsonStr)) {
					Type type = new TypeToken<BaseModel<OrderDetailModel>>() {
					}.getType();
					BaseModel<OrderDetailModel> base = new Gson().fromJson(
							jsonStr, type);
					// Only the presence of result is checked, not a success flag; a null result
					// shows the server's error_msg instead.
					if (base.result != null) {
						setData(base.result);
					} else {
						ToastUtils.showShortToast(OrderDetailActivity.this,
								base.error_msg);
					}
				}
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(OrderDetailActivity.this, error);
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);
	}

	private void setData(OrderDetailModel model) {
		imageLoader.display(im_shop_logo, model.shop_logo);
		tv_shop_name.setText(model.shop_name);
		// The status text comes from the static helper on OrderListAdapter, and each goods row
		// from its addGoodsRow helper below.
		tv_status.setText(OrderListAdapter.getStatusText(model.order_status));
		tv_order_sn.setText("订单号：" + model.order_sn);
		tv_create_time.setText("下单时间：" + model.create_time);
		// Clearing first keeps the rows from doubling if setData runs more than once.
		ll_goods.removeAllViews();
		if (model.goods_list != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (OrderDetailModel.OrderProcut goods : model.goods_list) {
				// Adds one row per product, with the second text argument passed as null.
				OrderListAdapter.addGoodsRow(inflater, ll_goods,
						goods.product_name, null, goods.nums,
						goods.product_price);
			}
		}
		// Amounts are concatenated exactly as the server sent them, with no formatting; a freight
		// of "5" becomes "配送费：￥5".
		tv_freight.setText("配送费：￥" + model.freight_amount);
		tv_all_price.setText("合计：￥" + model.all_price);
		tv_consignee.setText("收货人：" + model.consignee + " " + model.mobile);
		tv_address_info.setText("地址：" + model.address_info);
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
}
