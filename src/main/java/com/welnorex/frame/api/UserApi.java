/*
 * One endpoint for user actions, chosen by act. act and uid are sent as text even when null, while
 * a null phone, captcha or device_id is left out by ApiClient.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class UserApi implements BaseApi {
	public String act;
	public String phone;
	public String captcha;
	public String device_id;
	public Integer uid;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/user.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("phone", phone);
		params.put("captcha", captcha);
		params.put("device_id", device_id);
		params.put("uid", uid + "");
		return params;
	}

}
