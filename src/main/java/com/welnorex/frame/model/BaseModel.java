package com.welnorex.frame.model;

/**
 * 后台返回元素封装类
 * 
 * @param <T>
 */
public class BaseModel<T> {
	public boolean success;// 是否操作成功
	public String error_msg;// 操作失败错误信息
	/**
	 * T is the type of result, chosen for each call.
	 */
	public T result;// 返回的对象
}
