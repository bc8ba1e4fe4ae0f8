/*
 * The WeChat SDK opens this screen to deliver a payment result. onCreate and onNewIntent pass the
 * intent to IWXAPI, which calls back onResp. The screen shows a recharge message built from the
 * static UserInfoUtils.total_fee, which must be set before payment. On success with pay_channel 2,
 * it toasts, posts OrderEven on EventBus and closes. On success with other channels, it stays
 * showing the recharge message. Errors and cancels toast and close. The back button closes the
 * screen, and the wallet button opens OverageActivity.
 */
package com.welnorex.frame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.activity.OverageActivity;
import com.welnorex.frame.even.OrderEven;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,OnClickListener{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;

    
    
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;

	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	
	@ViewInject(R.id.tv_result)
	private TextView tv_result;

	@ViewInject(R.id.btn_wallet)
	private Button btn_wallet;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
    	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // Injection must come before init, because init uses the injected views.
        ViewUtils.inject(this);
        init();
	}
    
    private void init(){
    	tv_tittle.setText("充值成功");
    	tv_result.setText("您充值的"+UserInfoUtils.total_fee+"元已经成功到你的钱包中！");
    	
    	ibtn_back.setOnClickListener(this);
    	btn_wallet.setOnClickListener(this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest result rather
		// than the launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		TextView tv_result = (TextView)findViewById(R.id.tv_result);
		
		// Only pay responses are handled; any other response type is ignored.
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM:

				ToastUtils.showShortToast(this,"发起支付失败,请确认你手机中安装了微信或稍后再试");
				onBackPressed();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:

				ToastUtils.showShortToast(this,"支付取消");
				onBackPressed();
				break;
			case BaseResp.ErrCode.ERR_OK:
				// Comparing with Integer.equals treats a null pay_channel as "not 2" instead of
				// unboxing it, so null goes to the recharge branch.
				if(Integer.valueOf(2).equals(UserInfoUtils.pay_channel)){
					ToastUtils.showShortToast(this,"支付成功");
					EventBus.getDefault().post(new OrderEven());
					onBackPressed();
				}else{
					tv_result.setText("您充值的"+UserInfoUtils.total_fee+"元已经成功到你的钱包中！");
				}
				break;
			default:
				ToastUtils.showShortToast(this,"支付失败");
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.btn_wallet:
			startActivity(new Intent(this, OverageActivity.class));
			// Finishing here keeps the result screen out of the back stack once the wallet opens.
			finish();
			break;
		}
	}
}
