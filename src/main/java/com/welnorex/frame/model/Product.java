package com.welnorex.frame.model;

import java.io.Serializable;

public class Product implements Serializable{
	public Integer id;
	public String product_name;// 产品名称
	public String ruleId;// 规则拼接集合
	public Double product_price;// 产品价格
	public Double old_price;// 旧价格
	/**
	 * product_id, is_rule and number are primitives that default to 0, while id may be null.
	 */
	public int product_id;// 产品ID
	public int is_rule;// 是否有规则（0:没有 1:有）
	public String product_img;// 产品图片
	public String product_unit;//产品单位
	public int number;//购买数量
}
