/*
 * Static partner id, set by WeChatPayHelper.startPay and read by sendPayRequest.
 */
package com.galtavex.dealer.wxapi;

public class PayConfig {
	// 商家向财付通申请的商家id
	public static String partnerId = "";
}
