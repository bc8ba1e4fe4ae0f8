/*
 * Holds one keyword from the search history.
 */
package com.welnorex.frame.model;

import java.io.Serializable;

public class SearchHisModel implements Serializable{
	public String keyword;//关键字
}
