/*
 * Form for creating or editing a delivery address. The intent extra "tag" picks the mode: 0 adds a
 * new address, and 1 edits the one given by "addressId", whose current values are first fetched
 * with act "detail" and copied into the form. Submitting validates the name, mobile and address,
 * then sends act "add" or "edit" with the user's uid, the chosen sex, the default flag and the
 * coordinates; a successful reply sets RESULT_OK and finishes. A Baidu LocationClient, started
 * from the locate icon, fills in the address and coordinates, and a TextWatcher filters and
 * length-limits the name as it is typed.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.AddressApi;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.model.AddressListModel;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class AddAdressActivity extends Activity {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.im_locate)
	private ImageView im_locate;
	@ViewInject(R.id.cb_isdefault)
	private CheckBox cb_isdefault;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.rg_sex)
	private RadioGroup rg_sex;
	private ApiClient apiClient;
	private String name, address, phone;
	private AddressApi api;
	/**
	 * Set at submit time to 1 when the default checkbox is checked and 0 otherwise.
	 */
	private int isDefault = 0;
	private Boolean isLogin;
	/**
	 * Only set when UserInfoUtils reports a login; loadData, newaddress and editaddress all read
	 * userModel.uid, so they need a logged-in user.
	 */
	private UserModel userModel;

	private LocationClient mLocationClient;

	private LocationListener locationListener;
	/**
	 * Stay null until a location callback brings a non-empty address; while null, submit sends
	 * UserInfoUtils.user_lat and user_lng instead.
	 */
	private Double lat, lng;

	/**
	 * 0 means add and 1 means edit; any other value keeps the layout's title, and the submit
	 * button then sends nothing.
	 */
	private int tag = 0;
	/**
	 * Falls back to 0 when the intent carries no "addressId".
	 */
	private Integer addressId;
	private AddressListModel model;
	/**
	 * 1 for man, 2 for woman, kept in step by the radio group listener.
	 */
	private int sex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		ViewUtils.inject(this);
		
		checkLogin();
		// Read before initView, because initView chooses the title and button text from it.
		tag = getIntent().getIntExtra("tag", 0);
		addressId = getIntent().getIntExtra("addressId", 0);

		initView();
		if (tag == 1) {
			loadData();
		}

		// The client is only created and configured here; it starts when the locate icon is
		// tapped.
		mLocationClient = new LocationClient(this);

		locationListener = new LocationListener();

		mLocationClient.registerLocationListener(locationListener);

		initLocation();

	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度

		option.setCoorType("gcj02");// 设置返回的定位结果坐标系

		// With a 1000 ms span, the listener is called about once a second until the client is
		// stopped.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔（毫秒）

		option.setIsNeedAddress(true); // 设置需要地址信息

		option.setOpenGps(true);// 设置使用gps

		option.setLocationNotify(true);// 设置当gps有效时输出GPS结果

		option.setIgnoreKillProcess(true);// 设置在stop的时候不杀死定位SDK的进程

		mLocationClient.setLocOption(option);
	}

	private void initView() {

		im_locate.setOnClickListener(clickListener);
		ibtn_back.setOnClickListener(clickListener);
		btn_submit.setOnClickListener(clickListener);
		et_name.addTextChangedListener(textWatcher);
		
		if (tag == 0) {
			tv_tittle.setText("新增配送地址");
		}
		if (tag == 1) {
			tv_tittle.setText("修改配送地址");
			btn_submit.setText("确定修改");
		}
		
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_man:
					sex=1;
					break;
				case R.id.rb_woman:
					sex=2;
					break;
				default:
					break;
				}
				
			}
		});
		// Checking programmatically fires the listener above, so sex becomes 1; setData may later
		// switch it.
		rg_sex.check(R.id.rb_man);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ibtn_back:
				onBackPressed();
				break;

			case R.id.btn_submit:
				if (tag == 0) {
					newaddress();
				}

				if (tag == 1) {
					editaddress();
				}

				break;
			case R.id.im_locate:
				getLocation();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Limits the name to a weighted length of 16 as counted by calculateLength, for example 16
	 * ASCII characters or 8 non-ASCII ones.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private int maxLen = 16;

		@Override
		public void afterTextChanged(Editable s) {
			// The filter's setText in onTextChanged replaces the text, so s may be stale.
			s = et_name.getText();
			editStart = et_name.getSelectionStart();
			editEnd = et_name.getSelectionEnd();
			// After a setText the cursor is at 0: cut from the end then, when a cut is due.
			if (editStart == 0 && calculateLength(s.toString()) > maxLen) {
				editStart = editEnd = s.length();
			}
			// The watcher detaches itself so the delete and setText below do not re-enter it, and
			// it re-attaches at the end.
			et_name.removeTextChangedListener(textWatcher);
			if (!TextUtils.isEmpty(et_name.getText())) {
				et_name.getText().toString().trim();
				// Each pass deletes the character just before the cursor. For example, with 16
				// ASCII letters already present, typing one non-ASCII character at the end gives
				// 18, and one delete brings it back to 16.
				while (calculateLength(s.toString()) > maxLen) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}

			et_name.setText(s);
			// Puts the cursor back where the last kept character ends.
			et_name.setSelection(editStart);
			et_name.addTextChangedListener(textWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Reads the whole field rather than the changed span, so text pasted anywhere is
			// filtered.
			String editable = et_name.getText().toString();
			String str = StringFilter(editable);
			// setText runs only when filtering changed something; the nested onTextChanged then
			// finds nothing to remove, so it does not loop.
			if (!editable.equals(str)) {
				et_name.setText(str);
				// The nested setText may already have cut the text to maxLen.
				et_name.setSelection(et_name.length());
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadData() {

		api = new AddressApi();
		apiClient = new ApiClient(this);
		api.uid = userModel.uid;
		api.act = "detail";
		api.id = addressId;
		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {

				ProgressDialogUtil.createLoadingDialog(AddAdressActivity.this,
						"数据加载中...");
			}

			@Override
			public void onComplete(String jsonStr) {
				// The dialog opened in onStart is closed before parsing, so it also closes when
				// the result is missing.
				ProgressDialogUtil.closeLoadingDialog();

				Gson gson = new Gson();
				Type type = new TypeToken<BaseModel<AddressListModel>>() {
				}.getType();

				BaseModel<AddressListModel> base = gson
						.fromJson(jsonStr, type);
				// A null result shows the server's error_msg, and the form stays empty.
				if (base.result != null) {
					model = base.result;
					setData();
				} else {
					ToastUtils.showShortToast(AddAdressActivity.this,
							base.error_msg);
				}
			}
		}, true);
	}

	/**
	 * Checking a radio button fires the sex listener, so the sex field follows the loaded value.
	 * Values other than 1 or 2 leave the radio and sex unchanged, and the checkbox is only ever
	 * set, never cleared here.
	 */
	protected void setData() {
		et_name.setText(model.conisgnee);
		if (model.sex==1) {
			rg_sex.check(R.id.rb_man);
		}
		if (model.sex==2) {
			rg_sex.check(R.id.rb_woman);
		}
		et_address.setText(model.address);
		if (model.address_default==1) {
			cb_isdefault.setChecked(true);
		}
		et_mobile.setText(model.mobile);
	}

	private void newaddress() {

		name = et_name.getText().toString();
		phone = et_mobile.getText().toString();
		address = et_address.getText().toString();

		// The checks run in order, and the first failure shows its toast and sends nothing. For
		// example, "a" weighs 1 and is rejected, while a single non-ASCII character weighs 2 and
		// passes.
		if (StringUtils.isBlank(name) || calculateLength(et_name.getText().toString() ) < 2) {
			Toast.makeText(this, "名称长度不对哦", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(phone) || !StringUtils.isMobileNO(phone)) {
			Toast.makeText(this, "请检查手机号码", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(address)) {
			Toast.makeText(this, "请填上详细的联系地址", Toast.LENGTH_SHORT).show();
		} else {

			if (cb_isdefault.isChecked()) {
				isDefault = 1;
			} else {
				isDefault = 0;
			}

			apiClient = new ApiClient(this);
			api = new AddressApi();
			api.act = "add";
			api.uid = userModel.uid;
			api.mobile = phone;
			api.name = name;
			api.address = address;
			api.sex=sex;
			api.is_default = isDefault;
			// Coordinates from a location fix take priority; the stored user coordinates are used
			// only when no fix has set both.
			if (lat != null && lng != null) {
				api.lat = lat;
				api.lng = lng;
			} else {
				api.lat = UserInfoUtils.user_lat;
				api.lng = UserInfoUtils.user_lng;
			}

			apiClient.api(api, new ApiListener() {
				@Override
				public void onStart() {
					ProgressDialogUtil.createLoadingDialog(
							AddAdressActivity.this, "添加中...");
				}

				@Override
				public void onError(String error) {
					ProgressDialogUtil.closeLoadingDialog();
					Toast.makeText(AddAdressActivity.this, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onException(Exception e) {
					super.onException(e);
				}

				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();
					if (StringUtils.isNotBlank(jsonStr)) {
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							boolean success = jsonObject
									.optBoolean("success");
							int result = jsonObject.optInt("result");
							String error_msg = jsonObject
									.optString("error_msg");

							// error_msg is toasted on every parsed reply, success included.
							// Missing keys read as false and 0, so success needs both a true
							// "success" and a positive "result".
							ToastUtils.showShortToast(AddAdressActivity.this,
									error_msg);
							if (success && result > 0) {

								AddAdressActivity.this.setResult(RESULT_OK);
								AddAdressActivity.this.finish();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}, true);
		}
	}

	private void checkLogin() {

		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	/**
	 * Runs the same checks and request as newaddress, but with act "edit", and it also sends id =
	 * addressId to select the record.
	 */
	protected void editaddress() {
		name = et_name.getText().toString();
		phone = et_mobile.getText().toString();
		address = et_address.getText().toString();

		if (StringUtils.isBlank(name) || calculateLength(et_name.getText().toString() ) < 2) {
			Toast.makeText(this, "名称长度不对哦", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(phone) || !StringUtils.isMobileNO(phone)) {
			Toast.makeText(this, "请检查手机号码", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(address)) {
			Toast.makeText(this, "请填上详细的联系地址", Toast.LENGTH_SHORT).show();
		} else {

			if (cb_isdefault.isChecked()) {
				isDefault = 1;
			} else {
				isDefault = 0;
			}

			apiClient = new ApiClient(this);
			api = new AddressApi();
			api.act = "edit";
			api.uid = userModel.uid;
			api.mobile = phone;
			api.name = name;
			api.address = address;
			api.sex = sex;
			api.is_default = isDefault;
			if (lat != null && lng != null) {
				api.lat = lat;
				api.lng = lng;
			} else {
				api.lat = UserInfoUtils.user_lat;
				api.lng = UserInfoUtils.user_lng;
			}
			api.id = addressId;

			apiClient.api(api, new ApiListener() {
				@Override
				public void onStart() {
					ProgressDialogUtil.createLoadingDialog(
							AddAdressActivity.this, "修改中...");
				}

				@Override
				public void onError(String error) {
					ProgressDialogUtil.closeLoadingDialog();
					Toast.makeText(AddAdressActivity.this, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onException(Exception e) {
					super.onException(e);
				}

				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();

					if (StringUtils.isNotBlank(jsonStr)) {
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							boolean success = jsonObject
									.optBoolean("success");
							int result = jsonObject.optInt("result");
							String error_msg = jsonObject
									.optString("error_msg");

							ToastUtils.showShortToast(AddAdressActivity.this,
									error_msg);
							if (success && result > 0) {

								AddAdressActivity.this.setResult(RESULT_OK);
								AddAdressActivity.this.finish();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}, true);
		}
	}

	/**
	 * Counts characters with code 0x80 or above as 2 and the rest as 1. For example, "ab" followed
	 * by one non-ASCII character gives 1 + 1 + 2 = 4. It counts UTF-16 chars, so a surrogate pair
	 * counts 4.
	 */
	private int calculateLength(String etstring) {
		char[] ch = etstring.toCharArray();
		int varlength = 0;
		for (int i = 0; i < ch.length; i++) {
			if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)
					|| (ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x80) {
				varlength = varlength + 2;
			} else {
				varlength++;
			}
		}
		return varlength;
	}

	/**
	 * 去除特殊字符
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String str)
			throws PatternSyntaxException {
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]";// 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	private void getLocation() {
		// The listener closes this dialog on every callback, whether or not a fix arrived.
		ProgressDialogUtil.createLoadingDialog(this, "定位中...");
		mLocationClient.start();
	}

	@Override
	protected void onStop() {

		// Stops location updates while the activity is hidden; the next tap on the locate icon
		// starts them again.
		mLocationClient.stop();
		super.onStop();
	}

	class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Types not listed here get no toast, but their coordinates are still checked below.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				ToastUtils.showToast(AddAdressActivity.this, "gps定位成功");
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				ToastUtils.showToast(AddAdressActivity.this, "网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				ToastUtils.showToast(AddAdressActivity.this, "离线定位成功");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				ToastUtils.showToast(AddAdressActivity.this, "服务端网络定位失败");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				ToastUtils.showToast(AddAdressActivity.this,
						"网络不同导致定位失败，请检查网络是否通畅");

			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				ToastUtils.showToast(AddAdressActivity.this, "定位失败");
			}

			// Joining a double with "" never gives an empty string, so in the check below only a
			// non-empty address decides whether the fix is used.
			String latitude = location.getLatitude() + "";
			String longitude = location.getLongitude() + "";
			String address = location.getAddrStr();

			if (StringUtils.isNotEmpty(latitude)
					&& StringUtils.isNotEmpty(longitude)
					&& StringUtils.isNotEmpty(address)) {

				lat = location.getLatitude();
				lng = location.getLongitude();

				et_address.setText(address);

				// Updates stop after the first fix that carries an address; until then, callbacks
				// keep arriving once per scan span.
				mLocationClient.stop();
			}

			ProgressDialogUtil.closeLoadingDialog();
		}
	}

}
