/*
 * Submits user feedback. act and uid are joined with an empty string, so a null becomes the text
 * "null" and is still sent. A null contactway or content is dropped by ApiClient.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class FeedbackApi implements BaseApi {
	public String act;
	public Integer uid;
	public String contactway;
	public String content;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/feedback.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("uid", uid + "");
		params.put("contactway", contactway);
		params.put("content", content);
		return params;
	}

}
