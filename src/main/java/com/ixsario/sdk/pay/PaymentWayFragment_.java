/*
 * Extends PaymentWayFragment to bind its grid of payment methods. onCreate makes its own notifier
 * current only long enough to register this fragment. onCreateView keeps the root view, using the
 * xcsdk_payway_fragment layout when the superclass returns none, and findViewById searches only
 * that view. onViewCreated fires the notifier, which binds paywaysGridview and then calls
 * afterViews.
 */
package com.ixsario.sdk.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tv.ixsario.sdk.R;

/**
 * Wraps PaymentWayFragment so that its views are bound from the inflated layout before afterViews() runs.
 */
public final class PaymentWayFragment_
    extends PaymentWayFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds only this fragment's registration, so notifying it never reaches other listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the earlier notifier back confines this fragment's registration to its own
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored a root, rather than searching any activity
        // view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback layout used only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.xcsdk_payway_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notified after the superclass hook, with the root already stored.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        // Null when the layout lacks xcsdk_payways; afterViews then sees a null grid.
        paywaysGridview = ((GridView) hasViews.findViewById(R.id.xcsdk_payways));
        afterViews();
    }

}
