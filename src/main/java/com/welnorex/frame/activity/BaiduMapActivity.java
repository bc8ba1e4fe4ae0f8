/*
 * Shows a Baidu map centred on a shop's position, read from the launching intent as the doubles
 * "lat" and "lng", under a title bar with a back button. onCreate injects the views, then moves
 * the map centre, and onClick handles only the back button.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;

/**
 * 商家位置地图，extra "lat"/"lng"
 */
public class BaiduMapActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.mapview)
	private MapView mapview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map_activity);
		ViewUtils.inject(this);
		tv_tittle.setText("商家位置");
		ibtn_back.setOnClickListener(this);
		// A missing extra falls back to 0, so without both extras the map centres on latitude 0,
		// longitude 0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		// Only the centre is moved; no marker is added and the zoom is not changed here.
		mapview.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_back) {
			onBackPressed();
		}
	}
}
