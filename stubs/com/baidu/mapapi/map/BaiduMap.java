// Plain stand-in for the Baidu map SDK's BaiduMap: hands the point to its MapView.
package com.baidu.mapapi.map;

public class BaiduMap {
	private final MapView view;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		view.setPoint(update.target);
	}
}
