/*
 * Takes the signed content and the sign from result={...} in a pay result string, verifies them
 * with Rsa.doCheck against ALIPAY_PUBLIC_KEY, and maps the outcome to one of three codes.
 */
package com.ixsario.alipayjo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验支付宝返回结果串中result={...}的签名。
 */
public class ResultChecker {
    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    static String ALIPAY_PUBLIC_KEY = "YOUR_ALIPAY_PUBLIC_KEY";

    /**
     * For result={a=1&sign_type="RSA"&sign="xyz"}, group 1 is a=1 and group 2 is xyz; the greedy
     * .* ends at the last such suffix.
     */
    private static final Pattern SIGNED_RESULT = Pattern.compile(
            "result=\\{(.*)&sign_type=\"RSA\"&sign=\"([^\"]*)\"\\}");

    private final String result;

    public ResultChecker(String result) {
        this.result = result;
    }

    public int checkSign() {
        Matcher m = result == null ? null : SIGNED_RESULT.matcher(result);
        // A null string or one without the signed block gives RESULT_INVALID_PARAM; this code is
        // not a verification failure.
        if (m == null || !m.find()) {
            return RESULT_INVALID_PARAM;
        }
        return Rsa.doCheck(m.group(1), m.group(2), ALIPAY_PUBLIC_KEY)
                ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
    }
}
