/*
 * Holds a VIP record with its record ID, user ID, card number and code.
 */
package com.welnorex.frame.model;

import java.io.Serializable;

public class VipModel implements Serializable{
	public Integer id;// 编号
	public Integer uid;// 用户ID
	public String cardnum;// 卡号
	public String qcode;// vip用户会员
}
