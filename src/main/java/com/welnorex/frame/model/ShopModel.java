package com.welnorex.frame.model;

import java.io.Serializable;

/**
 * 店铺model
 */
public class ShopModel implements Serializable{
	public int id;// 店铺ID
	public String shop_name;// 店铺名称
	public int is_work;// 具体时间有没有营业，0代表不正常营业
	public String logo;// 店头像路径
	public String shop_score;// 店铺的评分
	public String distance;// 距离
	public String distribution_charge;// 配送费
	public String average_service_time;// 平均服务时长
	public String comment_num;// 店铺评论次数
	public String bid_price;// 起送价格
	public String order_num;// 店铺订单数
	/**
	 * fav_id is an Integer and may be null; id and is_work are primitives defaulting to 0.
	 */
	public Integer fav_id;// 是否收藏
}
