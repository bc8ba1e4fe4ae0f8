package com.welnorex.frame.model;

import java.io.Serializable;

public class CommentModel implements Serializable{
	public String content;// 评论内容
	public String create_date;// 创建时间
	public String espeed;// 配送
	public Integer shop_id;// 店铺ID
	public String scroe_eservice;// 服务
	public String score_product;// 评分
	/**
	 * score_total is numeric, while the other scores are held as strings.
	 */
	public Float score_total;// 总评分
	public Integer user_id;// 用户ID
	public String user_icon;// 头像
	public String user_name;// 用户名称
}
