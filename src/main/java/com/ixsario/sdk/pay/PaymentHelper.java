/*
 * Packs every payment request field into one Bundle under the key constants below and starts
 * PaymentActivity_ for a result with REQUEST_CODE_START_PAY. checkParameters then validates the
 * fields and throws IllegalArgumentException at the first bad one. Because the start call comes
 * first, a caller that gets this exception has already had the payment screen requested. remark,
 * notifyUrl, clientId, clientSecret and accessToken are forwarded without any checks.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动{@link PaymentActivity}进行支付须通过本对象。
 * @see #startMe(Activity, int, int, String, String, String, String, String, String, String, String, String, String)
 */
public class PaymentHelper {
    /**
     * These key strings are package-private so that classes in this package can read the same
     * extras. Renaming a value breaks any reader that still uses the old key.
     */
    static final String INTENT_KEY_PARTERID = "partnerId";
    static final String INTENT_KEY_AMOUNT = "amount";
    static final String INTENT_KEY_SIGNTYPE = "signType";
    static final String INTENT_KEY_ORDERNO = "orderNo";
    static final String INTENT_KEY_PACKAGENAME = "packageName";
    static final String INTENT_KEY_GOODESDES = "goodsDes";
    static final String INTENT_KEY_SIGNATURE = "signature";
    static final String INTENT_KEY_NOTIFYURL = "notifyUrl";
    static final String INTENT_KEY_REMARK = "remark";
    static final String INTENT_CLIENT_ID = "client_id";
    static final String INTENT_CLIENT_SECRET = "client_secret";
    static final String INTENT_ACCESS_TOKEN = "accessToken";

    /**
     * 启动支付，参数检查在启动支付页面之后进行。
     * @param caller 发起本次支付请求的页面。
     * @param partnerId 结算方的id，须大于0。
     * @param amount 支付金额，须大于0。
     * @param signType 校验码类型：{@code MD5}和{@code RSA}
     * @param orderNo 订单号
     * @param pkgName 应用程序包名
     * @param goodsDesc 商品/服务 描述
     * @param signText 校验码
     * @param notifyUrl 用来接收支付结果信息的url。
     */
    public static void startMe(Activity caller,
                               int partnerId,
                               int amount,
                               String signType,
                               String orderNo,
                               String pkgName,
                               String goodsDesc,
                               String signText,
                               String notifyUrl,
                               String remark,
                               String clientId,
                               String clientSecret,
                               String accessToken) {
        Bundle b = new Bundle();
        b.putInt(INTENT_KEY_PARTERID, partnerId);
        b.putInt(INTENT_KEY_AMOUNT, amount);
        b.putString(INTENT_KEY_SIGNTYPE, signType);
        b.putString(INTENT_KEY_ORDERNO, orderNo);
        b.putString(INTENT_KEY_PACKAGENAME, pkgName);
        b.putString(INTENT_KEY_GOODESDES, goodsDesc);
        b.putString(INTENT_KEY_SIGNATURE, signText);
        b.putString(INTENT_KEY_NOTIFYURL, notifyUrl);
        b.putString(INTENT_KEY_REMARK, remark);
        b.putString(INTENT_CLIENT_ID, clientId);
        b.putString(INTENT_CLIENT_SECRET, clientSecret);
        b.putString(INTENT_ACCESS_TOKEN, accessToken);
        // putExtras copies the whole bundle into the intent in one call, so every key set above
        // travels together.
        Intent i = new Intent(caller, PaymentActivity_.class);
        i.putExtras(b);
        caller.startActivityForResult(i, PaymentActivity.REQUEST_CODE_START_PAY);
        // Runs after startActivityForResult, so an exception here reaches the caller of startMe
        // only after the activity start was issued.
        checkParameters(partnerId, amount, signType, orderNo, pkgName, goodsDesc, signText);
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, partnerId 0 with amount
     * -5 reports only "partnerId is invalid: 0".
     */
    private static void checkParameters(int partnerId, int amount, String signType, String orderNo, String pkgName, String goodsDesc, String signText) {
        if(partnerId <= 0) {
            throw new IllegalArgumentException("partnerId is invalid: " + partnerId);
        }
        if(amount <= 0){
            throw new IllegalArgumentException("amount is invalid: " + amount);
        }
        // The comparison ignores case, so "rsa", "RSA" and "Md5" all pass. A null signType fails
        // both comparisons and throws.
        if(!"RSA".equalsIgnoreCase(signType) && !"md5".equalsIgnoreCase(signType)){
            throw new IllegalArgumentException("Invalid signType: " + signType);
        }
        checkRequiredString("orderNo", orderNo);
        checkRequiredString("pkgName", pkgName);
        checkRequiredString("goodsDes", goodsDesc);
        checkRequiredString("signature", signText);
    }

    /**
     * Rejects null and whitespace-only values with the same message, so "  " throws. The trimmed
     * copy is used only for this test; the untrimmed value is the one already in the bundle.
     */
    private static void checkRequiredString(String name, String v) {
        if(v == null){
            throw new IllegalArgumentException(name + " is required!");
        }
        v = v.trim();
        if(v.isEmpty()){
            throw new IllegalArgumentException(name + " is required!");
        }
    }


}
