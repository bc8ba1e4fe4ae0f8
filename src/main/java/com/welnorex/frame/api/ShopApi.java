/*
 * Holds the fields for a shop endpoint request and turns them into string parameters.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class ShopApi implements BaseApi {
	public String act;
	public Integer page;
	public Double user_lng;
	public Double user_lat;
	public Integer classification;
	public Integer sort;
	public Integer id;
	public String keyword;
	public Integer sid;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/shop.php";
	}

	/**
	 * keyword is the one value put in as is, so it stays null when unset, while the numeric and
	 * coordinate fields are always turned into text.
	 */
	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("page", page + "");
		params.put("user_lng", user_lng + "");
		params.put("user_lat", user_lat + "");
		params.put("classification", classification + "");
		params.put("sort", sort + "");
		params.put("id", id + "");
		params.put("keyword", keyword);
		params.put("sid", sid + "");
		return params;
	}

}
