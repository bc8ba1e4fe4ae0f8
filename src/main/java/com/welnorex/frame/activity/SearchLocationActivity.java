/*
 * Lets the user choose a place and hands it back to the caller through setResult with "address",
 * "lat" and "lng" extras, then closes. There are three ways in: tapping a saved pick, tapping a
 * keyword suggestion from Baidu's SuggestionSearch, or tapping the current-location row, which
 * starts a LocationClient. History and suggestions share lv_locate_result: history is shown first,
 * and each suggestion result replaces it with a new adapter. A picked suggestion that has a point
 * is added to the stored history before it is returned, while a located address is returned
 * without being saved.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.SearchHistoryListAdapter;
import com.welnorex.frame.adapter.SearchLocateListAdapter;
import com.welnorex.frame.model.SearchHisModel;
import com.welnorex.frame.utils.LocationUtils;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.lv_locate_result)
	private ListView lv_locate_result;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.tv_history)
	private TextView tv_history;
	@ViewInject(R.id.ll_locate)
	private LinearLayout ll_locate;
	@ViewInject(R.id.et_key)
	private EditText et_key;

	public SuggestionSearch mSuggestionSearch;
	/**
	 * Holds the latest suggestion list. Each result replaces the reference rather than refilling
	 * it, so the adapter built in the callback is paired with the list it was given.
	 */
	private List<SuggestionInfo> suggestionInfos = new ArrayList<SuggestionResult.SuggestionInfo>();
	/**
	 * Saved picks loaded from LocationUtils. This is null when nothing is stored, and setHistory
	 * creates it on the first pick.
	 */
	private List<SuggestionResult.SuggestionInfo> history;
	private SearchLocateListAdapter searchLocateListAdapter;
	private List<SearchHisModel> list;
	private SearchHistoryListAdapter adapter;
	private LocationListener locationListener;
	private LocationClient mLocationClient;
	private String address;
	private Double lat;
	private Double lng;

	/**
	 * Runs when a suggestion request answers. A null result or a null list leaves the screen as it
	 * is. Otherwise the current-location row and the history label are hidden, and the list view
	 * gets a new adapter over the returned suggestions, replacing whatever it showed, history
	 * included.
	 */
	OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
		public void onGetSuggestionResult(SuggestionResult res) {
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			ll_locate.setVisibility(View.GONE);
			tv_history.setVisibility(View.GONE);
			suggestionInfos.clear();
			suggestionInfos = res.getAllSuggestions();
			searchLocateListAdapter = new SearchLocateListAdapter(
					SearchLocationActivity.this, suggestionInfos);
			lv_locate_result.setAdapter(searchLocateListAdapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_locate_activity);
		// 初始化建议搜索模块，注册建议搜索事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		// Fills the @ViewInject fields, so it must run before init(), getHistory() and
		// searchOnline(), which all touch those views. The suggestion listener is registered
		// earlier, but it only reads views once a result comes back.
		ViewUtils.inject(this);
		init();
		getHistory();
		searchOnline();
	}

	/**
	 * 在线搜索建议
	 */
	private void searchOnline() {
		et_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Clearing the field sends no request, so the last list stays on screen.
				if (cs.length() <= 0) {
					return;
				}
				String city = et_key.getText().toString();
				/**
				 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
				 */
				mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
						.keyword(cs.toString()).city(city));
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * 检索历史
	 */
	private void getHistory() {
		// Shows saved picks in the same list view that suggestions later take over. If nothing is
		// stored, the list starts empty.
		history = LocationUtils.getLocateHistory();
		if (history != null) {
			searchLocateListAdapter = new SearchLocateListAdapter(this, history);
			lv_locate_result.setAdapter(searchLocateListAdapter);
		}
	}

	/**
	 * 保存历史
	 * 
	 * @param suggestionInfo
	 */
	protected void setHistory(SuggestionInfo suggestionInfo) {
		// Keeps one entry per key and writes the whole list back only when it changed. Example:
		// with [A] stored, picking A again does nothing, while picking B makes [A, B] and persists
		// it.
		if (history == null || history.size() == 0) {
			history = new ArrayList<SuggestionResult.SuggestionInfo>();
			history.add(suggestionInfo);
			LocationUtils.setLocateHistory(history);
		} else {
			boolean isSame = false;
			for (SuggestionInfo info : history) {
				if (info.key.equals(suggestionInfo.key)) {
					isSame = true;
					break;
				}
			}
			if (!isSame) {
				history.add(suggestionInfo);
				LocationUtils.setLocateHistory(history);
			}
		}
	}

	private void init() {
		ll_locate.setOnClickListener(this);
		tv_tittle.setText("定位");
		ibtn_back.setOnClickListener(this);
		lv_locate_result
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The cast holds for both the history adapter and the suggestion adapter.
						// An entry without a point (a whole city, say) can't be picked.
						SuggestionInfo suggestionInfo = (SuggestionInfo) parent
								.getAdapter().getItem(position);
						if (suggestionInfo.pt == null) {
							return;
						}
						setHistory(suggestionInfo);
						Intent intent = new Intent();
						intent.putExtra("address", suggestionInfo.key);
						intent.putExtra("lat", suggestionInfo.pt.latitude);
						intent.putExtra("lng", suggestionInfo.pt.longitude);
						setResult(RESULT_OK, intent);
						finish();
					}
				});

		// The client is created and configured here but not started. Only a tap on the
		// current-location row starts it, in getLocation().
		mLocationClient = new LocationClient(this);
		locationListener = new LocationListener();
		mLocationClient.registerLocationListener(locationListener);
		initLocation();
	}

	private void initLocation() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式：高精度

		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		// With a 1000 ms span the SDK keeps reporting about once a second after start() until
		// onStop() calls stop(), so onReceiveLocation may run more than once.
		int span = 1000;
		option.setScanSpan(span);// 连续定位请求的间隔，单位ms
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// GPS有效时输出GPS结果
		option.setIgnoreKillProcess(true);// 设置stop时是否杀死定位SDK的进程
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.ll_locate:
			getLocation();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前位置
	 */
	private void getLocation() {
		// The dialog opened here is closed in onReceiveLocation after each report.
		ProgressDialogUtil.createLoadingDialog(this, "定位中...");
		mLocationClient.start();// 启动定位SDK
	}

	/**
	 * 定位监听
	 */
	class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The toast only tells the user how the fix was obtained or why it failed. Other
			// location types show nothing.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				ToastUtils.showToast(SearchLocationActivity.this, "gps定位成功");
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				ToastUtils.showToast(SearchLocationActivity.this, "网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				ToastUtils.showToast(SearchLocationActivity.this, "离线定位成功");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				ToastUtils.showToast(SearchLocationActivity.this, "服务端网络定位失败");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				ToastUtils.showToast(SearchLocationActivity.this,
						"网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				ToastUtils.showToast(SearchLocationActivity.this, "定位失败");
			}
			// Only the address string can fail this test, because a double joined to "" is never
			// empty. With an address, the same three extras used for a list pick are returned and
			// the screen closes. Without one, the activity does not finish and the next report is
			// handled the same way.
			if (StringUtils.isNotEmpty(location.getLatitude() + "") && StringUtils.isNotEmpty(location.getLongitude() + "") && StringUtils.isNotEmpty(location.getAddrStr())) {
				Intent intent = new Intent();
				intent.putExtra("address", location.getAddrStr());
				intent.putExtra("lat", location.getLatitude());
				intent.putExtra("lng", location.getLongitude());
				setResult(RESULT_OK, intent);
				finish();
			}
			ProgressDialogUtil.closeLoadingDialog();
		}
	}

	@Override
	protected void onStop() {
		// Stopping here ends the continuous updates once the screen leaves view, whether it
		// finished with a result or the user went back.
		mLocationClient.stop();
		super.onStop();
	}

}
