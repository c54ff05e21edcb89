/*
 * Pays with a YeePay credit card. Choosing way 5 shows a confirm dialog whose go button opens the
 * card screen. A rejected number shows a toast, while an accepted one shows the start button and
 * is kept, so the next visit lists it masked and pays with it.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixsario.sdk.PaymentResults;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

/**
 * Pay with a YeePay card.
 */
public class YeePayTest extends PaymentTestBase {

    private void openCardScreen() {
        chooseWay(5);
        // Way 5 shows managed dialog 2 before the card screen.
        assertEquals(Integer.valueOf(2), shadowOf(activity).getLastShownDialogId());
        // Robolectric's showDialog asks only onCreateDialog(int): the dialog is made as Android makes it
        Dialog confirm = activity.onCreateDialog(2, null);
        confirm.show();
        confirm.findViewById(R.id.xcsdk_yeepay_security_go).performClick();
        waitFor(() -> fragment() instanceof YeePayFragment_);
    }

    private void enterCard(String number) {
        ((EditText) activity.findViewById(R.id.xcsdk_creditcard_num)).setText(number);
        ((EditText) activity.findViewById(R.id.xcsdk_creditcard_expire)).setText("0828");
        ((EditText) activity.findViewById(R.id.xcsdk_creditcard_cvv2)).setText("123");
        ((EditText) activity.findViewById(R.id.xcsdk_creditcard_phone)).setText("13800138000");
        activity.findViewById(R.id.xcsdk_finish_cardinfo).performClick();
    }

    @Test
    public void aKeptCardPays() {
        startAtWays(null);
        openCardScreen();
        // This 15-digit number is refused with notice_cardwrong; the 16-digit one below is
        // accepted.
        enterCard("622588123456789");
        assertEquals(activity.getString(R.string.notice_cardwrong), ShadowToast.getTextOfLatestToast());
        enterCard("6225881234567890");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xcsdk_yeepay_start).getVisibility());

        // Going back to the ways and then in again shows the card kept from the first visit.
        activity.onBackPressed();
        waitFor(() -> fragment() instanceof PaymentWayFragment_);
        openCardScreen();
        Spinner cards = (Spinner) activity.findViewById(R.id.xcsdk_creditcard_list);
        assertEquals(1, cards.getCount());
        // Only the first four and last four digits show, 6225 and 7890, with six stars between
        // them.
        assertEquals("6225******7890", cards.getSelectedItem().toString());
        activity.findViewById(R.id.xcsdk_pay_with_this).performClick();
        // Paying with a kept card ends as pending, not OK.
        assertEquals(PaymentResults.PAYRESULT_PENDING, resultCode());
    }
}
