/*
 * Membership card screen. On creation it requests UserApi "vip" for the logged-in uid, then shows
 * the returned card number and loads the image at the returned qcode address. The request goes
 * through ApiClient with a loading dialog that onStart opens and onError or onComplete closes. The
 * back button is bound by xUtils' @OnClick during ViewUtils.inject.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.UserApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.VipModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;

import java.lang.reflect.Type;

/**
 * 会员卡
 */
public class VipActivity extends Activity {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.tv_cardnum)
	private TextView tv_cardnum;
	@ViewInject(R.id.iv_qcode)
	private ImageView iv_qcode;

	/**
	 * Created in onCreate before loadData, because the reply handler uses it to load the card
	 * image.
	 */
	private xUtilsImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_activity);
		ViewUtils.inject(this);
		tv_tittle.setText("会员卡");
		imageLoader = new xUtilsImageLoader(this);
		loadData();
	}

	@OnClick(R.id.ibtn_back)
	private void onclick(View view) {
		onBackPressed();
	}

	private void loadData() {
		UserApi api = new UserApi();
		api.act = "vip";
		// Needs a logged-in user, since the uid comes from the stored user info.
		api.uid = UserInfoUtils.getUserInfo().uid;
		new ApiClient(this).api(api, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(VipActivity.this, "加载中...");
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(VipActivity.this, error);
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				try {
					Type type = new TypeToken<BaseModel<VipModel>>() {
					}.getType();
					BaseModel<VipModel> base = new Gson().fromJson(jsonStr, type);
					// The card shows only when success is true and a result is present; otherwise
					// error_msg is toasted.
					if (base.success && base.result != null) {
						tv_cardnum.setText("卡号：" + base.result.cardnum);
						// The qcode value is used as an image address and loaded into iv_qcode.
						imageLoader.display(iv_qcode, base.result.qcode);
					} else {
						ToastUtils.showShortToast(VipActivity.this, base.error_msg);
					}
				} catch (Exception e) {
					LogUtil.ErrorLog(e);
				}
			}
		}, true);
	}
}
