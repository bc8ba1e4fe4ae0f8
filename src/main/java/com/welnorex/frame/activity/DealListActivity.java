/*
 * Lists the logged-in user's trade records and opens the order details for records tied to an
 * order. onCreate checks login, wires the back button and row taps, then requests act "get_list"
 * through TraderecordApi. A successful, non-empty result becomes the list behind a new
 * DealListAdapter, and any other reply shows the server's error_msg. Rows whose trade_type is 2 or
 * 3 open OrderDetailActivity with their order_id, and taps on other rows do nothing.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.DealListAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.TraderecordApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.DealListModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.List;

public class DealListActivity extends Activity implements OnClickListener{

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.lv_deal_list)
	private ListView lv_deal_list;

	private List<DealListModel> list;
	private DealListAdapter adapter;
	private ApiClient apiClient;
	private TraderecordApi traderecordApi;
	private UserModel userModel;
	/**是否登录**/
	private Boolean isLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_list_activity);
		ViewUtils.inject(this);
		// checkLogin has to run before loadData, because loadData reads userModel.uid and
		// userModel is only set for a logged-in user.
		checkLogin();
		init();
		loadData();
	}

	private void checkLogin(){
		isLogin=UserInfoUtils.isLogin();
		if(isLogin){
			userModel=UserInfoUtils.getUserInfo();
		}
	}
	
	private void loadData(){
		apiClient=new ApiClient(DealListActivity.this);
		traderecordApi=new TraderecordApi();
		traderecordApi.act="get_list";
		// Needs a logged-in user, since userModel stays null otherwise.
		traderecordApi.uid=userModel.uid;
		apiClient.api(traderecordApi, new ApiListener() {
			
			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(DealListActivity.this, "数据加载中...");
			}
			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.Log(error);
				Toast.makeText(DealListActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				try {
					Gson gson=new Gson();
					Type type=new TypeToken<BaseModel<List<DealListModel>>>(){}.getType();
					BaseModel<List<DealListModel>> base=gson.fromJson(jsonStr, type);
					// A reply whose success flag is false, or whose result is null or empty, only
					// shows error_msg in a toast and leaves the list as it was.
					if(base.success&&base.result!=null&&base.result.size()>0){
						list=base.result;
						adapter=new DealListAdapter(DealListActivity.this, list);
						lv_deal_list.setAdapter(adapter);
					}else{
						Toast.makeText(DealListActivity.this, base.error_msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	private void init() {
		tv_tittle.setText("我的交易");
		ibtn_back.setOnClickListener(this);

		lv_deal_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DealListModel model=(DealListModel) parent.getAdapter().getItem(position);
				// Only trade_type 2 or 3 opens a detail screen, passing the record's order_id as
				// the "oid" extra. Other types ignore the tap.
				if(model.trade_type==2||model.trade_type==3){
					Intent intent=new Intent(DealListActivity.this,OrderDetailActivity.class);
					intent.putExtra("oid", model.order_id);
					startActivity(intent);
				}
			}
		});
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

}
