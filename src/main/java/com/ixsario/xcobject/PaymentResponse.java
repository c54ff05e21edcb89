/*
 * Holds the reply from the payment preparation call: status, message and an optional data block
 * with the allowed pay methods.
 */
package com.ixsario.xcobject;

/**
 * 准备订单（payment接口）的应答。
 */
public class PaymentResponse {
    public int status;
    public String message;
    public Data data;

    public static class Data {
        /** 可用的支付方式，如"3,5,8,19,20" */
        public String payType;
    }
}
