/*
 * Holds one contact entry: a name, a phone number, an avatar drawable and an alpha value.
 */
package com.welnorex.frame.model;

import android.graphics.drawable.Drawable;

public class Contact {
	public String name;// 联系人名
	public Drawable fcaeImg;// 头像
	public String alpha;
	public String phone;// 联系人电话
}
