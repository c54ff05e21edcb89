/*
 * Integer result codes for a payment attempt, ranging from success (99) down to no available
 * payment method (80).
 */
package com.ixsario.sdk;

/**
 * 支付结果类
 */
public class PaymentResults
{
    public final static int PAYRESULT_OK = 99;//支付成功
    public final static int PAYRESULT_FAIL = 98;//支付失败
    public final static int PAYRESULT_FAIL_NET = 97;
    public final static int DUPLICATE_ORDER_NO = 96;//重复订单号
    public final static int CREATE_ORDER_FAIL = 95;
    /**
     * No constant uses 94, so the codes are not contiguous.
     */
    public final static int CANCEL_BUY = 93;//取消支付
    public final static int PAYRESULT_PENDING = 92; // 支付结果等待中
    public final static int NO_PAY_WAY = 80; // 没有可用支付方式
}
