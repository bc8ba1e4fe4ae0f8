package com.welnorex.frame.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetailModel implements Serializable{
	
	public String address_info;//收货人信息
	/**
	 * order_status is a string even though its codes are numbers, so compare it as text.
	 */
	public String order_status;//订单状态（1 -待确定 2-已确定 3-已下单 4-已送达 5-已完成 6-申请退单 7-申请退单（被商家拒绝）8-申请退单(通过） 9-已取消）
	public Double all_price;//订单总金额
	public Integer shop_id;//店铺ID
	public Integer nums;//总数量
	public Double freight_amount;//配送费
	
	public String shop_name;//店铺名称 
	
	public String shop_logo;//店铺LOGO
	
	public String order_sn;//订单SN
	
	/**
	 * pay_status is also a numeric code held as a string.
	 */
	public String pay_status;//付款状态（0:未付款 1:付款到订单 2:付款到余额）
	
	public Integer order_status_id;//订单状态Id
	
	public String is_denial_orders;//用户是否能对此订单提交退单申请（1可以 0 不可以）
	
	public String shipping_status;//发货状态(1:未发货 2:确定发货（物流） 3:已签收 4:配送中)
	
	public List<OrderProcut> goods_list;

	public String consignee;//用户姓名

	public String mobile;//用户手机号

	public String consignee_phone;//店铺手机号

	public String create_time;//订单创建时间
	
	/**
	 * Inner non-static class, so each instance is tied to an outer OrderDetailModel.
	 */
	public class OrderProcut implements Serializable {// 订单商品

		public Integer nums;// 数量

		public Double product_price;// 价格

		public String product_name;// 名称

		public String product_img;// 图片

	}
}
