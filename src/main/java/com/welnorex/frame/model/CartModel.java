/*
 * Holds one cart line: the product, its rule, its price, and how many.
 */
package com.welnorex.frame.model;

import java.io.Serializable;

/**
 * 进货车Model
 */
public class CartModel implements Serializable {
	public Integer id;
	public Integer shop_id;
	public Integer product_id;
	public String product_name;
	public String product_img;
	public String product_rule;
	public String product_rule_desc;
	public Double product_price;
	public Integer user_id;
	/**
	 * A primitive int, so it reads as zero, not null, when never set.
	 */
	public int nums;
}
