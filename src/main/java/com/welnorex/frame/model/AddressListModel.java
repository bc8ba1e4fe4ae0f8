package com.welnorex.frame.model;

import java.io.Serializable;

/**
 * Serializable, so every field must stay a serializable type; coordinates are held as strings, not
 * numbers.
 */
public class AddressListModel implements Serializable{
	public Integer id;// 编号
	public Integer user_id;// 用户ID
	public Integer address_default;// 是否为默认地址（1，0）
	public String conisgnee;// 收货人名
	public String longitude;// 经度
	public String latitude;// 纬度
	public String address;// 住址
	public String mobile;// 电话号码
	public Integer sex;// 性别（1男 0女）
}
