/*
 * Extends IxsarioCoinFragment to bind its views and click handlers, and to move three calls onto
 * the right threads. In onCreate it registers itself on its own OnViewChangedNotifier.
 * onCreateView keeps the root view, which findViewById then searches. onViewCreated fires the
 * notifier, which looks up five views, wires the login and pay buttons and finally calls
 * afterViews. getUserInfo runs the superclass method on BackgroundExecutor, while gotUserInfo and
 * signInForced post the superclass call to the UI thread.
 */
package com.ixsario.sdk.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.UserBasicInfo;

/**
 * Wraps IxsarioCoinFragment so that its views are bound from the inflated layout before afterViews() runs,
 * getUserInfo() runs off the UI thread and gotUserInfo() and signInForced() on it.
 */
public final class IxsarioCoinFragment_
    extends IxsarioCoinFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; only listeners registered while it is the current notifier are
     * called back by it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends registerOnViewChangedListener in init_ to this fragment's notifier.
        // Restoring the previous notifier afterwards keeps later registrations elsewhere from
        // landing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView, or if no view was made, every lookup is null and all bound fields
        // stay null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; the xcsdk_xccoin_fragment layout is
        // inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.xcsdk_xccoin_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, once contentView_ is set, so the lookups in
        // onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that id with that widget type; an id absent from
        // the layout leaves its field null.
        payingAmountView = ((TextView) hasViews.findViewById(R.id.xcsdk_pay_xccoin_amount));
        balanceView = ((TextView) hasViews.findViewById(R.id.xcsdk_pay_xccoin_balance));
        userView = ((TextView) hasViews.findViewById(R.id.xcsdk_pay_user));
        payBtn = ((Button) hasViews.findViewById(R.id.xcsdk_xccoin_pay));
        loginBtn = ((Button) hasViews.findViewById(R.id.xcsdk_pay_xclogin));
        {
            // A listener is attached only when the view exists, so a layout without the login
            // button simply has no sign-in action.
            View view = hasViews.findViewById(R.id.xcsdk_pay_xclogin);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IxsarioCoinFragment_.this.signInForced();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xcsdk_xccoin_pay);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IxsarioCoinFragment_.this.pay();
                    }

                }
                );
            }
        }
        // Runs last, so afterViews sees every field and listener already in place.
        afterViews();
    }

    @Override
    void signInForced() {
        // Posts the superclass call to the UI thread with zero delay; an empty id means the task
        // cannot be cancelled by id.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IxsarioCoinFragment_.super.signInForced();
            }

        }
        , 0L);
    }

    @Override
    void gotUserInfo(final UserBasicInfo user) {
        // The user passed here typically comes from getUserInfo's background work; it is handed
        // over unchanged.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IxsarioCoinFragment_.super.gotUserInfo(user);
            }

        }
        , 0L);
    }

    @Override
    void getUserInfo(final String accessToken) {
        // The superclass call runs on BackgroundExecutor's pool, so it may block on network I/O;
        // an empty serial means it is not queued behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IxsarioCoinFragment_.super.getUserInfo(accessToken);
                } catch (final Throwable e) {
                    // Passing the Throwable to the default handler keeps it from vanishing inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
