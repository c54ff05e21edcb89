package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.android.app.AlixPayService;
import com.ixsario.sdk.PaymentResults;
import com.qihoopay.insdk.matrix.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

/**
 * Alipay, PP credit and 360, each against its stand-in.
 */
public class ThirdPartyWaysTest extends PaymentTestBase {

    @Before
    public void resetStandIns() {
        AlixPayService.answer = "resultStatus={6001};memo={};result={}";
        AlixPayService.lastOrderInfo = null;
        Matrix.loginCode = null;
        Matrix.payAnswer = "{\"error_code\":-1}";
        Matrix.lastIntent = null;
    }

    private void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(alipay.packageName, AlixPayService.class.getName()), new AlixPayService().onBind(null));
    }

    private void backAtTheWays() {
        waitFor(() -> fragment() instanceof PaymentWayFragment_);
    }

    @Test
    public void alipaySendsTheCreatedOrderAndACancelGoesBackToTheWays() {
        installAlipay();
        startAtWays(null);
        chooseWay(3);
        waitFor(() -> AlixPayService.lastOrderInfo != null);
        backAtTheWays();
        // The order reaches Alipay as XC1- plus order-1 from startAtWays, and the amount of 100 is
        // sent as 1.0.
        assertTrue(AlixPayService.lastOrderInfo, AlixPayService.lastOrderInfo.contains("out_trade_no=\"XC1-order-1\""));
        assertTrue(AlixPayService.lastOrderInfo.contains("total_fee=\"1.0\""));
    }

    @Test
    public void withoutTheAlipayAppTheWaysComeBack() {
        startAtWays(null);
        chooseWay(3);
        // Without the app installed, choosing Alipay opens a VIEW intent instead of paying, and no
        // order reaches the service.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        backAtTheWays();
        assertNull(AlixPayService.lastOrderInfo);
    }

    /**
     * Each call starts a new payment, with the next order number, that the given Alipay result
     * answers.
     */
    private int payWithAlipay(String answer) {
        AlixPayService.answer = answer;
        startAtWays(null);
        chooseWay(3);
        return resultCode();
    }

    @Test
    public void alipayAnswersEndThePayment() {
        installAlipay();
        // A 9000 answer whose sign fails and a 4000 answer both end as pending, while 8000 ends as
        // a failure.
        assertEquals(PaymentResults.PAYRESULT_PENDING, payWithAlipay(
                "resultStatus={9000};memo={};result={partner=\"p\"&sign_type=\"RSA\"&sign=\"bad\"}"));
        assertEquals(PaymentResults.PAYRESULT_PENDING, payWithAlipay("resultStatus={4000};memo={};result={}"));
        assertEquals(PaymentResults.PAYRESULT_FAIL, payWithAlipay("resultStatus={8000};memo={};result={}"));
    }

    private ShadowActivity.IntentForResult startPP() {
        startAtWays(null);
        chooseWay(19);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void ppStartsItsScreenWithTheCreatedOrder() {
        ShadowActivity.IntentForResult pp = startPP();
        // PP is started with request code 10000, and its orderId is the same XC1-order-1 number
        // that Alipay gets.
        assertEquals(10000, pp.requestCode);
        assertEquals("XC1-order-1", pp.intent.getStringExtra("orderId"));
        // Result code 1 from PP ends the payment as OK.
        shadowOf(activity).receiveResult(pp.intent, 1, null);
        assertEquals(PaymentResults.PAYRESULT_OK, resultCode());
    }

    @Test
    public void ppResultsEndThePayment() {
        ShadowActivity.IntentForResult pp = startPP();
        // 0 ends as pending; -2 returns to the ways with the recover message; -4 returns to the
        // ways without any dialog.
        shadowOf(activity).receiveResult(pp.intent, 0, null);
        assertEquals(PaymentResults.PAYRESULT_PENDING, resultCode());

        pp = startPP();
        shadowOf(activity).receiveResult(pp.intent, -2, null);
        backAtTheWays();
        assertEquals(activity.getString(R.string.xcsdk_pay_fail_recover),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clears the recorded dialog so that the -4 check cannot see the one that -2 left behind.
        ShadowAlertDialog.reset();
        pp = startPP();
        shadowOf(activity).receiveResult(pp.intent, -4, null);
        backAtTheWays();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void qihooLogsInGetsTheUserAndACancelGoesBackToTheWays() {
        startAtWays(null);
        chooseWay(20);
        // The test waits for the intent with function_code 2, so earlier intents that Matrix
        // recorded are passed over.
        waitFor(() -> Matrix.lastIntent != null && Matrix.lastIntent.getIntExtra("function_code", 0) == 2);
        assertEquals("XC1-order-1", Matrix.lastIntent.getStringExtra("app_order_id"));
        // 360 gets the amount as the string "100", in hundredths, unlike Alipay's 1.0.
        assertEquals("100", Matrix.lastIntent.getStringExtra("amount"));
        assertTrue(Matrix.lastIntent.getStringExtra("qihoo_user_id").startsWith("360-"));
        backAtTheWays();
    }

    @Test
    public void qihooPaidEndsOk() {
        // error_code 0 in the pay answer ends the payment as OK.
        Matrix.payAnswer = "{\"error_code\":0}";
        startAtWays(null);
        chooseWay(20);
        assertEquals(PaymentResults.PAYRESULT_OK, resultCode());
    }

    @Test
    public void anEmptyQihooCodeFailsTheLogin() {
        // An empty login code fails the 360 login: a dialog shows, the toast carries the login
        // failure, and the grid returns.
        Matrix.loginCode = "";
        startAtWays(null);
        chooseWay(20);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.xcsdk_pay_360_fail_login), ShadowToast.getTextOfLatestToast());
        backAtTheWays();
    }
}
