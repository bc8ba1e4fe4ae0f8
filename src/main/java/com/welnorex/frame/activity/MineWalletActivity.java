/*
 * Wallet menu screen: a title bar plus three rows that open OverageActivity, DealListActivity and
 * EditWalletActivity. Every click arrives through xUtils' @OnClick binding on onclick. That
 * binding, like the field injection, is wired by ViewUtils.inject, so inject must run after
 * setContentView.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;

/**
 * 我的钱包
 */
public class MineWalletActivity extends Activity {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.rl_overage)
	private RelativeLayout rl_overage;
	@ViewInject(R.id.rl_deal)
	private RelativeLayout rl_deal;
	@ViewInject(R.id.rl_edit_wallet)
	private RelativeLayout rl_edit_wallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_wallet_activity);
		ViewUtils.inject(this);
		tv_tittle.setText("我的钱包");
	}

	/**
	 * The annotation binds these four ids to this private method during ViewUtils.inject. An id
	 * added here also needs a case below, or its click does nothing.
	 */
	@OnClick({ R.id.ibtn_back, R.id.rl_overage, R.id.rl_deal, R.id.rl_edit_wallet })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.rl_overage:
			startActivity(new Intent(this, OverageActivity.class));
			break;
		case R.id.rl_deal:
			startActivity(new Intent(this, DealListActivity.class));
			break;
		case R.id.rl_edit_wallet:
			startActivity(new Intent(this, EditWalletActivity.class));
			break;
		default:
			break;
		}
	}
}
