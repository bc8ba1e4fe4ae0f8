/*
 * Loads the logistics status entries of one order and shows them in a plain ListView. The order id
 * is read from the fragment arguments under "oid", defaulting to 0. onCreateView injects the
 * views, reads that argument and the login state, then sends a single "logistics" request. The
 * completion callback parses the JSON into a list and builds the adapter from it, or shows the
 * server's error_msg in a toast when result is null.
 */
package com.welnorex.frame.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.OderStatusListAdapter;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.OrderApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.OrderStatusListModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.List;

public class OrderStatusListFragment extends Fragment {
	@ViewInject(R.id.lv_status)
	private ListView lv_status;
	private OrderApi orderApi;
	private ApiClient apiClient;
	private Integer oid;
	private Boolean isLogin;
	private UserModel userModel;
	private List<OrderStatusListModel> list;
	private OderStatusListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.order_status_list_fragment, null);
		ViewUtils.inject(this, v);
		// getArguments() must not be null, so this fragment has to be created with an argument
		// Bundle.
		oid = getArguments().getInt("oid", 0);
		// loadData reads userModel.uid without checking isLogin, so it expects a logged-in user.
		checkLogin();
		apiClient = new ApiClient(getActivity());
		loadData();
		return v;
	}

	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	private void loadData() {
		orderApi = new OrderApi();
		orderApi.act = "logistics";
		orderApi.oid = oid;
		orderApi.uid = userModel.uid;
		apiClient.api(orderApi, new ApiListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(String jsonStr) {
				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<OrderStatusListModel>>>() {
					}.getType();
					BaseModel<List<OrderStatusListModel>> base = gson.fromJson(
							jsonStr, type);
					// A non-null but empty result is taken without a toast; setAdapter then skips
					// it and the list stays blank.
					if (base.result != null) {
						list = base.result;
						setAdapter();
					}else {
						ToastUtils.showShortToast(getActivity(), base.error_msg);
					}
	
				}
			}

			// onError and onException do nothing, so a failed request leaves the list as it was.
			@Override
			public void onError(String error) {
			}

			@Override
			public void onException(Exception e) {

			}
		}, true);
	}

	protected void setAdapter() {
		if (list != null && list.size() > 0) {
			adapter = new OderStatusListAdapter(getActivity(), list);
			lv_status.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
