/*
 * Shows a single status message, taken from the "status" string argument, in the paying layout;
 * the text is set once in afterViews and not updated later.
 */
package com.ixsario.sdk.pay;

import android.app.Fragment;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 第三方支付处理fragment
 */
@EFragment(resName = "xcsdk_paying_fragment")
public class ThirdPartyPayingFragment extends Fragment {
    @ViewById(resName = "xcsdk_paying_status")
    TextView statusView;

    @AfterViews
    void afterViews(){
        statusView.setText(getArguments().getString("status"));
    }
}
