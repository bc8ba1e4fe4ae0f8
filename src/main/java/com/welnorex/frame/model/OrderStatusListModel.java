package com.welnorex.frame.model;

import java.io.Serializable;

public class OrderStatusListModel implements Serializable{
	/**
	 * status is a string, so compare against "0" and "1", not numbers.
	 */
	public String status;//状态码：0失败 1成功
	public String text;//描述
	public String time;//时间
}
