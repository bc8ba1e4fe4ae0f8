package com.welnorex.frame.model;

import java.io.Serializable;

/**
 * Parameters of one payment request, with Alipay fields first and WeChat Pay fields after; every
 * value is a string, even total_fee and timestamp.
 */
public class PaidModel implements Serializable{
	public String service;//接口名称
	public String partner;//合作商号(支付宝)
	public String _input_charset;// 字符集
	public String sign_type;//签名方式
	public String sign;//签名
	public String notify_url;//服务器异步通知页面路径
	public String return_url;//页面跳转同步通知页面路径
	public String payment_type;//支付类型
	public String seller_email;//卖家支付宝账户
	public String out_trade_no;//订单号
	public String subject;//商品名称
	public String body;//商品描述
	public String total_fee;//价格
	public String show_url;//商品展示网址
	public String anti_phishing_key;//防钓鱼时间戳
	public String exter_invoke_ip;//客户端IP
	public String appid;//微信appid
	public String noncestr;//32位内的随机串
	public String timestamp;//时间戳
	public String partnerid;// 商户号（微信支付）
	public String prepayid;// 预支付交易会话ID（微信支付）
}
