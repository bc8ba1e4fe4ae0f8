/*
 * Holds a news item as a title and its content text.
 */
package com.welnorex.frame.model;

import java.io.Serializable;

public class NewsModel implements Serializable{
	public String title;// 标题
	public String content;// 内容
}
