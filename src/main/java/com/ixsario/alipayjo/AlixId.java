/*
 * Integer request codes for payment and install-check calls.
 */
package com.ixsario.alipayjo;

/**
 * 申请接口调用的ID
 * 
 */
public final class AlixId {

	/**
	 * Both codes are offset from this, so changing it shifts them.
	 */
	public static final int BASE_ID = 0;
	/**
	 * 请求支付
	 */
	public static final int RQF_PAY = BASE_ID + 1;
	/**
	 * 请求是否安装检测
	 */
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
