/*
 * Describes a product option by its name, its rule group labels and its priced choice values, each
 * with an optional selected flag.
 */
package com.welnorex.frame.model;

import java.io.Serializable;
import java.util.List;

public class ProductRuleModel implements Serializable{
	public String name;//名称
	public List<String> rulegroup;//规则集合
	public List<Value> value;//规格集合
	
	public class Value implements Serializable{
		public Integer rule_id;//规则ID
		public String rule_name;//规则名称
		public Double rule_value;//规则价格
		/**
		 * Boxed, so it stays null until something sets it.
		 */
		public Boolean isCheck;
	}

}
