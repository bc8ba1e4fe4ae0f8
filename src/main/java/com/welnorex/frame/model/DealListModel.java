package com.welnorex.frame.model;

import java.io.Serializable;

public class DealListModel implements Serializable{
	public Integer order_id;// 订单ID
	public String order_sn;// 订单SN
	public String trade_time;// 交易时间
	/**
	 * trade_type is an Integer, so it is null when missing rather than 0.
	 */
	public Integer trade_type;// 交易类型（0:订单 1:充值 2:提现 3:转账 4:扩容 5:提成 6:收款 7:退款 8:奖励金转增 9:退货款 ）
	public Double in_amount;// 增加金额
	public Double out_amount;// 减少金额
}
