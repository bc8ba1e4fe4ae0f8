/*
 * Holds the fields for a product endpoint request. getParamMap sends all five, each turned into
 * text by concatenation with an empty string, so an unset Integer becomes the text null.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class ProductApi implements BaseApi {
	public String act;
	public Integer sid;
	public Integer shop_id;
	public Integer category;
	public Integer pid;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/product.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("sid", sid + "");
		params.put("shop_id", shop_id + "");
		params.put("category", category + "");
		params.put("pid", pid + "");
		return params;
	}

}
