/*
 * Shows the user's profile header and a menu of account entries, and sends logged-out users to
 * LoginActivity for most of them. checkLogin reads login state and the user model from
 * UserInfoUtils when the view is built, and again when the login or settings screen returns with
 * RESULT_OK. When the edit-profile screen returns, updateInfo fetches the profile from the server
 * and stores it back into UserInfoUtils before redrawing. Code that reads userModel first checks
 * isLogin or runs after a successful fetch.
 */
package com.welnorex.frame.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;
import com.welnorex.frame.activity.AboutsUsActivity;
import com.welnorex.frame.activity.AddressListActivity;
import com.welnorex.frame.activity.EditUserInfoActivity;
import com.welnorex.frame.activity.FavListActivity;
import com.welnorex.frame.activity.FeedBackActivity;
import com.welnorex.frame.activity.LoginActivity;
import com.welnorex.frame.activity.MineWalletActivity;
import com.welnorex.frame.activity.OrderListActivity;
import com.welnorex.frame.activity.SiteActivity;
import com.welnorex.frame.activity.VipActivity;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.UserApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.PhoneUtils;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.RoundAngleImageView;

import java.lang.reflect.Type;

public class MyFragment extends Fragment {
	@ViewInject(R.id.rl_order)
	private RelativeLayout rl_order;
	@ViewInject(R.id.rl_wallet)
	private RelativeLayout rl_wallet;
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	@ViewInject(R.id.tv_service)
	private TextView tv_service;
	@ViewInject(R.id.userlogo)
	private RoundAngleImageView userlogo;
	@ViewInject(R.id.iv_setting)
	private ImageView iv_setting;
	@ViewInject(R.id.rl_address)
	private RelativeLayout rl_address;
	@ViewInject(R.id.rl_vip)
	private RelativeLayout rl_vip;
	@ViewInject(R.id.rl_fav)
	private RelativeLayout rl_fav;
	@ViewInject(R.id.rl_feedback)
	private RelativeLayout rl_feedback;
	@ViewInject(R.id.rl_abouts)
	private RelativeLayout rl_abouts;
	xUtilsImageLoader imageLoader;
	/**
	 * Boxed flag set by checkLogin; it must be assigned before initview or any click reads it.
	 */
	private Boolean isLogin;
	private UserApi api;
	private ApiClient apiClient;
	/**
	 * Changed only when checkLogin finds a login or updateInfo succeeds; after a logout it keeps
	 * the old value, which is why readers check isLogin first.
	 */
	private UserModel userModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.userinfo_fragment, null);
		ViewUtils.inject(this, view);
		imageLoader = new xUtilsImageLoader(getActivity());
		// The same placeholder is shown while loading, on a failed load, and after logout in
		// onActivityResult.
		imageLoader.configDefaultLoadFailedImage(R.drawable.wm078);
		imageLoader.configDefaultLoadingImage(R.drawable.wm078);
		// checkLogin must run before initview, which unboxes isLogin and reads userModel.
		checkLogin();
		initview();
		return view;
	}

	private void initview() {
		if (isLogin) {
			imageLoader.display(userlogo, userModel.head_icon);
			tv_username.setText(userModel.nikename);
			// Level 2 reveals the VIP row.
			if (userModel.level == 2) {
				rl_vip.setVisibility(View.VISIBLE);
			}

		}
		tv_service.setText("客服 " + getString(R.string.service_number));
	}

	/**
	 * Bound to the listed ids by ViewUtils.inject through this annotation. Every entry except
	 * settings, about and the service line needs a login and otherwise opens LoginActivity with
	 * request code 10.
	 */
	@OnClick({ R.id.userlogo, R.id.rl_address, R.id.iv_setting, R.id.rl_order,
			R.id.rl_wallet, R.id.rl_vip, R.id.rl_fav, R.id.rl_feedback,
			R.id.rl_abouts, R.id.tv_service })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.userlogo:
			if (isLogin) {
				Intent intent = new Intent(getActivity(),
						EditUserInfoActivity.class);
				// Request 15 makes onActivityResult reload the profile from the server.
				startActivityForResult(intent, 15);
			} else {
				goLogin();
			}
			break;
		case R.id.rl_address:
			if (isLogin) {
				startActivity(new Intent(getActivity(),
						AddressListActivity.class));
			} else {
				goLogin();
			}
			break;
		case R.id.iv_setting:
			// Request 11 rechecks login on return, the same as after LoginActivity.
			startActivityForResult(new Intent(getActivity(), SiteActivity.class), 11);
			break;
		case R.id.rl_order:
			if (isLogin) {
				startActivity(new Intent(getActivity(), OrderListActivity.class));
			} else {
				goLogin();
			}
			break;
		case R.id.rl_wallet:
			if (isLogin) {
				startActivity(new Intent(getActivity(),
						MineWalletActivity.class));
			} else {
				goLogin();
			}
			break;
		case R.id.rl_vip:
			if (isLogin) {
				startActivity(new Intent(getActivity(), VipActivity.class));
			} else {
				goLogin();
			}
			break;
		case R.id.rl_fav:
			if (isLogin) {
				startActivity(new Intent(getActivity(), FavListActivity.class));
			} else {
				goLogin();
			}
			break;
		case R.id.rl_feedback:
			if (isLogin) {
				startActivity(new Intent(getActivity(), FeedBackActivity.class));
			} else {
				goLogin();
			}
			break;
		case R.id.rl_abouts:
			startActivity(new Intent(getActivity(), AboutsUsActivity.class));
			break;
		case R.id.tv_service:
			PhoneUtils.callPhone(getActivity(), getString(R.string.service_number));
			break;
		}
	}

	private void goLogin() {
		startActivityForResult(new Intent(getActivity(), LoginActivity.class),
				10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing. Codes 10 and 11 rebuild the header from UserInfoUtils,
		// hiding the VIP row again for a non-VIP or logged-out user.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10 || requestCode == 11) {
				checkLogin();
				if (isLogin) {
					imageLoader.display(userlogo, userModel.head_icon);
					tv_username.setText(userModel.nikename);
					if (userModel.level == 2) {
						rl_vip.setVisibility(View.VISIBLE);
					} else {
						rl_vip.setVisibility(View.GONE);
					}
				} else {
					userlogo.setImageResource(R.drawable.wm078);
					tv_username.setText("快捷登录");
					rl_vip.setVisibility(View.GONE);
				}
			}
			if (requestCode == 15) {
				updateInfo();
			}
		}

	}

	/**
	 * Fetches the user's info by uid with act "info". A successful BaseModel<UserModel> replaces
	 * both the local and the shared user data and redraws avatar and name. A false success flag
	 * shows error_msg, and a parse error is caught and printed after the dialog has already been
	 * closed.
	 */
	private void updateInfo() {
		api = new UserApi();
		apiClient = new ApiClient(getActivity());
		api.uid = userModel.uid;
		api.act = "info";
		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(getActivity(), "加载数据...");
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.Log(error);
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);

			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				try {
					if (StringUtils.isNotBlank(jsonStr)) {
						BaseModel<UserModel> base;
						Gson gson = new Gson();
						Type type = new TypeToken<BaseModel<UserModel>>() {
						}.getType();
						base = gson.fromJson(jsonStr, type);
						if (base.success) {
							userModel = base.result;
							UserInfoUtils.updateUserInfo(userModel);
							updateView();
						} else {
							ToastUtils.showShortToast(getActivity(),
									base.error_msg);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}, true);
	}

	/**
	 * Updates only avatar and name; VIP row visibility is left as it was.
	 */
	protected void updateView() {
		imageLoader.display(userlogo, userModel.head_icon);
		tv_username.setText(userModel.nikename);

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Leaves userModel untouched when the user is not logged in.
	 */
	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}
}
