/*
 * Holds a single trading mode value as a string.
 */
package com.welnorex.frame.model;

import java.io.Serializable;

public class TradingModeModel implements Serializable{
	public String trading_mode;//交易模式
}
