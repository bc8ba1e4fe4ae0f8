/*
 * Loads one shop's details with a ShopApi "info" request for the id passed in the arguments, then
 * fills the logo, name, rating, prices, address, phone, delivery hours, advert, category and info
 * views. onCreateView injects the views and starts the load. initview runs only after a response
 * with a non-null result, and it also passes the bid price to the host activity's product
 * fragment. The phone and location rows get their click handler only in initview, so onClick,
 * which reads detailModel for the number or the coordinates, can only run once data is present.
 */
package com.welnorex.frame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.activity.BaiduMapActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.ShopApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.ShopDetailModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.PhoneUtils;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.FlexibleRatingBar;
import com.welnorex.frame.widget.RoundAngleImageView;

import java.lang.reflect.Type;

public class BusinessDetailFragment extends Fragment implements View.OnClickListener {
	private String TAG = "BusinessDetailFragment";
	private ShopApi api;
	private ApiClient apiClient;
	/**
	 * Shop id from the "shopid" argument, 0 when it is absent.
	 */
	private int id;

	xUtilsImageLoader imageLoader;
	/**
	 * Set only from a response whose result is non-null; initview and onClick both read it.
	 */
	private ShopDetailModel detailModel;
	@ViewInject(R.id.shopLogo)
	private RoundAngleImageView shopLogo;
	@ViewInject(R.id.tv_shopname)
	private TextView tv_shopname;
	@ViewInject(R.id.flexibleRatingBar)
	private FlexibleRatingBar flexibleRatingBar;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.tv_bid_price)
	private TextView tv_bid_price;
	@ViewInject(R.id.tv_distribution_charge)
	private TextView tv_distribution_charge;
	@ViewInject(R.id.tv_shop_order_num)
	private TextView tv_shop_order_num;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInject(R.id.tv_delivery_time)
	private TextView tv_delivery_time;
	@ViewInject(R.id.ll_shop_advert)
	private LinearLayout ll_shop_advert;
	@ViewInject(R.id.tv_shop_advert)
	private TextView tv_shop_advert;
	@ViewInject(R.id.tv_shop_category)
	private TextView tv_shop_category;
	@ViewInject(R.id.tv_shop_info)
	private TextView tv_shop_info;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_location)
	private RelativeLayout rl_location;
	@ViewInject(R.id.iv_phone)
	private ImageView iv_phone;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.shop_detail_fragment, null);
		LogUtil.Log(TAG, "onCreateView");
		ViewUtils.inject(this, v);
		imageLoader = new xUtilsImageLoader(getActivity());
		// Arguments must be set by the creator of this fragment.
		id = getArguments().getInt("shopid", 0);
		loadData();
		return v;
	}

	/**
	 * Requires detailModel to be set; it is called only from onComplete after a non-null result.
	 */
	protected void initview() {
		imageLoader.display(shopLogo, detailModel.logo);
		tv_shopname.setText(detailModel.shop_name);
		flexibleRatingBar.setRating(detailModel.shop_score);
		// The comment count is shown in parentheses, so 12 becomes "(12)".
		tv_num.setText("(" + detailModel.shop_comment_num + ")");
		tv_bid_price.setText("￥" + detailModel.bid_price);
		((ShopDetailActivity)getActivity()).businessProductFragment.setBigPrice(detailModel.bid_price);
		tv_distribution_charge.setText("￥" + detailModel.distribution_charge);
		tv_shop_order_num.setText(detailModel.shop_order_num);
		// The four parts are joined without separators, and a null part shows as the text "null".
		tv_address.setText(detailModel.province + detailModel.city
				+ detailModel.area + detailModel.address);
		tv_mobile.setText(detailModel.mobile);
		// One slot shows "start到end". Two or more slots show only the first two, joined by ";", so
		// 09:00–11:00 and 17:00–20:00 give "09:00到11:00;17:00到20:00". A null or empty list leaves
		// the text untouched.
		if (detailModel.delivery_time != null
				&& detailModel.delivery_time.size() == 1) {
			tv_delivery_time.setText(detailModel.delivery_time.get(0).start_time
					+ "到" + detailModel.delivery_time.get(0).end_time);
		} else if (detailModel.delivery_time != null
				&& detailModel.delivery_time.size() > 1) {
			tv_delivery_time.setText(detailModel.delivery_time.get(0).start_time
					+ "到" + detailModel.delivery_time.get(0).end_time + ";" +
					detailModel.delivery_time.get(1).start_time
					+ "到" + detailModel.delivery_time.get(1).end_time);
		}
		// The advert row is hidden when the advert is null or blank.
		if (!StringUtils.isBlank(detailModel.shop_advert)) {
			ll_shop_advert.setVisibility(View.VISIBLE);
			tv_shop_advert.setText(detailModel.shop_advert);
		} else {
			ll_shop_advert.setVisibility(View.GONE);
		}
		tv_shop_category.setText(detailModel.shop_category);
		tv_shop_info.setText(detailModel.shop_info);
		// Attached only here, after detailModel is set, so a tap can't reach onClick before the
		// data arrives.
		rl_phone.setOnClickListener(this);
		rl_location.setOnClickListener(this);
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

	private void loadData() {
		LogUtil.Log(TAG, "loadData");
		api = new ShopApi();
		// A new client and request are built on each load.
		apiClient = new ApiClient(getActivity());
		api.act = "info";
		api.id = id;
		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(String jsonStr) {
				// The loading dialog is closed first in every callback, so it also closes on error
				// or exception.
				ProgressDialogUtil.closeLoadingDialog();
				// A blank response does nothing, leaving the views unfilled.
				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<ShopDetailModel>>() {
					}.getType();
					BaseModel<ShopDetailModel> base = gson.fromJson(jsonStr,
							type);
					// A missing result shows the server's error_msg as a toast instead.
					if (base.result != null) {
						detailModel = base.result;
						initview();
					} else {
						ToastUtils.showShortToast(getActivity(),
								base.error_msg);
					}
				}
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(getActivity(), error);
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_location:
			Intent intent = new Intent(getActivity(),BaiduMapActivity.class);
			// The map activity receives the shop's coordinates as the "lat" and "lng" extras.
			intent.putExtra("lat", detailModel.latitude);
			intent.putExtra("lng", detailModel.longitude);
			startActivity(intent);
			break;
		case R.id.rl_phone:
			// Uses the same mobile number that is shown in tv_mobile.
			PhoneUtils.callPhone(getActivity(), detailModel.mobile);
			break;
		}
		
	}
}
