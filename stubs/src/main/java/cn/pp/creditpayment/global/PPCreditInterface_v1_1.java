/*
 * The arguments only become intent extras; the screen never reads them.
 */
package cn.pp.creditpayment.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the PP credit payment SDK (outside code). It starts its payment screen for result;
 * that screen takes no payment and answers -4, the user left unpaid.
 */
public class PPCreditInterface_v1_1 {
    public static final int RESULT_USER_LEFT = -4;

    public static void startPPCreditPayment_v1_1(Activity caller, String orderId, String phoneNum,
            String merchantId, String subMerId, String extendInfo, int requestCode) {
        Intent i = new Intent(caller, PaymentScreen.class);
        i.putExtra("orderId", orderId);
        i.putExtra("phoneNum", phoneNum);
        i.putExtra("merchantId", merchantId);
        i.putExtra("subMerId", subMerId);
        i.putExtra("extendInfo", extendInfo);
        caller.startActivityForResult(i, requestCode);
    }

    public static class PaymentScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_USER_LEFT, new Intent().putExtra("pp_result", "user left"));
            finish();
        }
    }
}
