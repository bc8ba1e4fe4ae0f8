/*
 * Saves and loads location data in the application's sp key-value store. A list of recent
 * addresses is kept as JSON under LOCATEHISTORY, and longitude and latitude are kept as plain
 * strings. Each getter returns null when nothing has been stored.
 */
package com.welnorex.frame.utils;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnorex.frame.base.BaseApplication;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 定位工具类
 */
public class LocationUtils {
	public static final String LOCATEHISTORY = "LOCATEHISTORY";
	public static final String LNG = "lng";
	public static final String LAT = "lat";
	public static final String ADDRESS = "lng";

	/**
	 * 获取最近访问的地址
	 * 
	 * @return
	 */
	public static List<SuggestionResult.SuggestionInfo> getLocateHistory() {

		String history = BaseApplication.getInstance().sp
				.getString(LOCATEHISTORY, null);
		if (!StringUtils.isBlank(history)) {
			Gson gson = new Gson();
			Type type;
			try {
				// The anonymous TypeToken subclass keeps the generic list type, so Gson builds
				// SuggestionInfo elements rather than untyped maps.
				type = new TypeToken<List<SuggestionResult.SuggestionInfo>>() {
				}.getType();
				return gson.fromJson(history, type);
			} catch (Exception e) {
				// Malformed JSON is logged and falls through to the null return, the same as a
				// missing history.
				LogUtil.ErrorLog(e);
			}
		}
		return null;
	}

	/**
	 * 保存最近访问的地址
	 * 
	 * @param lists
	 */
	public static void setLocateHistory(List<SuggestionResult.SuggestionInfo> lists) {
		Gson gson = new Gson();
		// Gson writes a null list as the text null, which getLocateHistory later parses back to
		// null.
		String jsonStr = gson.toJson(lists);
		BaseApplication.getInstance().sp.setString(LOCATEHISTORY, jsonStr);
	}

	/**
	 * 经度
	 * 
	 * @return
	 */
	public static String getLng() {
		// Null when no longitude has been saved under the lng key.
		final String lng = BaseApplication.getInstance().sp.getString(LNG, null);
		return lng;
	}

	/**
	 * 纬度
	 * 
	 * @return
	 */
	public static String getLat() {
		final String lat = BaseApplication.getInstance().sp.getString(LAT, null);
		return lat;
	}

	/**
	 * 经度
	 * 
	 * @param lng
	 */
	public static void setLng(String lng) {
		BaseApplication.getInstance().sp.setString(LNG, lng);
	}

	/**
	 * 纬度
	 * 
	 * @param lat
	 */
	public static void setLat(String lat) {

		BaseApplication.getInstance().sp.setString(LAT, lat);
	}

}
