package com.welnorex.frame.model;

import java.io.Serializable;
import java.util.List;

public class OrderListModel implements Serializable{
	public String order_sn;// 订单SN
	public Double all_price;// 订单总金额
	public String order_status;// 订单状态
	public List<Goods> goods_list;// 商品列表
	/**
	 * These flags are Integer here, while OrderDetailModel holds is_denial_orders as a string.
	 */
	public Integer is_cancel_order;// 是否能取消订单
	public Integer is_denial_orders;// 是否能提交退单请求
	public Integer is_discuss;// 是否评论过
	public Integer nums;
	public Integer id;// 订单ID
	public Integer shop_id;// 店铺ID
	public Double freight_amount;// 配送费
	public String shop_name;// 名称
	public String shop_logo;// logo
	
	public class Goods implements Serializable {
		/**
		 * nums is a primitive, so a missing value reads as 0.
		 */
		public int nums;// 数量
		public Double product_price;// 价格
		public String product_name;// 名称
		public String product_img;// logo
		public String product_rule_desc;// 产品规则描述
	}
}
