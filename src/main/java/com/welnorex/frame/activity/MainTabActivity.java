/*
 * Hosts the three main pages (home, orders, mine) behind a RadioGroup and starts a Baidu location
 * client. The "tab" extra is read in onCreate, and again in onNewIntent when the activity is
 * reused, and goes through selectTab, which checks the matching radio button. onCheckedChanged
 * then swaps a fresh fragment into fl_content. The location listener stores the first fix that
 * carries an address in UserInfoUtils and LocationUtils, stops the client and posts a LoactionEven
 * on the default EventBus.
 */
package com.welnorex.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.even.LoactionEven;
import com.welnorex.frame.fragment.HomeFragment;
import com.welnorex.frame.fragment.MyFragment;
import com.welnorex.frame.fragment.OrderFragment;
import com.welnorex.frame.utils.LocationUtils;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import de.greenrobot.event.EventBus;

/**
 * 主界面：首页 / 订单 / 我的。extra "tab"：0 首页，1 订单，2 我的
 */
public class MainTabActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.rg_tab)
	private RadioGroup rg_tab;
	private LocationClient mLocationClient;
	/**
	 * Index i holds the radio button for tab value i, so tab 1 maps to tab_rb_2, the orders page.
	 */
	private int[] tabIds = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity);
		ViewUtils.inject(this);
		// The listener is attached before selectTab so that the first check already builds a page.
		rg_tab.setOnCheckedChangeListener(this);
		selectTab(getIntent().getIntExtra("tab", 0));
		initLocation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the newest "tab" value.
		setIntent(intent);
		selectTab(intent.getIntExtra("tab", 0));
	}

	private void selectTab(int tab) {
		// Out-of-range values such as -1 or 3 fall back to the home tab.
		if (tab < 0 || tab >= tabIds.length) {
			tab = 0;
		}
		RadioButton rb = (RadioButton) findViewById(tabIds[tab]);
		// 已选中时不会触发监听，直接重建该页
		if (rb.isChecked()) {
			onCheckedChanged(rg_tab, tabIds[tab]);
		} else {
			rb.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		if (checkedId == R.id.tab_rb_2) {
			fragment = new OrderFragment();
		} else if (checkedId == R.id.tab_rb_3) {
			fragment = new MyFragment();
		} else {
			fragment = new HomeFragment();
		}
		// commitAllowingStateLoss lets the swap run even after state was saved, for example when
		// onNewIntent arrives while paused, but such a change can be lost if the activity is then
		// recreated.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, fragment).commitAllowingStateLoss();
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fix without an address string is ignored and the client keeps running, so only
				// a fix with an address is stored.
				if (StringUtils.isNotEmpty(location.getAddrStr())) {
					UserInfoUtils.user_lat = location.getLatitude();
					UserInfoUtils.user_lng = location.getLongitude();
					UserInfoUtils.address = location.getAddrStr();
					LocationUtils.setLat(location.getLatitude() + "");
					LocationUtils.setLng(location.getLongitude() + "");
					// Stopping here ends the repeating updates after the first usable fix.
					mLocationClient.stop();
					EventBus.getDefault().post(new LoactionEven());
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// With a scan span of 1000 ms the client keeps reporting until a fix with an address stops
		// it; address lookup is switched on just below so that the listener's address check can
		// pass.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the client in case no usable fix had arrived yet.
		mLocationClient.stop();
		super.onDestroy();
	}
}
