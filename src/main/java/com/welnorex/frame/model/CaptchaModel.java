/*
 * Pairs a phone number with the verification code entered for it.
 */
package com.welnorex.frame.model;

public class CaptchaModel {
	public String phone;// 手机号
	public String captcha;// 验证码
}
