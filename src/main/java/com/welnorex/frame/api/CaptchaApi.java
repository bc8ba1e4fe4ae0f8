/*
 * Requests a captcha for a phone number. A null phone leaves the single parameter null, and
 * ApiClient then drops it.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class CaptchaApi implements BaseApi {
	public String phone;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/captcha.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		return params;
	}

}
