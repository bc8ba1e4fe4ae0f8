/*
 * Holds the wallet's available balance and whether a wallet password exists.
 */
package com.welnorex.frame.model;

import java.io.Serializable;

public class WalletModel implements Serializable {
	public Double amount;// 当前可用款
	public Integer wallet_pwd;// 钱包安全密码（此处只返回 是否存在该密码）
}
