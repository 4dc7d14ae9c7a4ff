/*
 * Holds one WeChat app ID constant for the pay package.
 */
package com.galvebex.healthaide.mall.pay;

public class Contast {
	//app ID
	public final static String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
}
