/*
 * Holds the fields for a comment endpoint request and turns all eleven of them into string
 * parameters.
 */
package com.welnorex.frame.api;

import java.util.HashMap;
import java.util.Map;

public class CommentApi implements BaseApi {
	public String act;
	public Integer page;
	public Integer shop_id;
	public Integer type;
	public Integer order_id;
	public Integer user_id;
	public String content;
	public Float score_total;
	public Float score_product;
	public Float score_eservice;
	public Float espeed;

	@Override
	public String getUrl() {
		return "http://app.backend.example/api/comment.php";
	}

	/**
	 * Each entry is built by concatenating with an empty string, so every key is always present: a
	 * field left unset becomes the text null, and the Float scores appear in Java's decimal form,
	 * such as 4.5.
	 */
	@Override
	public Map<String, String> getParamMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act + "");
		params.put("page", page + "");
		params.put("shop_id", shop_id + "");
		params.put("type", type + "");
		params.put("order_id", order_id + "");
		params.put("user_id", user_id + "");
		params.put("content", content + "");
		params.put("score_total", score_total + "");
		params.put("score_product", score_product + "");
		params.put("score_eservice", score_eservice + "");
		params.put("espeed", espeed + "");
		return params;
	}

}
