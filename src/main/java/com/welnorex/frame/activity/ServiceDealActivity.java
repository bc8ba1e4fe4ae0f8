/*
 * Fetches the service terms article from the news API and shows its HTML content in a WebView. A
 * loading dialog is shown while the request runs, and an error or an empty result is reported in a
 * toast.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.NewsApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.NewsModel;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 服务条款
 */
public class ServiceDealActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.webview)
	private WebView webview;
	
	private ApiClient apiClient;
	private NewsApi newsApi;
	private NewsModel newsModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_deal_activity);
		ViewUtils.inject(this);
		init();
		loadData();
	}
	
	private void init() {
		tv_tittle.setText("服务条款");
		ibtn_back.setOnClickListener(this);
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
	
	/**
	 * 获取网页内容
	 */
	private void loadData(){
		apiClient = new ApiClient(ServiceDealActivity.this);
		newsApi = new NewsApi();
		newsApi.act = "info";
		// Asks for the article with id 1 through the "info" action. The first entry of the result
		// is taken as the terms text.
		newsApi.id = 1;
		apiClient.api(newsApi, new ApiListener() {
			
			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(ServiceDealActivity.this, "加载中...");
			}
			
			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				Toast.makeText(ServiceDealActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onException(Exception e) {
				super.onException(e);
			}
			
			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if(StringUtils.isNotBlank(jsonStr)){
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<NewsModel>>>() {}.getType(); 
					BaseModel<List<NewsModel>> base = gson.fromJson(jsonStr, type);
					if(base.result != null && base.result.size() > 0){
						newsModel = base.result.get(0);
						webview.getSettings().setJavaScriptEnabled(true);
						// The article's content is HTML text, not a URL, so it is loaded with a
						// null base URL. JavaScript is switched on first so that any scripts in it
						// can run.
						webview.loadDataWithBaseURL(null, newsModel.content, "text/html", "utf-8", null);	
					}else{
						// An empty result shows the server's error_msg and leaves the page blank.
						ToastUtils.showShortToast(ServiceDealActivity.this, base.error_msg);
					}
				}
			}
		},true);
		
	}
}
