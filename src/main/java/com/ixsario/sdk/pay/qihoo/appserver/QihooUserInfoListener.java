/*
 * Called on the main thread with the user info task's outcome.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

public interface QihooUserInfoListener {
    /** userInfo为null表示获取失败 */
    void onGotUserInfo(QihooUserInfo userInfo);
}
