/*
 * Exchanges an authorization code and an app key at the qihoo/token path for an access token. The
 * result is handed to the listener given to doRequest.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用360登录得到的authorization code向应用服务器换取access token。
 */
public class TokenInfoTask extends AppServerTask<TokenInfo> {
    private TokenInfoListener listener;

    public static TokenInfoTask newInstance() {
        return new TokenInfoTask();
    }

    public void doRequest(Context context, String authorizationCode, String appKey, TokenInfoListener listener) {
        this.listener = listener;
        request("qihoo/token", "code", authorizationCode, "app_key", appKey);
    }

    @Override
    TokenInfo parse(JSONObject json) throws JSONException {
        // A reply without access_token throws JSONException, so the listener gets null.
        return new TokenInfo(json.getString("access_token"));
    }

    @Override
    void deliver(TokenInfo tokenInfo) {
        // The listener stored by doRequest; a new doRequest call replaces it.
        listener.onGotTokenInfo(tokenInfo);
    }
}
