/*
 * Holds the reply to creating a payment order: a status code, plus the order's number, amount and
 * notify URL.
 */
package com.ixsario.xcobject;

/**
 * 创建支付订单的应答。
 */
public class XCRechargeData {
    public int status;
    public Data data;

    public static class Data {
        public String orderNumber;
        public int money;
        public String notifyUrl;
    }
}
