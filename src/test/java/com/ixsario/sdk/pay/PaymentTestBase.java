package com.ixsario.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixsario.xcapi.BackendStandIn;
import com.ixsario.xcapi.XCAPI;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.ixsario.sdk.R;

/**
 * Starts the backend stand-in and the payment screen as a host app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {
    protected BackendStandIn backend;
    protected PaymentActivity_ activity;
    /**
     * Counts the payments started through startAtWays so that each gets a new order number,
     * order-1, order-2 and so on; it starts again at 0 in every test, because JUnit makes a new
     * instance for each one.
     */
    private int orders;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn();
        XCAPI.baseUrl = backend.baseUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Calls PaymentHelper.startMe from a host activity and returns the intent it started. */
    protected static Intent startMe(String orderNo, String accessToken) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentHelper.startMe(host, 7, 100, "RSA", orderNo, "com.example.host", "一百金币礼包",
                "signed", "http://localhost/notify", "", "client", "secret", accessToken);
        shadowOf(host).getNextStartedActivity();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    protected void startPayment(String orderNo, String accessToken) {
        // setup() takes the activity through create, start and resume, so the screen begins
        // preparing its order here.
        activity = Robolectric.buildActivity(PaymentActivity_.class, startMe(orderNo, accessToken)).setup().get();
    }

    /** Starts the payment and waits until the ways are shown. */
    protected void startAtWays(String accessToken) {
        // Numbering the orders this way keeps two starts in one test from being refused as
        // duplicates.
        startPayment("order-" + (++orders), accessToken);
        waitFor(() -> fragment() instanceof PaymentWayFragment_);
    }

    protected Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(R.id.xcsdk_payment_container);
    }

    protected void chooseWay(int way) {
        GridView grid = (GridView) activity.findViewById(R.id.xcsdk_payways);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, grid);
            // Tags are compared as strings, so way 8 matches the tag "8"; an id that is not in the
            // grid clicks nothing.
            if (item.getTag().equals(String.valueOf(way))) {
                grid.performItemClick(item, i, i);
            }
        }
        // Runs the main-thread work that the click queued before the caller looks at the screen.
        idle();
    }

    protected int resultCode() {
        // The result code is read only after the activity finishes, since a background reply may
        // be what sets it.
        waitFor(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds; background calls go on meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // A condition still false after ten seconds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        // Idles once before the first check, so work already posted counts even when the condition
        // holds at once.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The sleep gives background threads time to post their results before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
