/*
 * Inflates a page holding one image button and injects it with ViewUtils. Tapping the button
 * starts MainTabActivity and then finishes the hosting activity, so pressing back from the new
 * screen does not land on this page again. The touch handler consumes no events.
 */
package com.welnorex.frame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.activity.MainTabActivity;

public class AdFragment04 extends Fragment implements View.OnTouchListener {

	@ViewInject(R.id.btn_go)
	private ImageView button;
	private float downX;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.adfragment04, null);
		ViewUtils.inject(this, v);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), MainTabActivity.class));
				getActivity().finish();
			}
		});
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
