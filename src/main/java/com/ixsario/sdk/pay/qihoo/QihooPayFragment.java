/*
 * Runs a 360 login and then a payment through Matrix.invokeActivity and reports the outcome to the
 * hosting activity through QihooCallback. After views are ready, doSdkLogin starts the login
 * screen, and mLoginCallback turns its reply into an authorization code. That code is exchanged
 * for a token, the token for user info, and valid user info starts the pay screen, whose reply
 * comes back to this fragment's onFinished. One ProgressDialog, mProgress, spans the token and
 * user-info steps, and both tasks are cancelled in onDestroy. The host activity must implement
 * QihooCallback, and the arguments must carry amount, goodsDes, notify_url and ixsarioOrderNo.
 */
package com.ixsario.sdk.pay.qihoo;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfo;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfoListener;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfoTask;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfo;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfoListener;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfoTask;
import com.ixsario.sdk.pay.qihoo.common.ProgressUtil;
import com.ixsario.sdk.pay.qihoo.common.SdkAccountListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.R;

@EFragment(resName = "xcsdk_paying_fragment")
public class QihooPayFragment extends Fragment implements SdkAccountListener,
	TokenInfoListener, QihooUserInfoListener, IDispatcherCallback {

    private static final String TAG = QihooPayFragment.class.getSimpleName();

    private static final String RESPONSE_TYPE_CODE = "code";

    private ProgressDialog mProgress;

    private TokenInfo mTokenInfo;

    private TokenInfoTask mTokenTask;

    private QihooUserInfoTask mUserInfoTask;

    @AfterViews
    void doSdkLogin() {
	// Login uses the separate mLoginCallback, so its reply is parsed for an authorization code,
	// while the later pay reply goes to this fragment's own onFinished.
	Intent intent = getLoginIntent();
	Matrix.invokeActivity(getActivity(), intent, mLoginCallback);
    }

    private Intent getLoginIntent() {
	Bundle bundle = new Bundle();
	bundle.putBoolean("screen_orientation", true);
	bundle.putBoolean("login_bg_transparent", true);
	bundle.putString("response_type", RESPONSE_TYPE_CODE);
	// The pay intent built in doPay sets function_code 2 instead.
	bundle.putInt("function_code", 1);
	Intent intent = new Intent(getActivity(), ContainerActivity.class);
	intent.putExtras(bundle);
	return intent;
    }

    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

	@Override
	public void onFinished(String data) {
	    Log.d(TAG, "mLoginCallback, data received");

	    String authorizationCode = parseAuthorizationCode(data);
	    onGotAuthorizationCode(authorizationCode);

	}

	// Returns null for empty data, a nonzero errno or a JSON shape without the expected keys. For
	// example, {"errno":0,"data":{"code":"abc"}} yields "abc", while {"errno":5} yields null.
	private String parseAuthorizationCode(String data) {
	    String authorizationCode = null;
	    if (!TextUtils.isEmpty(data)) {
		try {
		    JSONObject json = new JSONObject(data);
		    int errCode = json.getInt("errno");
		    if (errCode == 0) {
			JSONObject content = json
				.getJSONObject("data");
			if (content != null) {
			    authorizationCode = content
				    .getString("code");
			}
		    }
		} catch (JSONException e) {
		    Log.e(TAG, "parseAuthorizationCode", e);
		}
	    }
	    Log.d(TAG, "parseAuthorizationCode, found = " + (authorizationCode != null));
	    return authorizationCode;
	}
    };

    @Override
    public void onGotAuthorizationCode(String authorizationCode) {
	Log.d(TAG, "onGotAuthorizationCode --> authorizationCode empty = "
		+ TextUtils.isEmpty(authorizationCode));
	// No progress dialog exists yet on this path, so failing only reports PAYRESULT_FAIL and shows
	// a toast.
	if (TextUtils.isEmpty(authorizationCode)) {
	    Log.e(TAG, "获取authorizationCode失败，为空");
	    responseCallback(PaymentResults.PAYRESULT_FAIL);
	    Toast.makeText(getActivity(), R.string.xcsdk_pay_360_fail_login,
		    Toast.LENGTH_LONG).show();
	} else {
	    mTokenTask = TokenInfoTask.newInstance();
	    // Cancelling the dialog cancels the token request; the dialog stays open until the
	    // user-info step dismisses it.
	    mProgress = ProgressUtil.show(getActivity(), R.string.confirm_xc,
		    R.string.xcsdk_pay_360_logining,
		    new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			    if (mTokenTask != null) {
				mTokenTask.doCancel();
			    }
			}
		    });

	    mTokenTask.doRequest(getActivity(), authorizationCode,
		    Matrix.getAppKey(getActivity()), this);
	}
    }

    @Override
    public void onGotTokenInfo(TokenInfo tokenInfo) {
	Log.d(TAG, "onGotTokenInfo ++++++++++++++");
	// A token counts only with a non-empty access token; it is kept in mTokenInfo because
	// getPayIntent reads it later.
	if (tokenInfo != null
		&& !TextUtils.isEmpty(tokenInfo.getAccessToken())) {
	    mTokenInfo = tokenInfo;
	    mUserInfoTask = QihooUserInfoTask.newInstance();
	    // The same dialog is reused, with its cancel listener swapped so that cancelling now stops
	    // the user-info request.
	    ProgressUtil.setText(mProgress, getString(R.string.confirm_xc),
		    getString(R.string.xcsdk_pay_360_logining),
		    new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			    if (mUserInfoTask != null) {
				mUserInfoTask.doCancel();
			    }
			}
		    });

	    mUserInfoTask.doRequest(getActivity(),
		    tokenInfo.getAccessToken(), Matrix.getAppKey(getActivity()),
		    this);

	} else {
	    Log.e(TAG, "获取accessToken失败，为空");
	    ProgressUtil.dismiss(mProgress);
	    responseCallback(PaymentResults.PAYRESULT_FAIL);
	    Toast.makeText(getActivity(), R.string.xcsdk_pay_360_fail_login,
		    Toast.LENGTH_LONG).show();
	}
    }

    @Override
    public void onGotError(int errCode) {
    }

    @Override
    public void onGotUserInfo(QihooUserInfo userInfo) {
	// The dialog is dismissed on both outcomes, since this is the last network step before the pay
	// screen.
	ProgressUtil.dismiss(mProgress);
	if (userInfo != null && userInfo.isValid()) {
	    doPay(userInfo);
	} else {
	    Log.e(TAG, "获取userInfo失败");
	    responseCallback(PaymentResults.PAYRESULT_FAIL);
	    Toast.makeText(getActivity(), R.string.xcsdk_pay_360_fail_login,
		    Toast.LENGTH_LONG).show();
	}
    }

    private void doPay(QihooUserInfo userInfo) {
	Intent intent = getPayIntent(userInfo);
	Bundle bundle = new Bundle();

	// Only one pay type is offered, and it is also the default.
	String[] payTypeList = new String[] { "360bi" };
	if (payTypeList != null && payTypeList.length > 0) {
	    bundle.putStringArray("pay_type_definition", payTypeList);
	}
	bundle.putString("pay_type_default", "360bi");

	intent.putExtras(bundle);
	intent.putExtra("function_code", 2);

	Matrix.invokeActivity(getActivity(), intent, this);
    }

    private Intent getPayIntent(QihooUserInfo userInfo) {
	Bundle bundle = new Bundle();
	bundle.putBoolean("screen_orientation", true);

	// mTokenInfo is non-null here because onGotTokenInfo stores it before requesting user info,
	// and that request's callback is the only caller of doPay.
	bundle.putString("access_token", mTokenInfo.getAccessToken());
	bundle.putString("qihoo_user_id", userInfo.getId());

	// The amount argument is read as an int and sent as text; a missing key reads as 0.
	bundle.putString("amount", getArguments().getInt("amount")+"");
	bundle.putString("rate", "1");
	String productName = getArguments().getString("goodsDes");
	// Truncates to at most 10 characters: "Gold coins x 100" becomes "Gold coins". A missing
	// goodsDes would throw NullPointerException here.
	bundle.putString("product_name", productName.substring(0, Math
		.min(10, productName.length())));
	bundle.putString("product_id", "1");

	bundle
		.putString("notify_uri", getArguments()
			.getString("notify_url"));
	bundle.putString("app_name", "Ixsario");
	bundle.putString("app_user_name", "Ixsario User");
	bundle.putString("app_user_id", "Ixsario User");
	bundle.putString("app_ext_1", "");
	bundle.putString("app_ext_2", "");
	bundle.putString("app_order_id", getArguments().getString(
		"ixsarioOrderNo"));

	Intent intent = new Intent(getActivity(), ContainerActivity.class);
	intent.putExtras(bundle);
	return intent;
    }

    @Override
    public void onFinished(String data) {
	Log.i(TAG, "支付结果 " + data);
	try {
	    JSONObject jsonRes = new JSONObject(data);

	    int errorCode = jsonRes.getInt("error_code");

	    // Maps error_code 0 to OK, 1 to FAIL, -1 to cancel and -2 to pending; any other code, or a
	    // reply that does not parse, is reported as pending instead of fail.
	    switch (errorCode) {

	    case 0:
		responseCallback(PaymentResults.PAYRESULT_OK);
		break;

	    case 1:
		responseCallback(PaymentResults.PAYRESULT_FAIL);
		break;

	    case -1:
		responseCallback(PaymentResults.CANCEL_BUY);
		break;

	    case -2:
		responseCallback(PaymentResults.PAYRESULT_PENDING);
		break;

	    default:
		Log.e(TAG, "支付回调结果无法识别");
		responseCallback(PaymentResults.PAYRESULT_PENDING);
		break;
	    }
	} catch (JSONException e) {
	    Log.e(TAG, "支付回调结果无法JSON解析", e);
	    responseCallback(PaymentResults.PAYRESULT_PENDING);
	}

    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Cancels any request still in flight when the fragment is destroyed.
	if (mTokenTask != null) {
	    mTokenTask.doCancel();
	}
	if (mUserInfoTask != null) {
	    mUserInfoTask.doCancel();
	}
    }

    /**
     * Throws ClassCastException if the host activity does not implement QihooCallback.
     */
    private void responseCallback(int responseCode) {
	((QihooCallback) getActivity()).OnQihooResponse(responseCode);
    }

    public interface QihooCallback {
	public void OnQihooResponse(int responseCode);
    }

}
