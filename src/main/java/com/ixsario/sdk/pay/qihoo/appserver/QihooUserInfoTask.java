/*
 * Sends an access token and an app key to the qihoo/user path of the app server. It reads the id
 * field into a QihooUserInfo and hands that to the listener given to doRequest.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用access token向应用服务器取360用户信息。
 */
public class QihooUserInfoTask extends AppServerTask<QihooUserInfo> {
    private QihooUserInfoListener listener;

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(Context context, String accessToken, String appKey, QihooUserInfoListener listener) {
        this.listener = listener;
        request("qihoo/user", "access_token", accessToken, "app_key", appKey);
    }

    @Override
    QihooUserInfo parse(JSONObject json) throws JSONException {
        // A missing id throws JSONException, which AppServerTask turns into a null delivery.
        return new QihooUserInfo(json.getString("id"));
    }

    @Override
    void deliver(QihooUserInfo userInfo) {
        // The listener must have been set by doRequest before the result arrives.
        listener.onGotUserInfo(userInfo);
    }
}
