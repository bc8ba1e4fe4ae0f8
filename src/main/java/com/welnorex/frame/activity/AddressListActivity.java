/*
 * Shows the logged-in user's delivery addresses and lets them be picked, edited, added or deleted.
 * onCreate reads the tag extra and builds one ApiClient and one AddressApi. It then checks login
 * and loads the list with act "get_list"; the reply's result list becomes addressModels and backs
 * a new AddressListAdapter. A tap either returns the chosen address to the caller (tag 14) or
 * opens AddAdressActivity for editing. A long press asks for confirmation, sends a "del" request
 * and removes the row locally. Any child screen that finishes with RESULT_OK triggers a full
 * reload, and the rl_address_empty and rl_full panels are switched so that one of them shows.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.AddressListAdapter;
import com.welnorex.frame.api.AddressApi;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.dialog.WarningDialogBlue;
import com.welnorex.frame.model.AddressListModel;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends Activity implements OnItemLongClickListener{

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.btn_add_address)
	private Button btn_add_address;
	@ViewInject(R.id.lv_address_list)
	private ListView lv_address_list;
	@ViewInject(R.id.rl_address_empty)
	private RelativeLayout rl_address_empty;
	@ViewInject(R.id.rl_full)
	private RelativeLayout rl_full;
	@ViewInject(R.id.btn_add_address_bottom)
	private Button btn_add_address_bottom;

	/**
	 * Comes from the launching intent and defaults to 0. The value 14 makes a tap return the
	 * address as a result instead of opening the editor.
	 */
	private int tag;
	private AddressListAdapter adapter;
	private List<AddressListModel> addressModels;
	private AddressApi addressListApi;
	private ApiClient client;
	/**
	 * Set only when checkLogin finds a logged-in user, so code that reads userModel.uid relies on
	 * that check.
	 */
	private UserModel userModel;
	/**是否登录**/
	private Boolean isLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list_activity);
		ViewUtils.inject(this);
		tag=getIntent().getIntExtra("tag",  0);
		client=new ApiClient(AddressListActivity.this);
		addressListApi=new AddressApi();
		addressModels=new ArrayList<AddressListModel>();
		// checkLogin has to run before loadData, because loadData unboxes isLogin and reads
		// userModel. Leaving isLogin unset would make that if statement unbox null.
		checkLogin();
		initView();
		loadData();
	}

	private void initView(){
		tv_tittle.setText("我的送餐地址");
		ibtn_back.setOnClickListener(clickListener);
		btn_add_address.setOnClickListener(clickListener);
		btn_add_address_bottom.setOnClickListener(clickListener);
		lv_address_list.setOnItemLongClickListener(this);
		lv_address_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With tag 14, the chosen model goes back in the "data" extra with RESULT_OK, and
				// this screen closes.
				if(tag==14){
					AddressListModel model=(AddressListModel) parent.getAdapter().getItem(position);
					Intent intent=new Intent();
					intent.putExtra("data", model);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					AddressListModel model=(AddressListModel) parent.getAdapter().getItem(position);
					Intent intent=new Intent(AddressListActivity.this,AddAdressActivity.class);
					intent.putExtra("addressId", model.id);
					// Otherwise the address id goes to AddAdressActivity with tag 1 and request
					// code 0. onActivityResult ignores the request code and reloads on any
					// RESULT_OK.
					intent.putExtra("tag", 1);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	protected void loadData() {
		// When no one is logged in, nothing is requested and the list and panels stay as the
		// layout set them.
		if(isLogin){
			addressListApi.uid=userModel.uid;
			addressListApi.act="get_list";
			client.api(addressListApi, new ApiListener() {
				@Override
				public void onStart() {
					ProgressDialogUtil.createLoadingDialog(AddressListActivity.this,  "数据加载中...");
				}
				
				@Override
				public void onError(String error) {
					// On a failed request, the base listener handles the message and this screen
					// shows the empty panel.
					super.onError(error);
					rl_address_empty.setVisibility(View.VISIBLE);
					rl_full.setVisibility(View.GONE);
				}
				
				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();
					Gson gson=new Gson();
					Type type=new TypeToken<BaseModel<ArrayList<AddressListModel>>>(){}.getType();
					BaseModel<ArrayList<AddressListModel>> base=gson.fromJson(jsonStr, type);
					// A blank body, or a null or empty result, shows the empty panel. In that case
					// addressModels is left as it was, and initProductList still rebuilds the adapter
					// from it.
					if(base!=null&&base.result!=null&&base.result.size()>0){
						addressModels=base.result;
						rl_address_empty.setVisibility(View.GONE);
						rl_full.setVisibility(View.VISIBLE);
					}else{
						rl_address_empty.setVisibility(View.VISIBLE);
						rl_full.setVisibility(View.GONE);
					}
					initProductList();
				}
			}, true);
			
		}
	}
	/**
	 * A new adapter is built on each load instead of updating the old one. deleteAddress later
	 * removes rows from addressModels and calls notifyDataSetChanged on this adapter.
	 */
	protected void initProductList() {
		if(addressModels!=null){
			adapter=new AddressListAdapter(this, addressModels);
			lv_address_list.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads, so a cancelled add or edit leaves the list as it was. Results
		// for request code 0 (edit) and 13 (add) both arrive here.
		if(resultCode==RESULT_OK){
			loadData();
		}
	}
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_back:
				onBackPressed();
				break;
			// Both add buttons behave the same: they open AddAdressActivity with request code 13
			// and no extras.
			case R.id.btn_add_address:{
				Intent intent=new Intent(AddressListActivity.this,AddAdressActivity.class);
				startActivityForResult(intent, 13);
			}
				break;
			case R.id.btn_add_address_bottom:
			{
				Intent intent=new Intent(AddressListActivity.this,AddAdressActivity.class);
				startActivityForResult(intent, 13);
			}
				break;
			default:
				break;
			}
		}
	};
	
	private void checkLogin() {
		isLogin=UserInfoUtils.isLogin();
		if(isLogin){
			userModel=UserInfoUtils.getUserInfo();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			final int position, long id) {
		WarningDialogBlue.Builder builder = new WarningDialogBlue.Builder(this);
		builder.setTitle("删除地址?"); 
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The position is captured when the dialog opens and used only if the user
				// confirms.
				deleteAddress(position);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
		return true;
	}
	
	protected void deleteAddress(final int position) {
		// The shared addressListApi and client fields are replaced here. A later loadData sends
		// through this new AddressApi, resetting act to "get_list".
		addressListApi=new AddressApi();
		client=new ApiClient(this);
		addressListApi.uid=userModel.uid;
		addressListApi.act="del";
		// The row to delete is looked up by its position in addressModels. This relies on the list
		// still matching what the adapter showed when the long press happened.
		addressListApi.id=addressModels.get(position).id;
		client.api(addressListApi, new ApiListener() {
			
			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(AddressListActivity.this,  "删除中...");
			}
			
			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				boolean notBlank = StringUtils.isNotBlank(jsonStr);
				try {
					if (notBlank) {
						JSONObject jsonObject=new JSONObject(jsonStr);
						boolean success=jsonObject.optBoolean("success");
						int result=jsonObject.optInt("result");
						String error_msg=jsonObject.optString("error_msg");
						ToastUtils.showShortToast(AddressListActivity.this, error_msg);
						// A row counts as deleted only when success is true and result is exactly
						// 1. It is then removed locally instead of reloading. For example,
						// deleting the only address leaves a size of 0 and switches to the empty
						// panel.
						if(success&&result==1){
							addressModels.remove(position);
							if(addressModels.size()==0){
								rl_address_empty.setVisibility(View.VISIBLE);
								rl_full.setVisibility(View.GONE);
							}else{
								rl_address_empty.setVisibility(View.GONE);
								rl_full.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}, true);
	}
	
}
