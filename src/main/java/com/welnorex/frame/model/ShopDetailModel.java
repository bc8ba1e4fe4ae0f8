package com.welnorex.frame.model;

import java.io.Serializable;
import java.util.List;

public class ShopDetailModel implements Serializable{
	public int id;// 店主ID
	public String logo;// logo
	public String shop_name;// 店主名称
	public String shop_category;
	/**
	 * is_work is a primitive, so a missing value reads as 0, the not-open value.
	 */
	public int is_work;// 是否在营业（ 1营业 0未营业）
	public String average_service_time;// 平均服务时间
	public String shop_comment_num;//店铺评论
	public String shop_order_num;//店铺订单数
	/**
	 * bid_price and the coordinates are numbers here, while ShopModel keeps bid_price and distance
	 * as strings.
	 */
	public Double bid_price;// 起送价格
	public String distribution_charge;// 配送费
	public String distance;// 距离
	public String shop_advert;
	public String shop_info;
	public String area;
	public String city;
	public String address;// 地址
	public String mobile;// 手机号
	public Float shop_score;// 店铺评分
	public String province;// 店铺所在省
	public String order_num;// 店铺订单ID
	public Double latitude;// 纬度
	public Double longitude;// 经度
	public List<DeliveryTime> delivery_time;// 配送时间段
	
	public class DeliveryTime implements Serializable {
		public String start_time;// 开始时间
		public String end_time;// 结束时间
		
	}
}
