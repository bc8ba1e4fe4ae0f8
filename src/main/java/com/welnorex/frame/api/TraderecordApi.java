/*
 * Fetches trade records for a user. act and uid become strings, so a null is sent as the text
 * "null".
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class TraderecordApi implements BaseApi {
	public String act;
	public Integer uid;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/traderecord.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("uid", uid + "");
		return params;
	}

}
