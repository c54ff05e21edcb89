/*
 * Implemented by an activity hosting PaymentWayFragment, which passes the tapped item's payment
 * code.
 */
package com.ixsario.sdk.pay;

public interface PaywaySelectedCallback {
    void onPaywaySelected(int paymenttype);
}
