/*
 * Pays an order through the pay service inside the ALIPAY_PACKAGE app. pay binds to the service
 * with the application context, and once connected runs the blocking Pay call on a
 * BackgroundExecutor thread. It then unbinds and posts either the returned string or the caught
 * exception to a main-looper Handler, which passes it to PayCallback. A failed bind posts an
 * IllegalStateException through the same Handler, so the callback always runs on the UI thread.
 */
package com.ixsario.alipayjo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alipay.android.app.IAlixPay;

import org.androidannotations.api.BackgroundExecutor;

/**
 * 通过支付宝客户端的支付服务付款。
 */
public class MobileSecurePayer {

    /**
     * 在UI线程上收到支付宝的结果串，或调用失败时的异常。
     */
    public interface PayCallback {
        void onAlipayResponse(Exception exception, String result);
    }

    public void pay(final String orderInfo, final PayCallback callback, Activity activity) {
        // The application context binds here and unbinds later; both calls must use the same
        // context, and it does not hold the activity.
        final Context context = activity.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only RQF_PAY messages reach the callback; a null result from Pay arrives as both
                // arguments null.
                if (msg.what == AlixId.RQF_PAY) {
                    callback.onAlipayResponse(msg.obj instanceof Exception ? (Exception) msg.obj : null,
                            msg.obj instanceof String ? (String) msg.obj : null);
                }
            }
        };
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                final ServiceConnection connection = this;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Object result;
                        try {
                            // Pay is a cross-process call that blocks until the payment ends,
                            // which is why it runs off the main thread.
                            result = IAlixPay.Stub.asInterface(service).Pay(orderInfo);
                        } catch (Exception e) {
                            result = e;
                        }
                        // Unbinding before posting means every connection serves exactly one Pay
                        // call.
                        context.unbindService(connection);
                        handler.obtainMessage(AlixId.RQF_PAY, result).sendToTarget();
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(IAlixPay.class.getName()).setPackage(MobileSecurePayHelper.ALIPAY_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            handler.obtainMessage(AlixId.RQF_PAY, new IllegalStateException("支付宝支付服务不可用")).sendToTarget();
        }
    }
}
