/*
 * Holds the access token read from the app server's token reply.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

public class TokenInfo {
    private final String accessToken;

    public TokenInfo(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
