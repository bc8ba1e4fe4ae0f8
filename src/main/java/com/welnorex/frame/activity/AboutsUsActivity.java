/*
 * Shows a fixed content page. On create it injects the views, sets the title and the back button,
 * then requests item 2 with act "info" through ApiClient. It parses the reply as a list of
 * NewsModel and renders the first entry's HTML content in the WebView. Request errors appear as
 * toasts, and so does the server's error_msg when the list comes back empty.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("deprecation")
public class AboutsUsActivity extends Activity implements OnClickListener{


	private ApiClient apiClient;
	private NewsApi newsApi;
	/**
	 * Holds the first parsed entry once the reply arrives; it stays null until then.
	 */
	private NewsModel newsModel;
	
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.webview)
	private WebView webview;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		// Must run after setContentView and before init, because init reads the injected fields.
		ViewUtils.inject(this);
		init();
		loadData();
	}


	private void init() {
		tv_tittle.setText("关于我们");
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
	
	private void loadData() {
		apiClient=new ApiClient(this);
		newsApi=new NewsApi();
		newsApi.act="info";
		// Item id 2 together with act "info" selects the page's content on the server.
		newsApi.id=2;
		apiClient.api(newsApi, new ApiListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onError(String error) {
				Toast.makeText(AboutsUsActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(String jsonStr) {
				if (StringUtils.isNotBlank(jsonStr)) {

					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the nested generic type, so Gson
					// builds a List of NewsModel rather than raw maps.
					Type type = new TypeToken<BaseModel<List<NewsModel>>>() {
					}.getType();

					BaseModel<List<NewsModel>> base = gson.fromJson(jsonStr, type);

					// Only the first list entry is shown; a null or empty result falls through to
					// the error toast.
					if (base.result != null && base.result.size() > 0) {

						newsModel = base.result.get(0);
						webview.getSettings().setJavaScriptEnabled(true); 
						// A null base URL means relative links in the content have no base to
						// resolve against.
						webview.loadDataWithBaseURL(null, newsModel.content, "text/html", "utf-8", null);

					} else {
						ToastUtils.showShortToast(AboutsUsActivity.this,base.error_msg);
					}
				}

			}
		}, true);
	}

}
