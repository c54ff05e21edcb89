/*
 * Called on the main thread with the token task's outcome.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

public interface TokenInfoListener {
    /** tokenInfo为null表示获取失败 */
    void onGotTokenInfo(TokenInfo tokenInfo);
}
