// Plain stand-in for the Alipay SDK's PayTask (billing stand-in): always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
