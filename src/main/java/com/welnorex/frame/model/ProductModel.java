/*
 * Groups the products of one category under that category's name and ID.
 */
package com.welnorex.frame.model;

import java.io.Serializable;
import java.util.List;

public class ProductModel implements Serializable{
	public String category_name;// 分类名称
	public int category_id;// 分类ID
	public List<Product> product;// 产品集合
	
}
