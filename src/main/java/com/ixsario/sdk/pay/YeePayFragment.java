/*
 * Lets the user pick, add, edit or remove stored credit cards, then hands the chosen card to the
 * activity. Cards live in one list that backs the spinner's ArrayAdapter. After each add, edit or
 * removal they are written as a JSON array string under "cards" in the "AllCardNums" preferences.
 * showStartView and showCardInfoViews switch among the start, card form and paying panels, leaving
 * one visible at a time. loadCachedCards must run before the adapter is built, because the adapter
 * wraps the same list object.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcUtils;

@EFragment(resName = "xcsdk_yeepay_fragment")
public class YeePayFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = YeePayFragment.class.getSimpleName();

    /**
     * Shared with creditCardsAdapter. The adapter's add and remove change this list, and
     * saveCachedCards reads it back.
     */
    private List<CreditCardInfo> cards;
    private ArrayAdapter<CreditCardInfo> creditCardsAdapter;
    private SharedPreferences cardsStore;

    @ViewById(resName = "xcsdk_yeepay_start")
    View startView;
    @ViewById(resName = "xcsdk_card_info")
    View cardInfoView;
    @ViewById(resName = "xcsdk_creditcard_paying")
    View payingView;

    @ViewById(resName = "xcsdk_creditcard_list")
    Spinner cardsChooser;
    @ViewById(resName = "xcsdk_creditcard_num")
    EditText cardInfoNumView;
    @ViewById(resName = "xcsdk_creditcard_expire")
    EditText cardInfoExpireView;
    @ViewById(resName = "xcsdk_creditcard_cvv2")
    EditText cardInfoCvv2View;
    @ViewById(resName = "xcsdk_creditcard_phone")
    EditText cardInfoPhoneView;
    @ViewById(resName = "xcsdk_pay_with_this")
    Button payBtn;
    @ViewById(resName = "xcsdk_add_creditcard")
    Button addBtn;
    @ViewById(resName = "xcsdk_creditcard_remove")
    Button removeBtn;
    @ViewById(resName = "xcsdk_creditcard_modify")
    Button modifyBtn;

    @AfterViews
    void afterViews() {
        cardsChooser.setOnItemSelectedListener(this);
        loadCachedCards();
        // ArrayAdapter keeps the given list rather than a copy, so adapter edits stay in step with
        // cards.
        creditCardsAdapter = new ArrayAdapter<CreditCardInfo>(getActivity(), R.layout.xcsdk_creditcard_item, cards);
        cardsChooser.setAdapter(creditCardsAdapter);
        creditCardsAdapter.notifyDataSetChanged();
        // With no stored cards, the card form opens at once and the empty start panel is skipped.
        if (cards.isEmpty()) {
            addCard();
        } else {
            showStartView();
        }
    }

    @Click(resName = "xcsdk_pay_with_this")
    void pay() {
        CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
        // getSelectedItem is null when the spinner has no cards, so nothing happens.
        if (card == null) return;

        Activity activity = getActivity();
        // If the activity does not implement Callback, the selection is only logged and no payment
        // starts.
        if (activity instanceof Callback) {
            ((Callback) activity).onCreditCardSelected(card);
        } else {
            Log.e(LOG_TAG, "Activity应该实现" + Callback.class.getName());
        }
    }

    @Click(resName = "xcsdk_add_creditcard")
    void addCard() {
        showCardInfoViews("", "", "", "");
    }

    @Click(resName = "xcsdk_creditcard_modify")
    void modifyCard() {
        CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
        if (card == null) return;

        // Prefills the form with the selected card. Saving matches by card number, so changing the
        // number saves a new card and leaves the old one in place.
        showCardInfoViews(card.cardNum, card.expireDate, card.cvv2, card.phone);
    }

    @Click(resName = "xcsdk_creditcard_remove")
    void removeCard() {
        CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
        if (card == null) return;

        // Removing through the adapter also shrinks cards, so the save right after writes the list
        // without this card.
        creditCardsAdapter.remove(card);
        saveCachedCards();
    }

    @Click(resName = "xcsdk_finish_cardinfo")
    void finishModifingCard() {
        String cardnum = cardInfoNumView.getText().toString();
        String expire = cardInfoExpireView.getText().toString();
        String cvv2 = cardInfoCvv2View.getText().toString();
        String phone = cardInfoPhoneView.getText().toString();

        // Only lengths are checked, in this order, and the first failure shows its toast and keeps
        // the form open. For example, expiry "12/25" has 5 characters and is rejected, while a
        // 4-character "1225" passes.
        if (cardnum.length() < 16) {
            Toast.makeText(getActivity(), R.string.notice_cardwrong, Toast.LENGTH_LONG).show();
            return;
        }
        if (expire.length() != 4) {
            Toast.makeText(getActivity(), R.string.notice_card_vakdity, Toast.LENGTH_LONG).show();
            return;
        }
        if (cvv2.length() != 3) {
            Toast.makeText(getActivity(), R.string.notice_card_cvv2, Toast.LENGTH_LONG).show();
            return;
        }
        if (!XcUtils.isMobile(phone)) {
            Toast.makeText(getActivity(), R.string.notice_cardphone, Toast.LENGTH_LONG).show();
            return;
        }


        // An existing card with the same number is updated in place. Otherwise a new card is
        // appended through the adapter, so the spinner shows it too.
        CreditCardInfo targetCard = null;
        for (CreditCardInfo c : cards) {
            if (c.cardNum.equals(cardnum)) {
                targetCard = c;
                break;
            }
        }
        if (targetCard != null) {
            targetCard.expireDate = expire;
            targetCard.phone = phone;
            targetCard.cvv2 = cvv2;
        } else {
            targetCard = new CreditCardInfo(cardnum, expire, cvv2, phone);
            creditCardsAdapter.add(targetCard);
        }

        // Persists before returning to the start panel, so the stored list already includes the
        // edit.
        saveCachedCards();
        showStartView();
    }

    @Click(resName = "xcsdk_cancel_cardinfo")
    void cancelModifingCard() {
        showStartView();
    }

    /**
     * Used both for a blank new card (all "") and for editing an existing card's values.
     */
    private void showCardInfoViews(CharSequence cardnum, CharSequence expire, CharSequence cvv2, CharSequence phone) {
        startView.setVisibility(View.GONE);
        cardInfoView.setVisibility(View.VISIBLE);
        payingView.setVisibility(View.GONE);

        cardInfoNumView.setText(cardnum);
        cardInfoExpireView.setText(expire);
        cardInfoCvv2View.setText(cvv2);
        cardInfoPhoneView.setText(phone);
        cardInfoNumView.requestFocus();
        cardInfoNumView.requestFocusFromTouch();
    }

    private void showStartView() {
        startView.setVisibility(View.VISIBLE);
        cardInfoView.setVisibility(View.GONE);
        payingView.setVisibility(View.GONE);
        payBtn.requestFocus();
        payBtn.requestFocusFromTouch();
        // With no cards, pay, remove and modify are hidden and focus moves to the add button
        // instead.
        if (!cards.isEmpty()) {
            enableButtons(true);
            payBtn.requestFocus();
            payBtn.requestFocusFromTouch();
        } else {
            enableButtons(false);
            addBtn.requestFocus();
            addBtn.requestFocusFromTouch();
        }
    }


    /**
     * Any spinner selection shows the card actions again.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        enableButtons(true);
    }

    public void onNothingSelected(AdapterView<?> parent) {
        enableButtons(false);
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
     */
    private void enableButtons(boolean enable) {
        int visiblity = enable ? View.VISIBLE : View.GONE;
        payBtn.setVisibility(visiblity);
        removeBtn.setVisibility(visiblity);
        modifyBtn.setVisibility(visiblity);
    }

    /**
     * A missing or empty stored string leaves cards empty. If a JSON error occurs partway, the
     * cards parsed before it are kept. optString turns a missing field into "".
     */
    private void loadCachedCards() {
        cards = new ArrayList<CreditCardInfo>();
        cardsStore = getActivity().getSharedPreferences("AllCardNums", Context.MODE_PRIVATE);
        String cardsString = cardsStore.getString("cards", null);
        JSONArray cardsJSON = null;
        try {
            cardsJSON = (cardsString != null && !cardsString.isEmpty()) ? new JSONArray(cardsString) : null;
            if (cardsJSON == null) return;

            for (int i = 0; i < cardsJSON.length(); ++i) {
                JSONObject cardJSON = cardsJSON.getJSONObject(i);
                cards.add(new CreditCardInfo(cardJSON.optString("cardNum"), cardJSON.optString("expireDate"), cardJSON.optString("cvv2"), cardJSON.optString("phone")));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "解析cards遇到JSON异常", e);
        }
    }

    /**
     * Rebuilds the whole array from cards and overwrites the stored "cards" value each time;
     * commit writes synchronously.
     */
    private void saveCachedCards() {
        JSONArray cardsJSON = new JSONArray();
        for (int i = 0; i < cards.size(); ++i) {
            CreditCardInfo card = cards.get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("cardNum", card.cardNum);
                obj.put("expireDate", card.expireDate);
                obj.put("cvv2", card.cvv2);
                obj.put("phone", card.phone);
                cardsJSON.put(i, obj);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "保存卡信息遇到JSON错误", e);
            }
        }

        SharedPreferences.Editor editor = cardsStore.edit();
        editor.putString("cards", cardsJSON.toString());
        editor.commit();
    }

    public interface Callback {
        public void onCreditCardSelected(CreditCardInfo card);
    }

    /**
     * Fields are package-private and mutable, because finishModifingCard edits a matching card in
     * place.
     */
    static public class CreditCardInfo {
        String cardNum;
        String expireDate;
        String cvv2;
        String phone;

        public CreditCardInfo(String cardNum, String expireDate, String cvv2, String phone) {
            this.cardNum = cardNum;
            this.expireDate = expireDate;
            this.cvv2 = cvv2;
            this.phone = phone;
        }

        @Override
        public String toString() {
            // The spinner shows this text for each card, e.g. "6222020200112233" becomes
            // "6222******2233". It needs at least 4 characters, which the 16-character form check
            // guarantees for cards saved there.
            return cardNum.subSequence(0, 4) + "******" + cardNum.subSequence(cardNum.length() - 4, cardNum.length());
        }
    }

}
