/*
 * Covers PaymentHelper.startMe's extras and input checks, then the payment screen's start:
 * preparing the order, showing the server's ways, and the end results for back, a repeated order
 * number, no usable way, an unreachable backend and an unknown way.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsario.sdk.PaymentResults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

/**
 * Start a payment, prepare the order and choose a way.
 */
public class PaymentActivityTest extends PaymentTestBase {

    @Test
    public void startMeStartsThePaymentScreenWithTheExtras() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentHelper.startMe(host, 7, 100, "md5", "order-1", "com.example.host", "礼包", "signed",
                "http://localhost/notify", "remark", "client", "secret", "token");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code comes back as 888, while the first number, 7, arrives as the partnerId
        // extra.
        assertEquals(888, started.requestCode);
        // The started component is the generated PaymentActivity_ subclass, not PaymentActivity
        // itself.
        assertEquals(PaymentActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.intent.getIntExtra("partnerId", 0));
        assertEquals(100, started.intent.getIntExtra("amount", 0));
        assertEquals("order-1", started.intent.getStringExtra("orderNo"));
        assertEquals("token", started.intent.getStringExtra("accessToken"));
    }

    @Test
    public void startMeRefusesBadInput() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each call breaks one rule: a null order number, the 礼包 argument set to a blank, an
        // amount of 0, and sign type SHA where RSA and md5 are accepted.
        assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(host, 7, 100, "RSA",
                null, "com.example.host", "礼包", "signed", null, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(host, 7, 100, "RSA",
                "order-1", "com.example.host", " ", "signed", null, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(host, 7, 0, "RSA",
                "order-1", "com.example.host", "礼包", "signed", null, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(host, 7, 100, "SHA",
                "order-1", "com.example.host", "礼包", "signed", null, null, null, null, null));
    }

    @Test
    public void preparesTheOrderAndShowsTheServersWays() {
        backend.payTypes = "3,8,20";
        startAtWays(null);
        // The test base passes an amount of 100, which shows as 1.00 yuan, so amounts are in
        // hundredths.
        assertEquals("支付金额：1.00元", ((TextView) activity.findViewById(R.id.xcsdk_pay_amount)).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.xcsdk_payways);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("20", grid.getAdapter().getView(2, null, grid).getTag());
    }

    @Test
    public void backOnTheWaysCancelsAndTheSameOrderAgainIsADuplicate() {
        startAtWays(null);
        activity.onBackPressed();
        assertEquals(PaymentResults.CANCEL_BUY, resultCode());
        // startAtWays numbers orders from order-1, so order-1 here repeats the order just
        // cancelled, and the start ends as a duplicate.
        startPayment("order-1", null);
        assertEquals(PaymentResults.DUPLICATE_ORDER_NO, resultCode());
    }

    @Test
    public void noUsableWayEndsWithNoPayWay() {
        // A list with a non-numeric entry ends with NO_PAY_WAY, even though 3 alone shows as a way
        // in other tests.
        backend.payTypes = "3,alipay";
        startPayment("order-1", null);
        assertEquals(PaymentResults.NO_PAY_WAY, resultCode());
    }

    @Test
    public void anUnreachableBackendEndsWithNetworkFailure() {
        // With the backend stopped before the start, preparing the order fails and the screen ends
        // with a network failure.
        backend.stop();
        startPayment("order-1", null);
        assertEquals(PaymentResults.PAYRESULT_FAIL_NET, resultCode());
    }

    @Test
    public void anUnknownWayShowsTheWaitingToast() {
        // The screen has no handling for way 7, so choosing it only shows the waiting toast.
        backend.payTypes = "3,7";
        startAtWays(null);
        chooseWay(7);
        assertEquals(activity.getString(R.string.waiting_min), ShadowToast.getTextOfLatestToast());
    }
}
