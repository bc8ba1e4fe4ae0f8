/*
 * Fetches news by act and id. Both are joined with an empty string, so null values are sent as the
 * text "null".
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class NewsApi implements BaseApi {
	public String act;
	public Integer id;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/news.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("id", id + "");
		return params;
	}

}
