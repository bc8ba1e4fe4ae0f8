/*
 * Sends any BaseApi request through xUtils HttpUtils and maps the result onto ApiListener
 * callbacks: start, completed body, error message or exception. A new HttpUtils is created per
 * call, so requests share no client state here.
 */
package com.welnorex.frame.api;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

/**
 * 接口请求：把BaseApi的参数以表单POST（或GET）发到它的url，结果在主线程回调ApiListener
 */
public class ApiClient {
	public ApiClient(Context context) {
	}

	/**
	 * @param isPost true以POST表单发送，false以GET发送
	 */
	public void api(BaseApi api, final ApiListener listener, boolean isPost) {
		// Every non-null entry of the parameter map becomes a body parameter, whichever method is
		// chosen.
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : api.getParamMap().entrySet()) {
			// 值为null的参数不发送
			if (entry.getValue() != null) {
				params.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}
		new HttpUtils().send(isPost ? HttpRequest.HttpMethod.POST
				: HttpRequest.HttpMethod.GET, api.getUrl(), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						listener.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listener.onComplete(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A positive exception code is reported through onError with the message.
						// Zero or a negative code is reported through onException with the
						// exception itself.
						if (error.getExceptionCode() > 0) {
							listener.onError(msg);
						} else {
							listener.onException(error);
						}
					}
				});
	}
}
