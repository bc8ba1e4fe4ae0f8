/*
 * Builds the parameter map for the cart endpoint from act, product and uid; product goes in
 * unconverted, so a null product stays null.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class CartApi implements BaseApi {
	public String act;
	public String product;
	public Integer uid;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/cart.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("product", product);
		params.put("uid", uid + "");
		return params;
	}

}
