// Plain stand-in for the Baidu map SDK's LatLng (a point; fields stay writable for Gson).
package com.baidu.mapapi.model;

public class LatLng {
	public double latitude;
	public double longitude;

	public LatLng() {
	}

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
