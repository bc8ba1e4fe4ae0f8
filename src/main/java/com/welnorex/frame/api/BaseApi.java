/*
 * Contract for one request: its endpoint URL plus its parameters.
 */
package com.welnorex.frame.api;

import java.util.Map;

public interface BaseApi {
	/** 获取请求的url */
	public String getUrl();

	/** 获取请求的参数集合 */
	public Map<String, String> getParamMap();
}
