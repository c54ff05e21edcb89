package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Alipay app's payment service (outside code): it takes no payment and answers
 * every request as cancelled by the user, unless a test's own call sets another answer.
 */
public class AlixPayService extends Service {
    public static String answer = "resultStatus={6001};memo={用户取消};result={}";
    /** The last order string that was sent to the service. */
    public static String lastOrderInfo;

    @Override
    public IBinder onBind(Intent intent) {
        return new IAlixPay.Stub() {
            @Override
            public String Pay(String orderInfo) {
                lastOrderInfo = orderInfo;
                return answer;
            }
        };
    }
}
