/*
 * Holds the fields for an order endpoint request and turns them into string parameters, hashing
 * the payment password before it goes into the map.
 */
package com.welnorex.frame.api;

import com.welnorex.frame.utils.MD5;
import com.welnorex.frame.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OrderApi implements BaseApi {
	public String act;
	public Integer page;
	public Integer status;
	public Integer uid;
	public Integer aid;
	public String cid;
	public Integer pay_type;
	public String time;
	public String mode;
	public String user_remark;
	public Integer oid;
	public Double paymoney;
	public Integer pay_method;
	public String pay_pass;
	public Integer sid;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/order.php";
	}

	/**
	 * mode and user_remark go in without conversion, so they stay null when unset; every other
	 * value passes through string concatenation.
	 */
	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("page", page + "");
		params.put("status", status + "");
		params.put("uid", uid + "");
		params.put("aid", aid + "");
		params.put("cid", cid + "");
		params.put("pay_type", pay_type + "");
		params.put("time", time + "");
		params.put("mode", mode);
		params.put("user_remark", user_remark);
		params.put("oid", oid + "");
		params.put("paymoney", paymoney + "");
		params.put("pay_method", pay_method + "");
		// When StringUtils.isEmpty reports pay_pass empty, an empty string is sent; otherwise only
		// the MD5.getMD5 result is put in the map.
		params.put("pay_pass", StringUtils.isEmpty(pay_pass) ? "" : MD5.getMD5(pay_pass));
		params.put("sid", sid + "");
		return params;
	}

}
