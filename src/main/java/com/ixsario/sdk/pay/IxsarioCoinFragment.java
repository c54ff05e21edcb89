/*
 * Shows the coin payment screen for a fixed amount and collects the signed-in user before payment.
 * afterViews reads the arguments and shows the amount, then onActivityCreated either loads the
 * user with the passed access token or starts LoginActivity. onSignIn takes a login result and
 * loads the user from its access_token extra. getUserInfo fetches on a background thread and hands
 * the UserBasicInfo to gotUserInfo on the UI thread, which fills the labels and enables the pay
 * button. The hosting activity must be a PaymentActivity and an IxsarioCoinCallback, because both
 * casts are unchecked.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.UnauthorizedException;
import tv.ixsario.sdk.UserBasicInfo;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.security.LoginActivity;

@EFragment(resName = "xcsdk_xccoin_fragment")
public class IxsarioCoinFragment extends Fragment {
    private static final String LOG_TAG = IxsarioCoinFragment.class.getSimpleName();

    @ViewById(resName = "xcsdk_pay_xccoin_amount")
    TextView payingAmountView;
    @ViewById(resName = "xcsdk_pay_xccoin_balance")
    TextView balanceView;
    @ViewById(resName = "xcsdk_pay_user")
    TextView userView;
    @ViewById(resName = "xcsdk_xccoin_pay")
    Button payBtn;
    @ViewById(resName = "xcsdk_pay_xclogin")
    Button loginBtn;

    /**
     * These four values are copied from the fragment arguments in afterViews and reused by the
     * later login and pay calls.
     */
    private int amount;
    private String clientId;
    private String clientSecrect;
    private String intentAccessToken;

    /**
     * Stays null until gotUserInfo runs; pay reads its id, and gotUserInfo is the only place here
     * that enables payBtn.
     */
    private UserBasicInfo user;

    @AfterViews
    void afterViews() {
        amount = getArguments().getInt("amount");
        clientId = getArguments().getString("clientId");
        clientSecrect = getArguments().getString("clientSecret");
        intentAccessToken = getArguments().getString("accessToken");
        // A non-empty token means the user is already signed in, so the manual login button is
        // hidden; null and "" are both treated as no token.
        if (intentAccessToken != null && !intentAccessToken.isEmpty()) {
            loginBtn.setVisibility(View.GONE);
        }
        payingAmountView.setText(String.format(getResources().getString(R.string.xcsdk_pay_xccoin_show), amount));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on afterViews having already filled intentAccessToken, since views are bound
        // before onActivityCreated in the fragment lifecycle.
        if (intentAccessToken != null && !intentAccessToken.isEmpty()) {
            // direct access
            getUserInfo(intentAccessToken);
        } else {
            //login and get access token
            LoginActivity.startMe(getActivity(), PaymentActivity.REQUEST_CODE_LOGIN, clientId, clientSecrect, false);
        }
    }

    @Click(resName = "xcsdk_pay_xclogin")
    @UiThread
    void signInForced() {
        // Starts the same login as onActivityCreated but with the last flag true. getUserInfo also
        // calls it after a rejected token, and @UiThread moves that call onto the main thread.
        LoginActivity.startMe(getActivity(), PaymentActivity.REQUEST_CODE_LOGIN, clientId, clientSecrect, true);
    }

    void onSignIn(int resultCode, Intent data) {
        // A cancelled or failed login is ignored, so the screen keeps no user and the pay button
        // is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            String accessToken = data.getStringExtra("access_token");
            getUserInfo(accessToken);
        }
    }

    @Background
    void getUserInfo(String accessToken) {
        // An UnauthorizedException restarts the login. Any other runtime failure is logged and
        // ends in recoverPayment with the failure message.
        try {
            gotUserInfo(XcServiceClient.getUserBasicInfo(accessToken));
        } catch (UnauthorizedException e) {
            Log.e(LOG_TAG, "UnauthorizedException", e);
            this.signInForced();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "failed to get user id", e);
            ((PaymentActivity) getActivity()).recoverPayment(R.string.xcsdk_pay_fail_recover);
        }
    }

    @UiThread
    void gotUserInfo(UserBasicInfo user) {
        this.user = user;

        // A null coin count shows the unknown-balance text instead of formatting "null" into the
        // balance string.
        if (user.getCoins() != null) {
            String balanceText = String.format(getResources().getString(R.string.xcsdk_pay_xccoin_balance), user.getCoins());
            balanceView.setText(balanceText);
        } else {
            balanceView.setText(R.string.xcsdk_pay_balance_unknown);
        }

        String username = String.format(getResources().getString(R.string.xcsdk_pay_xcid), user.getUsername());
        userView.setText(username);

        payBtn.setEnabled(true);
    }

    /**
     * Passes the amount from the arguments and the loaded user's id to the activity, which
     * performs the actual charge.
     */
    @Click(resName = "xcsdk_xccoin_pay")
    void pay() {
        ((IxsarioCoinCallback) getActivity()).onIxsarioCoinPay(amount, user.getId());
    }
    

    public interface IxsarioCoinCallback {
        void onIxsarioCoinPay(int amount, int userId);
    }


}
