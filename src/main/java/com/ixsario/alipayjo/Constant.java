/*
 * Shared constants: a server URL, an order-creation method name, payment type codes and coin log
 * type codes, each a fixed value that other code reads.
 */
package com.ixsario.alipayjo;

public class Constant {
	public final static String server_url = "https://msp.alipay.com/x.htm";

	public static final String mFace = "createOrder";
	
	/**
	 * Payment type codes, numbered from 1.
	 */
	public static final int ZFB = 1;
	public static final int CTCHARG = 2;
	
	/**
	 * These are boxed Integer values, so compare them with equals rather than ==.
	 */
	public final static Integer CIONLOG_TYPE_REGISTER_GIFT = 101; // 注册礼包(赠送)
	public final static Integer CIONLOG_TYPE_RECHARGE = 100; // 充值
	public final static Integer CIONLOG_TYPE_SPEND = 200; // 应用消费
	public final static Integer CIONLOG_TYPE_APP_SPEND = 201; // 应用内消费
	public final static Integer CIONLOG_TYPE_APP_SPEND_APK = 203; // 应用内消费_第三方(超渠道否)
	public final static Integer CIONLOG_TYPE_BINDS_SALES = 202; // 绑定提成(赠送)
}
