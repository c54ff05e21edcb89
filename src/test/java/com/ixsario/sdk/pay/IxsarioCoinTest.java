package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.sdk.PaymentResults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.security.LoginActivity;

/**
 * Pay with Ixsario coins, and sign in.
 */
public class IxsarioCoinTest extends PaymentTestBase {

    private void chooseCoins() {
        chooseWay(8);
        // The tests take the coin fragment being shown with its pay button enabled as the sign
        // that the user lookup has filled the screen.
        waitFor(() -> fragment() instanceof IxsarioCoinFragment_ && activity.findViewById(R.id.xcsdk_xccoin_pay).isEnabled());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void coinsPayWithTheGivenToken() {
        String token = backend.addUser("li", "secret");
        backend.setCoins("li", 500);
        startAtWays(token);
        chooseCoins();
        // The 100 that the test base passes to startMe shows as 100 coins; after paying, 500 minus
        // 100 leaves 400 on the server.
        assertEquals("需支付金币：100", text(R.id.xcsdk_pay_xccoin_amount));
        assertEquals("账号：li", text(R.id.xcsdk_pay_user));
        assertEquals("金币余额：500", text(R.id.xcsdk_pay_xccoin_balance));
        activity.findViewById(R.id.xcsdk_xccoin_pay).performClick();
        assertEquals(PaymentResults.PAYRESULT_OK, resultCode());
        assertEquals(400, backend.coins("li"));
    }

    @Test
    public void aShortBalanceSaysSoAndGoesBackToTheWays() {
        startAtWays(backend.addUser("li", "secret"));
        chooseCoins();
        activity.findViewById(R.id.xcsdk_xccoin_pay).performClick();
        waitFor(() -> fragment() instanceof PaymentWayFragment_);
        assertEquals(activity.getString(R.string.xcsdk_ixsario_account_lack),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A short balance is not an end result: the payment screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedUserLookupSaysSoAndGoesBackToTheWays() {
        startAtWays(backend.addUser("li", "secret"));
        // The backend is stopped after the ways are shown, so the user lookup that follows
        // choosing coins fails.
        backend.stop();
        chooseWay(8);
        waitFor(() -> fragment() instanceof PaymentWayFragment_);
        assertEquals(activity.getString(R.string.xcsdk_pay_fail_recover),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void signInReturnsATokenThatTheCoinScreenUses() {
        backend.addUser("li", "secret");
        startAtWays(null);
        chooseWay(8);
        // With no token, the coin way starts LoginActivity for a result instead of looking up a
        // user.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.REQUEST_CODE_LOGIN, login.requestCode);

        // A wrong password keeps the form open with the failure toast; the second try builds a new
        // form from the same intent.
        LoginActivity form = signIn(login.intent, "wrong");
        assertEquals(activity.getString(R.string.xcsdk_login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        form = signIn(login.intent, "secret");
        waitFor(form::isFinishing);
        Intent answer = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Only when the login answer comes back as the payment screen's activity result does the
        // coin screen pick up the new token.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, answer);
        waitFor(() -> activity.findViewById(R.id.xcsdk_xccoin_pay).isEnabled());
        assertEquals("账号：li", text(R.id.xcsdk_pay_user));

        // not forced: the kept token comes back at once
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(answer.getStringExtra("access_token"), shadowOf(again).getResultIntent().getStringExtra("access_token"));

        // forced, from the switch-account button: the form shows all the same
        activity.findViewById(R.id.xcsdk_pay_xclogin).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent forced = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(Robolectric.buildActivity(LoginActivity.class, forced).setup().get().isFinishing());
    }

    /**
     * Builds a new form from the intent, types li and the password, and submits; it returns once
     * the form finishes or the button is enabled again, that is, after either outcome of the
     * background sign-in.
     */
    private static LoginActivity signIn(Intent intent, String password) {
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.xcsdk_login_username)).setText("li");
        ((EditText) form.findViewById(R.id.xcsdk_login_password)).setText(password);
        form.findViewById(R.id.xcsdk_login_submit).performClick();
        waitFor(() -> form.isFinishing() || form.findViewById(R.id.xcsdk_login_submit).isEnabled());
        return form;
    }
}
