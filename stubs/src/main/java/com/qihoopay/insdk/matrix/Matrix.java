package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

/**
 * Stand-in for the 360 SDK's entry point (outside code). It shows no screen and takes no payment:
 * a login (function_code 1) is answered with a fresh authorization code, a payment (function_code
 * 2) as cancelled, unless a test's own call sets another answer. Answers arrive on the UI thread.
 */
public class Matrix {
    /** Authorization code for the next logins; null gives a fresh one each time. */
    public static String loginCode = null;
    public static String payAnswer = "{\"error_code\":-1}";
    /** The last intent handed to invokeActivity. */
    public static Intent lastIntent;

    public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
        lastIntent = intent;
        final String answer = intent.getIntExtra("function_code", 0) == 1
                ? "{\"errno\":0,\"data\":{\"code\":\"" + (loginCode != null ? loginCode : UUID.randomUUID()) + "\"}}"
                : payAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(answer);
            }
        });
    }

    /**
     * Always gives the same fixed key and ignores the context, unlike the real 360 SDK, which
     * reads the app key that the app declares in its manifest.
     */
    public static String getAppKey(Context context) {
        return "stand-in-app-key";
    }
}
