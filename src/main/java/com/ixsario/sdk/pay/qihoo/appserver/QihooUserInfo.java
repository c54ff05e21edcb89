/*
 * Holds the user id the app server returned; isValid is false when the id is null or empty.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.text.TextUtils;

public class QihooUserInfo {
    private final String id;

    public QihooUserInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }
}
