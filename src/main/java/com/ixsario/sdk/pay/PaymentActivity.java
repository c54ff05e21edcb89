/*
 * Runs a payment request from start to finish inside one screen, driven by an integer step. On
 * entry, the caller's Intent extras are sent to the server, which returns the payment ways this
 * order allows. Once the user picks one, a second server call creates the order for that way, and
 * then the matching third-party flow, card form or coin fragment is started. Background calls hand
 * results back through UI-thread methods, which move to the next step. Each outcome ends in
 * finishPayment, which sets the activity result, or in recoverPayment, which returns to the
 * chooser.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import com.ixsario.alipayjo.MobileSecurePayHelper;
import com.ixsario.alipayjo.MobileSecurePayer;
import com.ixsario.alipayjo.ResultChecker;
import com.ixsario.alipayjo.Rsa;
import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.qihoo.QihooPayFragment;
import com.ixsario.sdk.pay.qihoo.QihooPayFragment_;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.PaymentResponse;
import com.ixsario.xcobject.XCRechargeData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcAndroidUtils;
import tv.ixsario.sdk.XcUtils;

@EActivity(resName = "xcsdk_payment")
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class PaymentActivity extends Activity implements PaywaySelectedCallback,
		YeePayFragment.Callback, MobileSecurePayer.PayCallback, IxsarioCoinFragment.IxsarioCoinCallback,
		QihooPayFragment.QihooCallback, View.OnClickListener {
	/**
	 * 启动支付Activitiy时使用的请求码。
	 */
	public static final int REQUEST_CODE_START_PAY = 888;
	private final static String LOG_TAG = PaymentActivity.class.getSimpleName();
	private final static int PROGRESS_DIALOG_ID = 1;
	private final static int YEE_CONFIRM_DIALOG_ID = 2;
	private final static int REQUEST_PPAPPCODE = 10000;
	static final int REQUEST_CODE_LOGIN = 90000;

	// PAY_TYPE_* values are the ids listed by the server and passed back by the chooser, while
	// PAYMENT_TYPE_* values go to the server as paymentType; for PP they differ (19 against 9).
	private final static int PAY_TYPE_ALI = 3;
	private final static int PAY_TYPE_YEE = 5;
	private final static int PAY_TYPE_IXSARIO = 8;
	private final static int PAY_TYPE_PP = 19;
	private final static int PAY_TYPE_360 = 20;
	private final static int PAYMENT_TYPE_ALI = 3;
	private final static int PAYMENT_TYPE_YEE = 5;
	private final static int PAYMENT_TYPE_PP = 9;
	private final static int PAYMENT_TYPE_360 = 20;

	private int intentPartnerId;
	private int intentAmount;
	private String intentSignType;
	private String intentGoodsDes;
	private String intentNofityUrl;
	private String intentOrderNo;
	private String intentPackageName;
	private String intentSign;
	private String intentRemark;
	private String intentClientId;
	private String intentClientSecrect;
	private String intentAccessToken;

	// Order matters: toStep treats any value below STEP_CHOOSE_WAY as not yet prepared, and
	// onBackPressed cancels at or below it. finishPayment's 999 sits above every step.
	private final int STEP_CHOOSE_WAY = 100;
	private final int STEP_IXSARIO = 200;
	private final int STEP_IXSARIO_CONFIRM = 210;
	private final int STEP_ALI = 300;
	private final int STEP_ALI_CREATED = 310;
	private final int STEP_YEE = 400;
	private final int STEP_YEE_GO = 405;
	private final int STEP_YEE_CREATED = 410;
	private final int STEP_PP = 500;
	private final int STEP_PP_CREATED = 510;
	private final int STEP_360 = 600;
	private final int STEP_360_CREATED = 610;

	// Zero means the order has not been prepared on the server yet.
	private int step = 0;

	// Filled by orderCreatedInServer from the second server call and read by the *_CREATED steps;
	// saved with the instance state.
	private String createdOrderNo = null;
	private String createdNotifyUrl = null;

	// Way ids parsed from the server's payType list; kept across recreation so the chooser can be
	// rebuilt without calling the server again.
	private int[] payWays;
	
	// Set only by onIxsarioCoinPay; -1 for every other way.
	private int userId = -1;

	@ViewById(resName = "xcsdk_pay_amount")
	TextView payAmountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without network the result is set to PAYRESULT_FAIL_NET and finishing is requested.
		if (!XcAndroidUtils.isOnline(this)) {
			finishPayment(PaymentResults.PAYRESULT_FAIL_NET);
		} // if

		// Intent fields are re-read on every creation, so they are not part of the saved state.
		processRequestIntent();
		if (savedInstanceState != null) {
			step = savedInstanceState.getInt("step");
			createdOrderNo = savedInstanceState.getString("createdOrderNo");
			createdNotifyUrl = savedInstanceState.getString("createdNotifyUrl");
			payWays = savedInstanceState.getIntArray("payWays");

		} else {
			step = 0;
			createdOrderNo = null;
		} // else

		// Re-entering the restored step runs that step's entry action again, so every step's
		// action must tolerate running a second time after recreation.
		toStep(step);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putInt("step", step);
		outState.putString("createdOrderNo", createdOrderNo);
		outState.putString("createdNotifyUrl", createdNotifyUrl);
		outState.putIntArray("payWays", payWays);
	}

	// Single dispatcher for the flow. It records the step, then performs that step's entry action:
	// a server call, a fragment swap, a dialog or a third-party launch.
	private void toStep(int step) {
		this.step = step;

		if (step < STEP_CHOOSE_WAY) {
			// The progress dialog stays up until orderPrepared dismisses it on the UI thread.
			XcAndroidUtils.showActivityDialog(this, PROGRESS_DIALOG_ID);
			prepareOrderInServer(intentOrderNo, intentAmount, intentPackageName, intentSignType,
					intentSign, intentPartnerId, intentNofityUrl, intentGoodsDes, intentRemark);
		} // if
		else if (step == STEP_CHOOSE_WAY) {
			showPaywaysFragment();
		} // else if
		else if (step == STEP_IXSARIO) {
			// Kept in a field because onActivityResult forwards login results for
			// REQUEST_CODE_LOGIN to this fragment.
			ixsarioCoinFragment = new IxsarioCoinFragment_();
			ixsarioCoinFragment.setArguments(new Bundle());
			ixsarioCoinFragment.getArguments().putInt("amount", intentAmount);
			ixsarioCoinFragment.getArguments().putString("clientId", intentClientId);
			ixsarioCoinFragment.getArguments().putString("clientSecret", intentClientSecrect);
			ixsarioCoinFragment.getArguments().putString("accessToken", intentAccessToken);
			getFragmentManager().beginTransaction()
					.replace(R.id.xcsdk_payment_container, ixsarioCoinFragment)
					.addToBackStack(null).commit();
		} // else if
		else if(step == STEP_IXSARIO_CONFIRM){
			show3rdPayingFragment(R.string.xcsdk_paying);
			// Only this way passes the user id chosen in the coin fragment. Its paymentType is -1
			// because the coin branch of createOrderInServer does not send one.
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_IXSARIO,
					-1, intentAmount, userId));
		}
		else if (step == STEP_ALI) {
			show3rdPayingFragment(R.string.notice_toalipay);
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_ALI,
					PAYMENT_TYPE_ALI, intentAmount, -1));
		} // else if
		else if (step == STEP_ALI_CREATED) {
			MobileSecurePayHelper mobileSecurePayHelper = new MobileSecurePayHelper(this,
					intentPackageName);

			// If the helper reports failure, the chooser is shown without changing step.
			if (!mobileSecurePayHelper.installAlipayApp()) {
				Log.e(LOG_TAG, "Failed to installAlipayApp");
				showPaywaysFragment();
				return;
			}

			// The amount is scaled by 0.01 before signing; for example, 1250 becomes 12.5 as
			// total_fee.
			String requestParamsString = buildAlipayReqString(intentGoodsDes, intentGoodsDes,
					createdOrderNo, intentAmount * 0.01, createdNotifyUrl);
			new MobileSecurePayer().pay(requestParamsString, this, this);
		} // else if
		else if (step == STEP_YEE) {
			XcAndroidUtils.showActivityDialog(this, YEE_CONFIRM_DIALOG_ID);
		} // else if
		else if (step == STEP_YEE_GO) {
			Fragment fragment = new YeePayFragment_();
			fragment.setArguments(new Bundle());
			fragment.getArguments().putInt("amount", intentAmount);
			getFragmentManager().beginTransaction()
					.replace(R.id.xcsdk_payment_container, fragment)
					.addToBackStack(null).commit();
		}
		else if (step == STEP_YEE_CREATED) {
			// No third-party step follows card order creation, so the result is reported as
			// pending.
			finishPayment(PaymentResults.PAYRESULT_PENDING);
		} // else if
		else if (step == STEP_PP) {
			show3rdPayingFragment(R.string.xcsdk_request_pp);
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_PP,
					PAYMENT_TYPE_PP, intentAmount, -1));
		} // else if
		else if (step == STEP_PP_CREATED) {
			String phoneNum = null;
			String orderId = createdOrderNo;
			String merchantId = "YOUR_PP_MERCHANT_ID";
			String subMerId = "";
			// The server's notify URL travels to the PP flow as extendInfo. The outcome comes back
			// through onActivityResult with REQUEST_PPAPPCODE.
			String extendInfo = createdNotifyUrl;
			int reqCode = REQUEST_PPAPPCODE;
			PPCreditInterface_v1_1.startPPCreditPayment_v1_1(this, orderId, phoneNum, merchantId,
					subMerId, extendInfo, reqCode);
		} // else if
		else if (step == STEP_360) {
			show3rdPayingFragment(R.string.xcsdk_paying);
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_360,
					PAYMENT_TYPE_360, intentAmount, -1));
		} // else if
		else if (step == STEP_360_CREATED) {
			Fragment fragment = new QihooPayFragment_();
			fragment.setArguments(new Bundle());
			fragment.getArguments().putInt("amount", intentAmount);
			fragment.getArguments().putString("goodsDes", intentGoodsDes);
			fragment.getArguments().putString("ixsarioOrderNo", createdOrderNo);
			fragment.getArguments().putString("notify_url", createdNotifyUrl);
			getFragmentManager().beginTransaction()
					.replace(R.id.xcsdk_payment_container, fragment)
					.addToBackStack(null).commit();
		} // else if
	}

	@AfterViews
	void afterViews() {
		// Shows intentAmount scaled by 0.01 through the format string; for example, 990 is passed
		// as 9.9.
		payAmountView.setText(String.format(getResources().getString(
				R.string.xcsdk_pay_amount_show), intentAmount * 0.01));
	}

	private void processRequestIntent() {
		// 获取参数.
		intentPartnerId = getIntent().getIntExtra("partnerId", -1);
		// Missing amount defaults to 0, missing partnerId to -1.
		intentAmount = getIntent().getIntExtra("amount", 0);
		intentSignType = getIntent().getStringExtra("signType");
		// Normalizes the case of the two known sign types. Any other value is sent unchanged.
		if ("RSA".equalsIgnoreCase(intentSignType)) {
			intentSignType = "RSA";
		}
		if ("md5".equalsIgnoreCase(intentSignType)) {
			intentSignType = "md5";
		}

		intentOrderNo = getIntent().getStringExtra("orderNo");
		intentPackageName = getIntent().getStringExtra("packageName");
		intentGoodsDes = getIntent().getStringExtra("goodsDes");
		intentSign = getIntent().getStringExtra("signature");
		intentNofityUrl = getIntent().getStringExtra("notifyUrl");
		intentRemark = getIntent().getStringExtra("remark");
		intentClientId = getIntent().getStringExtra("client_id");
		intentClientSecrect = getIntent().getStringExtra("client_secret");
		intentAccessToken = getIntent().getStringExtra("accessToken");
	}

	@Background
	void prepareOrderInServer(String order, int amount, String pkgName,
			String signType, String sign, int partnerId, String notifyUrl,
			String goodsDes, String remark) {
		try {
			// First server call. It sends the caller's order and signature, with -1 in the second
			// argument, and its response lists the allowed ways.
			PaymentResponse paymentResponse = XCAPI.doPayment(order, -1,
					goodsDes, amount,
					pkgName, signType, sign, partnerId, notifyUrl, remark, null);

			orderPrepared(paymentResponse);
		} catch (NetworkException e) {
			// Failures here end the activity instead of returning to the chooser, because no way
			// list exists yet.
			Log.e(LOG_TAG, "调用payment失败，网络失败", e);
			finishPayment(PaymentResults.PAYRESULT_FAIL_NET);
		} catch (Exception e) {
			Log.e(LOG_TAG, "调用payment失败", e);
			finishPayment(PaymentResults.PAYRESULT_FAIL);
		}
	}

	@UiThread
	void orderPrepared(PaymentResponse paymentResponse) {
		XcAndroidUtils.dismissActivityDialog(this, PROGRESS_DIALOG_ID);

		if (paymentResponse.status != 200) {
			Log.e(LOG_TAG, "failed to [payment]: " + paymentResponse.message);

			// This exact server message is the only one mapped to DUPLICATE_ORDER_NO. Any other
			// non-200 status becomes CREATE_ORDER_FAIL.
			if ("order number has exists".equals(paymentResponse.message)) {
				finishPayment(PaymentResults.DUPLICATE_ORDER_NO);
			} else {
				finishPayment(PaymentResults.CREATE_ORDER_FAIL);
			} // else

			return;
		} // if

		if (paymentResponse.data.payType == null || paymentResponse.data.payType.isEmpty()) {
			finishPayment(PaymentResults.NO_PAY_WAY);
			return;
		} // if

		// Parsed with "," as separator. A null or empty result also ends with NO_PAY_WAY.
		payWays = XcUtils.stringToInts(paymentResponse.data.payType, ",");
		if (payWays == null || payWays.length == 0) {
			finishPayment(PaymentResults.NO_PAY_WAY);
			return;
		} // if

		toStep(STEP_CHOOSE_WAY);
	}

	private void showPaywaysFragment() {
		PaymentWayFragment_ fragment = new PaymentWayFragment_();
		fragment.setArguments(new Bundle());
		fragment.getArguments().putIntArray("ways", payWays);
		// commitAllowingStateLoss avoids the exception commit() throws after state is saved, since
		// this also runs from async callbacks. No back-stack entry is added, so the chooser
		// replaces whatever was shown.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.xcsdk_payment_container, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onPaywaySelected(int payWay) {
		switch (payWay) {
		case PAY_TYPE_ALI:
			toStep(STEP_ALI);
			break;
		case PAY_TYPE_YEE:
			toStep(STEP_YEE);
			break;
		case PAY_TYPE_PP:
			toStep(STEP_PP);
			break;
		case PAY_TYPE_360:
			toStep(STEP_360);
			break;
		case PAY_TYPE_IXSARIO:
			toStep(STEP_IXSARIO);
			break;
		// Unknown ids keep the user on the chooser with a toast, and the step does not change.
		default:
			Toast.makeText(this, R.string.waiting_min, Toast.LENGTH_LONG)
					.show();
			Log.e(LOG_TAG, "不支持的支付方式：" + payWay);
		}
	}
	
	private IxsarioCoinFragment_ ixsarioCoinFragment;

	@Override
	public void onIxsarioCoinPay(int amount, int userId) {
		// Stored for STEP_IXSARIO_CONFIRM, which reads it when building the order.
		this.userId = userId;
		toStep(STEP_IXSARIO_CONFIRM);
	}

	@Background
	void createOrderInServer(PayOrder order) {
		// The amount as a decimal string, for example 1250 to "1250". Only the mobile-charge
		// branch uses it.
		String productCode = String.valueOf(order.amount);

		XCRechargeData data = null;
		try {
			// Coin and card ways have dedicated server calls. PP, 360 and Ali all go through
			// AllMobilecharge with their paymentType.
			if(order.payType == PAY_TYPE_IXSARIO){
				data = XCAPI.payByIxsarioCoins(order.userId, order.ixsarioOrderNo);
			}else if (order.payType == PAY_TYPE_YEE) {
				data = XCAPI.AllYeePaycharge(order.phone,
						order.paymentType, order.cardNum, order.cvv2,
						order.amount, order.expireDate, order.ixsarioOrderNo);
			} else {
				data = XCAPI.AllMobilecharge(order.userId, order.phone, productCode,
						order.paymentType, order.ixsarioOrderNo);
			} // else
		} catch (NetworkException e) {
			Log.e(LOG_TAG, "调用create/exchange失败，网络异常", e);
			// Errors after a way was chosen return the user to the chooser with a message instead
			// of ending the payment.
			recoverPayment(R.string.xcsdk_pay_fail_network_recover);
			return;
		} catch (Exception e) {
			Log.e(LOG_TAG, "调用create/exchange失败", e);
			recoverPayment(R.string.xcsdk_pay_fail_recover);
			return;
		}

		if (data == null) {
			Log.e(LOG_TAG, "支付第二个接口返回null");
			recoverPayment(R.string.xcsdk_pay_fail_recover);
			return;
		}

		if (data.status != 200) {
			Log.e(LOG_TAG, "支付第二个接口返回不成功，状态：" + data.status);
			// On the coin path, status 601 shows xcsdk_ixsario_account_lack instead of the generic
			// failure text.
			if(order.payType == PAY_TYPE_IXSARIO && data.status == 601){
				recoverPayment(R.string.xcsdk_ixsario_account_lack);
			}else{
				recoverPayment(R.string.xcsdk_pay_fail_recover);
			}
			return;
		}

		// If the response has no data, the next step still runs, with a null order number and
		// notify URL.
		if (data != null && data.data != null)
			orderCreatedInServer(order.payType, data.data.orderNumber,
					data.data.money, data.data.notifyUrl);
		else
			orderCreatedInServer(order.payType, null, intentAmount, null);
	}

	@UiThread
	void orderCreatedInServer(int payWay, String orderNum, int money, String notifyUrl) {
		// Must be stored before toStep, because the *_CREATED steps read these fields.
		createdOrderNo = orderNum;
		createdNotifyUrl = notifyUrl;
		switch (payWay) {
		case PAY_TYPE_ALI:
			toStep(STEP_ALI_CREATED);
			break;
		case PAY_TYPE_YEE:
			toStep(STEP_YEE_CREATED);
			break;
		case PAY_TYPE_PP:
			toStep(STEP_PP_CREATED);
			break;
		case PAY_TYPE_360:
			toStep(STEP_360_CREATED);
			break;
		case PAY_TYPE_IXSARIO:
			// Coin payment is settled by the server call itself, so success is reported directly.
			finishPayment(PaymentResults.PAYRESULT_OK);
			break;
		}
	}

	@UiThread
	void show3rdPayingFragment(int messageResId) {
		ThirdPartyPayingFragment_ fragment = new ThirdPartyPayingFragment_();
		fragment.setArguments(new Bundle());
		fragment.getArguments().putString("status",
				getResources().getString(messageResId));
		// Uses plain commit(). It is reached from the UI thread while the activity is active.
		getFragmentManager().beginTransaction()
				.replace(R.id.xcsdk_payment_container, fragment).commit();
	}

	/**
	 * 构造支付订单参数信息
	 * 
	 * @param body
	 *            商品详情
	 * @param subject
	 *            商品名称
	 * @param orderNumber
	 *            订单号
	 * @param totalPrice
	 *            商品金额
	 * @param notify_url
	 *            服务器异步通知页面路径
	 * @return 带RSA签名的请求参数串
	 */
	private String buildAlipayReqString(String body, String subject,
			String orderNumber, double totalPrice, String notify_url) {
		// Single quotes are swapped for double quotes before formatting, so each value ends up as
		// key="value".
		String strOrderInfo = "partner='%s'&seller='%s'&out_trade_no='%s'&subject='%s'&body='%s'&total_fee='%s'&notify_url='%s'";
		String orderInfo = String.format(strOrderInfo.replaceAll("'", "\""),
				"YOUR_ALIPAY_PARTNER_ID", "YOUR_ALIPAY_PARTNER_ID", orderNumber, subject,
				body, totalPrice, notify_url);

	    // The signature covers only the order fields. It is URI-encoded and then appended with
	    // sign_type, after the text it signs.
	    String sign = Rsa.sign(orderInfo, "YOUR_RSA_PRIVATE_KEY");
	    sign = Uri.encode(sign);

		return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PP and login results are routed by request code. Other codes are ignored.
		if (requestCode == REQUEST_PPAPPCODE){
			onPPResponse(resultCode, data);
		} // if
		else if(requestCode == REQUEST_CODE_LOGIN){
			// Assumes STEP_IXSARIO already created ixsarioCoinFragment.
			ixsarioCoinFragment.onSignIn(resultCode, data);
		}
	}

	private void onPPResponse(int resultCode, Intent data) {
		if (data != null) {
			String result = data.getStringExtra("pp_result");
			Log.i(LOG_TAG, "onActivityResult, PP result=" + result);
		}

		// -4 returns to the chooser silently, -2 with a failure message, -3 and 0 finish as
		// pending, 1 finishes as OK. Any other code leaves the activity as it is.
		switch (resultCode) {
		case -4:
			recoverPayment(-1);
			break;

		case -3:
			finishPayment(PaymentResults.PAYRESULT_PENDING);
			break;

		case -2:
			recoverPayment(R.string.xcsdk_pay_fail_recover);
			break;

		case 0:
			finishPayment(PaymentResults.PAYRESULT_PENDING);
			break;

		case 1:
			finishPayment(PaymentResults.PAYRESULT_OK);
			break;

		default:
			break;
		}
	}

	@Override
	public void onAlipayResponse(Exception excetion, String responseString) {
		String tradeStatus = null;
		if (responseString != null && !responseString.isEmpty()) {
			// Pulls the digits from a response shaped like resultStatus={9000};…, so tradeStatus
			// becomes "9000". Anything that does not match leaves it null and falls into
			// PAYRESULT_FAIL.
			Pattern p = Pattern.compile("^resultStatus=\\{(\\d+)\\};.*$");
			Matcher m = p.matcher(responseString);
			if (m.matches()) {
				tradeStatus = m.group(1);
			} // if
		} // if

		if ("9000".equals(tradeStatus)) {
			ResultChecker resultChecker = new ResultChecker(responseString);
			// Only a status of "9000" reaches the signature check. A checkSign result of 1
			// downgrades the outcome to pending, and any other value reports OK.
			int retVal = resultChecker.checkSign();

			if (retVal == 1)
				finishPayment(PaymentResults.PAYRESULT_PENDING);
			else
				finishPayment(PaymentResults.PAYRESULT_OK);
		} // if
		else if ("4000".equals(tradeStatus)) {
			finishPayment(PaymentResults.PAYRESULT_PENDING);
		} // else if
		else if ("6001".equals(tradeStatus)) {
			// The "6001" status returns to the chooser without a dialog, since recoverPayment
			// skips non-positive ids.
			recoverPayment(-1);
		} // else if
		else {
			finishPayment(PaymentResults.PAYRESULT_FAIL);
		}

		return;
	}

	@Override
	public void onCreditCardSelected(YeePayFragment.CreditCardInfo info) {
		// The card details from the form travel in the second PayOrder constructor, which routes
		// createOrderInServer to the card call.
		show3rdPayingFragment(R.string.xcsdk_paying);
		createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_YEE,
				PAYMENT_TYPE_YEE, intentAmount, info.cardNum, info.expireDate, info.cvv2, info.phone));
	}
	
	// Immutable bundle of everything the second server call needs. Card fields are null for
	// non-card ways, and userId is -1 except on the coin path.
	public static class PayOrder {
		final String ixsarioOrderNo;
		final int payType;
		final int paymentType;
		final int amount;
		final String cardNum;
		final String expireDate;
		final String cvv2;
		final String phone;
		final int userId;

		public PayOrder(String ixsarioOrderNo, int payType, int paymentType,
				int amount, int userId) {
			this.ixsarioOrderNo = ixsarioOrderNo;
			this.payType = payType;
			this.paymentType = paymentType;
			this.amount = amount;
			this.cardNum = null;
			this.expireDate = null;
			this.cvv2 = null;
			this.phone = null;
			this.userId = userId;
		}

		public PayOrder(String ixsarioOrderNo, int payType, int paymentType,
				int amount, String cardNum, String expireDate, String cvv2,
				String phone) {
			this.ixsarioOrderNo = ixsarioOrderNo;
			this.payType = payType;
			this.paymentType = paymentType;
			this.amount = amount;
			this.cardNum = cardNum;
			this.expireDate = expireDate;
			this.cvv2 = cvv2;
			this.phone = phone;
			this.userId = -1;
		}
	}

	@Override
	public void OnQihooResponse(int responseCode) {
		// Cancel goes back to the chooser silently and failure with a message. Every other code
		// becomes the activity result unchanged.
		if(responseCode == PaymentResults.CANCEL_BUY){
			recoverPayment(-1);
		}else if(responseCode == PaymentResults.PAYRESULT_FAIL){
			recoverPayment(R.string.xcsdk_pay_fail_recover);
		}else{
			finishPayment(responseCode);
		}
	}

	@UiThread
	void recoverPayment(int messsageRes) {
		// Pass -1 or any non-positive id to go back to the chooser without a dialog.
		if (messsageRes > 0)
			XcAndroidUtils.showInfoDialog(this, R.string.confirm_xc,
					messsageRes, R.string.xcsdk_confirm);
		toStep(STEP_CHOOSE_WAY);
	}

	@UiThread
	void finishPayment(int resultCode) {
		setResult(resultCode);
		createdOrderNo = null;
		// 999 is above every step, so onBackPressed no longer matches any branch while finishing.
		step = 999;

		finish();
	}

	@Override
	public void onBackPressed() {
		// Back cancels before or at the chooser and returns to it from the card-confirm, card-form
		// and coin steps. In other steps the back press is ignored.
		if (step <= STEP_CHOOSE_WAY)
			finishPayment(PaymentResults.CANCEL_BUY);
		else if (step == STEP_YEE || step == STEP_YEE_GO || step == STEP_IXSARIO)
			toStep(STEP_CHOOSE_WAY);
	}

	// Builds the managed dialogs for the ids shown through XcAndroidUtils: a non-cancelable
	// progress spinner and the card-confirm view.
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case PROGRESS_DIALOG_ID: {
			ProgressDialog dialog = new ProgressDialog(PaymentActivity.this);
			dialog.setMessage(getResources().getString(R.string.xcsdk_progress));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);

			return dialog;
		} // case
		case YEE_CONFIRM_DIALOG_ID: {
			View view = getLayoutInflater().inflate(
					R.layout.xcsdk_yeepay_confirm, null);
			view.findViewById(R.id.xcsdk_yeepay_security_go).setOnClickListener(this);
			view.findViewById(R.id.xcsdk_yeepay_security_back).setOnClickListener(this);
			
			final AlertDialog d =  new AlertDialog.Builder(this).setView(view).create();
			d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Color 0 is fully transparent, so only the inflated view's own background is visible.
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			
			return d;
		} // case
		default:
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the confirm dialog. One opens the card form, the other returns to the
		// chooser.
		if (v.getId() == R.id.xcsdk_yeepay_security_go) {
			XcAndroidUtils.dismissActivityDialog(this, YEE_CONFIRM_DIALOG_ID);
			toStep(STEP_YEE_GO);
		} else if (v.getId() == R.id.xcsdk_yeepay_security_back) {
			XcAndroidUtils.dismissActivityDialog(this, YEE_CONFIRM_DIALOG_ID);
			toStep(STEP_CHOOSE_WAY);
		}
	}

}
