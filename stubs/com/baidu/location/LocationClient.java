// Plain stand-in for the Baidu location SDK's LocationClient: reports the fix set by the system
// properties location.lat, location.lng and location.addr on the main thread, every scan span.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			BDLocation fix = currentFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
			}
			// A listener may have called stop().
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	/**
	 * Unlike the Baidu SDK, which locates by GPS, Wi-Fi or cell, this stub reads its fix from
	 * system properties, and missing ones give a criteria-exception fix.
	 */
	private static BDLocation currentFix() {
		String lat = System.getProperty("location.lat");
		String lng = System.getProperty("location.lng");
		if (lat == null || lng == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(lat),
				Double.parseDouble(lng), System.getProperty("location.addr"));
	}
}
