package com.welnorex.frame.model;

import java.io.Serializable;

/**
 * 用户实体
 */
public class UserModel implements Serializable {

	public Integer uid;// ID

	public String cardnum;// 卡号

	public String head_icon;// 头像

	public String phone;// 手机号
	
	public int level;//普通用户0 vip用户1

	public String nikename;// 用户昵称
	
	/**
	 * amount is a string here, while WalletModel holds it as a Double.
	 */
	public String amount;//用户钱包金额

}
