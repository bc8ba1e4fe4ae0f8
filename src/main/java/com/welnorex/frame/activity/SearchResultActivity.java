/*
 * Shows shops matching the keyword passed in the "key" extra, fetched page by page from the
 * "search_shop" API and listed in an XListView. A pull to refresh resets to page 1 and replaces
 * the list, while load-more raises the page and appends. Both go through loadData(), and
 * currentPage with isLoadMore carry the mode into the shared callbacks. Tapping a shop opens
 * ShopDetailActivity with its id and name.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.HomeFragmentAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.ShopApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.ShopModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{

	@ViewInject(R.id.lv_search_result)
	private XListView xListView;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	
	private String key;
	private String TAG = "SearchResultActivity";
	xUtilsImageLoader imageLoader;
	private ApiClient apiClient;
	private ShopApi shopApi;
	private HomeFragmentAdapter adapter;
	private List<ShopModel> list;
	/**
	 * The page sent with the next request. It is 1 on start and on refresh, and load-more raises
	 * it.
	 */
	private int currentPage = 1;
	/**
	 * Tells onComplete whether to append to list or replace it, and tells the failure callbacks
	 * whether to take the page back.
	 */
	private boolean isLoadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);
		LogUtil.Log(TAG, "onCreate");
		ViewUtils.inject(this);
		imageLoader = new xUtilsImageLoader(SearchResultActivity.this);
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		apiClient = new ApiClient(SearchResultActivity.this);
		list = new ArrayList<ShopModel>();
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		init();
		loadData();
	}
	
	/**
	 * 加载网络数据
	 */
	private void loadData(){
		// Nothing is requested without a keyword, so an empty "key" extra leaves the list empty.
		if(StringUtils.isNotEmpty(key)){
			shopApi = new ShopApi();
			shopApi.page = currentPage;
			shopApi.act = "search_shop";
			// The position comes from UserInfoUtils static fields as they stand at request time.
			shopApi.user_lat = UserInfoUtils.user_lat;
			shopApi.user_lng = UserInfoUtils.user_lng;
			shopApi.keyword = key;
			apiClient.api(shopApi, new ApiListener() {
				
				@Override
				public void onStart() {
					ProgressDialogUtil.createLoadingDialog(SearchResultActivity.this, "数据加载中...");
				}
				
				@Override
				public void onError(String error) {
					onLoad();
					// A failed page is asked for again by the next load-more.
					if (isLoadMore) {
						currentPage--;
					}
					ProgressDialogUtil.closeLoadingDialog();
					ToastUtils.showShortToast(SearchResultActivity.this, error);
				}
				
				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();
					if(StringUtils.isNotBlank(jsonStr)){
						Gson gson = new Gson();
						Type type = new TypeToken<BaseModel<List<ShopModel>>>() {}.getType(); 
						BaseModel<List<ShopModel>> base = gson.fromJson(jsonStr, type);
						// Load-more example: with 10 shops shown and page 2 returning 10 more,
						// list holds 20 and the existing adapter is notified. An empty page only
						// shows the server's error_msg.
						if(isLoadMore){
							if(base.result != null && base.result.size() > 0){
								list.addAll(base.result);
								adapter.notifyDataSetChanged();
							}else{
								ToastUtils.showShortToast(SearchResultActivity.this, base.error_msg);
							}
						}else{
							list.clear();
							// The adapter may still hold this list, so it is told at once.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if(base.result != null && base.result.size() > 0){
								// A refresh swaps in the parsed list itself, so setAdapter()
								// builds a fresh adapter on it. If the result is empty, the
								// cleared list stays and the screen shows no shops.
								list = base.result;
								setAdapter();
							}else{
								ToastUtils.showShortToast(SearchResultActivity.this, base.error_msg);
							}
						}
					}
					// Called after parsing in every outcome, so the pull header and the load-more
					// footer stop spinning.
					onLoad();
				}

				@Override
				public void onException(Exception e) {
					onLoad();
					if (isLoadMore) {
						currentPage--;
					}
					ProgressDialogUtil.closeLoadingDialog();
					LogUtil.ErrorLog(e);
				}
			},true);
		}
	}
	
	/**
	 * 设置自定义Adapter
	 */
	protected void setAdapter() {
		// Skipped for an empty list, so adapter stays null until the first non-empty page. The
		// refresh branch of onComplete checks for that.
		if(list != null && list.size() > 0){
			adapter = new HomeFragmentAdapter(SearchResultActivity.this, list, imageLoader);
			xListView.setAdapter(adapter);
			// Image loading pauses while the list is flung but not during a plain scroll.
			xListView.setOnScrollListener(new PauseOnScrollListener(imageLoader.getBitmapUtils(), false, true)); 
		}
	}
	
	/**
	 * 加载、刷新完成
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}
	
	private void init() {
		LogUtil.Log(TAG, "init");
		tv_tittle.setText("搜索结果");
		ibtn_back.setOnClickListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The item is read through the list view's own adapter, not from list, so the
				// position is resolved by whatever adapter the view holds.
				ShopModel model = (ShopModel) parent.getAdapter().getItem(position);
				Intent detailIntent = new Intent(SearchResultActivity.this, ShopDetailActivity.class);
				detailIntent.putExtra("shopid", model.id);
				detailIntent.putExtra("shop_name", model.shop_name);
				startActivity(detailIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onRefresh() {
		isLoadMore = false;
		currentPage = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// This is incremented before the request; a failed request takes it back.
		isLoadMore = true;
		currentPage = currentPage + 1;
		loadData();
	}
}
