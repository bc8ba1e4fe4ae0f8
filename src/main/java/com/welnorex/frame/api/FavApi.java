/*
 * Holds the fields for a fav endpoint request and turns each one into a string parameter.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class FavApi implements BaseApi {
	public String act;
	public Integer page;
	public Double user_lng;
	public Double user_lat;
	public Integer uid;
	public Integer type;
	public Integer val;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/fav.php";
	}

	/**
	 * All seven keys are always included. The Double coordinates are written in Java's decimal
	 * form, so 113.5 becomes "113.5".
	 */
	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("page", page + "");
		params.put("user_lng", user_lng + "");
		params.put("user_lat", user_lat + "");
		params.put("uid", uid + "");
		params.put("type", type + "");
		params.put("val", val + "");
		return params;
	}

}
