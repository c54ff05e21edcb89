/*
 * Prints, rather than asserts, what the payment screen shows: the amount line, and for each grid
 * cell its way id with a readable name.
 */
package com.ixsario.sdk.pay;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import tv.ixsario.sdk.R;

/**
 * The README's example, run with {@code mvn -B -q test -Dtest=HostAppExample}: a host activity
 * starts a payment with PaymentHelper.startMe against the backend stand-in, and the amount and
 * the ways that the payment screen shows are printed.
 */
public class HostAppExample extends PaymentTestBase {
    /**
     * Flat pairs: an even index holds the way id as a string and the next index holds its label;
     * ids not listed here are not printed.
     */
    private static final String[] WAY_NAMES = {"3", "支付宝", "5", "易宝信用卡", "8", "金币", "19", "PP信用支付", "20", "360"};

    @Test
    public void showTheWays() {
        startAtWays(null);
        System.out.println(((TextView) activity.findViewById(R.id.xcsdk_pay_amount)).getText());
        GridView grid = (GridView) activity.findViewById(R.id.xcsdk_payways);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell's tag is its way id as a string, which is also what chooseWay matches on.
            Object way = grid.getAdapter().getView(i, null, grid).getTag();
            for (int n = 0; n < WAY_NAMES.length; n += 2) {
                if (WAY_NAMES[n].equals(way)) {
                    System.out.println("支付方式 " + way + ": " + WAY_NAMES[n + 1]);
                }
            }
        }
    }
}
