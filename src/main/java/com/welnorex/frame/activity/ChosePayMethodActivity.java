/*
 * Lets the user pick one of two payment methods and returns the choice to the caller. The incoming
 * paymethod extra hides one check mark: 2 hides iv_alipay and 1 hides iv_wechat. Tapping rl_alipay
 * returns paymethod 1 and tapping rl_wechat returns 2, each with RESULT_OK before the screen
 * finishes.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;

public class ChosePayMethodActivity extends Activity implements OnClickListener{

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.rl_wechat)
	private RelativeLayout rl_wechat;
	@ViewInject(R.id.rl_alipay)
	private RelativeLayout rl_alipay;
	@ViewInject(R.id.iv_alipay)
	private ImageView iv_alipay;
	@ViewInject(R.id.iv_wechat)
	private ImageView iv_wechat;
	
	private int paymethod;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_paymethod_activity);
		ViewUtils.inject(this);
		// A missing extra gives 0, which hides neither mark. Passing 2 hides iv_alipay and leaves
		// iv_wechat visible, matching the code 2 that rl_wechat returns.
		paymethod=getIntent().getIntExtra("paymethod",0);

		if(paymethod==2){
			iv_alipay.setVisibility(View.GONE);
		}
		if(paymethod==1){
			iv_wechat.setVisibility(View.GONE);
		}

		init();
	}

	private void init() {
		tv_tittle.setText("选择充值方式");
		ibtn_back.setOnClickListener(this);
		rl_wechat.setOnClickListener(this);
		rl_alipay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			// Leaving with back sets no result, so a caller that checks for RESULT_OK sees no
			// choice.
			onBackPressed();
			break;
		case R.id.rl_alipay:
		{
			Intent intent=new Intent();
			// The codes sent back match the incoming extra: 1 for rl_alipay and 2 for rl_wechat.
			intent.putExtra("paymethod", 1);
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
		case R.id.rl_wechat:
		{
			Intent intent=new Intent();
			intent.putExtra("paymethod", 2);
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
		default:
			break;
		}
	}

}
