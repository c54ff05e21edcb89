/*
 * Extends PaymentActivity with setup and thread handling. onCreate swaps in its own notifier,
 * registers itself, and asks for a window without a title, all before super.onCreate runs. It then
 * restores the notifier and sets the xcsdk_payment layout. The setContentView override fires the
 * notifier, which binds payAmountView and calls afterViews. The two server calls run the
 * superclass method on BackgroundExecutor. The five UI callbacks post the superclass call to the
 * UI thread, so the server methods can call them directly from their worker threads.
 */
package com.ixsario.sdk.pay;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixsario.xcobject.PaymentResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tv.ixsario.sdk.R;

/**
 * Wraps PaymentActivity: sets its window feature and layout, binds its views before afterViews()
 * runs, and runs its @Background methods off the UI thread and its @UiThread methods on it.
 */
public final class PaymentActivity_
    extends PaymentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-activity notifier; during onCreate it collects this activity's registration.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs while this activity's notifier is current, so registrations made in
        // it are collected here too.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; because of the override below, this call also binds
        // views and runs afterViews.
        setContentView(R.layout.xcsdk_payment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The window feature must be requested before any content is set, which is why it comes
        // ahead of setContentView here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView call, not only the first, binds payAmountView again and runs
        // afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // Only the amount view is bound; a layout without xcsdk_pay_amount leaves it null before
        // afterViews runs.
        payAmountView = ((TextView) hasViews.findViewById(R.id.xcsdk_pay_amount));
        afterViews();
    }

    @Override
    void prepareOrderInServer(final String order, final int amount, final String pkgName,
            final String signType, final String sign, final int partnerId, final String notifyUrl,
            final String goodsDes, final String remark) {
        // Runs the superclass order preparation off the UI thread; all nine arguments are final so
        // the task can capture them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentActivity_.super.prepareOrderInServer(order, amount, pkgName, signType, sign,
                            partnerId, notifyUrl, goodsDes, remark);
                } catch (final Throwable e) {
                    // Failures reach the default uncaught-exception handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void createOrderInServer(final PayOrder order) {
        // Server order creation also runs on the background pool and reports back through the
        // UI-thread methods below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentActivity_.super.createOrderInServer(order);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void orderPrepared(final PaymentResponse paymentResponse) {
        // Posted with zero delay, so the superclass can touch views even when a background task is
        // the caller.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentActivity_.super.orderPrepared(paymentResponse);
            }

        }
        , 0L);
    }

    @Override
    void orderCreatedInServer(final int payWay, final String orderNum, final int money, final String notifyUrl) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentActivity_.super.orderCreatedInServer(payWay, orderNum, money, notifyUrl);
            }

        }
        , 0L);
    }

    @Override
    void show3rdPayingFragment(final int messageResId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentActivity_.super.show3rdPayingFragment(messageResId);
            }

        }
        , 0L);
    }

    @Override
    void recoverPayment(final int messsageRes) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentActivity_.super.recoverPayment(messsageRes);
            }

        }
        , 0L);
    }

    @Override
    void finishPayment(final int resultCode) {
        // Ending the payment, like the other result callbacks, always happens on the UI thread,
        // whichever thread asked for it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentActivity_.super.finishPayment(resultCode);
            }

        }
        , 0L);
    }

}
