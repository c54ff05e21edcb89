/*
 * Talks to the payment back end over HTTP. call encodes name-value pairs as a form, POSTs them to
 * baseUrl plus a path and parses the reply body as a JSON object. The typed methods build their
 * pairs, call call, and copy known fields into PaymentResponse or XCRechargeData, with missing
 * fields falling back to 0, an empty string or a null data block. Network failures become
 * NetworkException, a 401 reply becomes UnauthorizedException and a body that is not JSON becomes
 * IllegalStateException.
 */
package com.ixsario.xcapi;

import com.ixsario.xcobject.PaymentResponse;
import com.ixsario.xcobject.XCRechargeData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.UnauthorizedException;

/**
 * 支付后台接口。
 */
public class XCAPI {
    /**
     * 后台地址，以"/"结尾。
     */
    public static String baseUrl = "http://localhost:8080/";

    /**
     * 准备订单，应答中带有可用的支付方式。
     */
    public static PaymentResponse doPayment(String orderNo, int userId, String goodsDes, int amount,
            String pkgName, String signType, String sign, int partnerId, String notifyUrl,
            String remark, String extra) {
        // Integers are sent as decimal strings; null arguments such as an absent extra are left
        // out of the form entirely.
        JSONObject json = call("payment", "orderNo", orderNo, "userId", String.valueOf(userId),
                "goodsDes", goodsDes, "amount", String.valueOf(amount), "pkgName", pkgName,
                "signType", signType, "sign", sign, "partnerId", String.valueOf(partnerId),
                "notifyUrl", notifyUrl, "remark", remark, "extra", extra);
        PaymentResponse response = new PaymentResponse();
        // optInt and optString give 0 and an empty string when a field is missing, so a reply of
        // {} yields status 0.
        response.status = json.optInt("status");
        response.message = json.optString("message");
        // Without a data object, response.data stays null; callers must check it before reading
        // payType.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            response.data = new PaymentResponse.Data();
            response.data.payType = data.optString("payType");
        }
        return response;
    }

    public static XCRechargeData payByIxsarioCoins(int userId, String orderNo) {
        return rechargeData(call("payment/coins", "userId", String.valueOf(userId), "orderNo", orderNo));
    }

    public static XCRechargeData AllYeePaycharge(String phone, int paymentType, String cardNum,
            String cvv2, int amount, String expireDate, String orderNo) {
        return rechargeData(call("payment/yeepay", "phone", phone,
                "paymentType", String.valueOf(paymentType), "cardNum", cardNum, "cvv2", cvv2,
                "amount", String.valueOf(amount), "expireDate", expireDate, "orderNo", orderNo));
    }

    public static XCRechargeData AllMobilecharge(int userId, String phone, String productCode,
            int paymentType, String orderNo) {
        return rechargeData(call("payment/charge", "userId", String.valueOf(userId), "phone", phone,
                "productCode", productCode, "paymentType", String.valueOf(paymentType), "orderNo", orderNo));
    }

    /**
     * Shared by the three recharge calls. It copies status and, if present, orderNumber, money and
     * notifyUrl from data.
     */
    private static XCRechargeData rechargeData(JSONObject json) {
        XCRechargeData recharge = new XCRechargeData();
        recharge.status = json.optInt("status");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            recharge.data = new XCRechargeData.Data();
            recharge.data.orderNumber = data.optString("orderNumber");
            recharge.data.money = data.optInt("money");
            recharge.data.notifyUrl = data.optString("notifyUrl");
        }
        return recharge;
    }

    /**
     * 以表单POST调用后台接口，params为名、值交替，值为null的略去。
     * @throws UnauthorizedException 后台应答401
     * @throws NetworkException 网络失败
     */
    public static JSONObject call(String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // params must alternate names and values, so an odd count runs past the end of the
            // array.
            for (int i = 0; i < params.length; i += 2) {
                // Pairs with a null value are skipped, names are not encoded, and values are
                // encoded as UTF-8: a, "1", b, null, c, "x y" gives a=1&c=x+y.
                if (params[i + 1] == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // Waits up to 15 s to connect and 30 s per read before an IOException, which becomes
            // NetworkException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing the body sends the request; the stream is closed before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // A 401 reply stops the call before any body is read, so callers can tell an auth
            // failure from other errors.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new UnauthorizedException(path);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Codes 400 and above other than 401 are read from the error stream, so their JSON
            // body is still returned to the caller.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[4096];
                // Copies 4 KB at a time until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            // The whole body must be one JSON object; anything else becomes IllegalStateException.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
