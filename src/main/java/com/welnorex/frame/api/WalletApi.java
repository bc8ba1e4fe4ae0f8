/*
 * Holds the fields for a wallet endpoint request; both password fields are hashed with MD5.getMD5
 * before they go into the parameter map.
 */
package com.welnorex.frame.api;

import com.welnorex.frame.utils.MD5;
import com.welnorex.frame.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WalletApi implements BaseApi {
	public String act;
	public Integer uid;
	public String pass;
	public String pwd;
	public String phone;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/wallet.php";
	}

	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("uid", uid + "");
		// A password that StringUtils.isEmpty reports empty is sent as an empty string instead of
		// a hash; phone goes in unconverted.
		params.put("pass", StringUtils.isEmpty(pass) ? "" : MD5.getMD5(pass));
		params.put("pwd", StringUtils.isEmpty(pwd) ? "" : MD5.getMD5(pwd));
		params.put("phone", phone);
		return params;
	}

}
