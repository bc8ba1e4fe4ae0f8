/*
 * Describes a request to the address endpoint: a caller fills the public fields, then reads getUrl
 * and getParamMap.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class AddressApi implements BaseApi {
	public String act;
	public Integer uid;
	public Integer id;
	public String mobile;
	public String name;
	public String address;
	public Double lng;
	public Double lat;
	public Integer sex;
	public Integer is_default;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/address.php";
	}

	/**
	 * Every field is sent. Concatenating with an empty string turns each value into text, while
	 * act goes in as is, so a null act stays null in the map.
	 */
	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act);
		params.put("uid", uid + "");
		params.put("id", id + "");
		params.put("mobile", mobile + "");
		params.put("name", name + "");
		params.put("address", address + "");
		params.put("lng", lng + "");
		params.put("lat", lat + "");
		params.put("sex", sex + "");
		params.put("is_default", is_default + "");
		return params;
	}

}
