/*
 * Adds view binding and click wiring to YeePayFragment for its card-payment screen. During
 * onCreate it puts its own OnViewChangedNotifier in place so that init_ registers this instance as
 * a listener. After the view exists, onViewCreated fires that notifier, which calls onViewChanged
 * with this fragment as the HasViews source. There, inherited fields are filled by id, six buttons
 * get click handlers and afterViews runs last. findViewById only resolves once onCreateView has
 * set contentView_, and instances are meant to come from builder().
 */
package com.ixsario.sdk.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tv.ixsario.sdk.R;

public final class YeePayFragment_
    extends YeePayFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this fragment's notifier; restoring the
        // previous one afterwards leaves whatever notifier the caller had installed in effect.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView, or if no view was produced, lookups return null, so onViewChanged
        // would store nulls and skip every click listener.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes priority; otherwise the layout is inflated with
        // attachToRoot false, because the returned view is handed back to the caller rather than
        // added to container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.xcsdk_yeepay_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the superclass's own onViewCreated completes before fields are bound
        // and afterViews is called.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static YeePayFragment_.FragmentBuilder_ builder() {
        return new YeePayFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in contentView_; an id absent from the layout leaves its
        // field null, and a view of another type fails the cast with ClassCastException.
        cardInfoExpireView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_expire));
        cardInfoPhoneView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_phone));
        cardInfoNumView = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_num));
        removeBtn = ((Button) hasViews.findViewById(R.id.xcsdk_creditcard_remove));
        addBtn = ((Button) hasViews.findViewById(R.id.xcsdk_add_creditcard));
        cardInfoView = hasViews.findViewById(R.id.xcsdk_card_info);
        payBtn = ((Button) hasViews.findViewById(R.id.xcsdk_pay_with_this));
        cardInfoCvv2View = ((EditText) hasViews.findViewById(R.id.xcsdk_creditcard_cvv2));
        startView = hasViews.findViewById(R.id.xcsdk_yeepay_start);
        cardsChooser = ((Spinner) hasViews.findViewById(R.id.xcsdk_creditcard_list));
        modifyBtn = ((Button) hasViews.findViewById(R.id.xcsdk_creditcard_modify));
        payingView = hasViews.findViewById(R.id.xcsdk_creditcard_paying);
        {
            // Each handler block looks its view up again and skips it when null, so a layout
            // without that button simply gets no handler.
            View view = hasViews.findViewById(R.id.xcsdk_add_creditcard);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.addCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_creditcard_remove);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.removeCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_creditcard_modify);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.modifyCard();
                    }

                }
                );
            }
        }
        {
            // The finish and cancel buttons are not kept in fields; they are only wired to
            // finishModifingCard and cancelModifingCard.
            View view = hasViews.findViewById(R.id.xcsdk_finish_cardinfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.finishModifingCard();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_pay_with_this);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.pay();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_cancel_cardinfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        YeePayFragment_.this.cancelModifingCard();
                    }

                }
                );
            }
        }
        // Called last so afterViews can rely on every field and listener above already being set.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The declared type is YeePayFragment, but the instance is this subclass, so the binding
         * in onCreate and onViewCreated still runs; the builder's single args_ Bundle is set on
         * every fragment it builds.
         */
        public YeePayFragment build() {
            YeePayFragment_ fragment_ = new YeePayFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
