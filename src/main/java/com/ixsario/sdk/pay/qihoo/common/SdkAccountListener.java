/*
 * Receives the outcome of an account login: an authorization code or an error code.
 */
package com.ixsario.sdk.pay.qihoo.common;

/**
 * 360账号登录的结果。
 */
public interface SdkAccountListener {
    void onGotAuthorizationCode(String authorizationCode);

    void onGotError(int errCode);
}
