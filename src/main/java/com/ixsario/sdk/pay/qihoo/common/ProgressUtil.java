/*
 * Creates, updates and dismisses indeterminate progress dialogs. show resolves its title and
 * message from resource ids and shows the dialog at once. setText can later change the text and
 * cancel handling of that same dialog.
 */
package com.ixsario.sdk.pay.qihoo.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
    public static ProgressDialog show(Context context, int titleRes, int messageRes,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        setText(dialog, context.getString(titleRes), context.getString(messageRes), cancelListener);
        dialog.setIndeterminate(true);
        // Shown before it is returned, so the caller only keeps a reference for setText or
        // dismiss.
        dialog.show();
        return dialog;
    }

    public static void setText(ProgressDialog dialog, String title, String message,
            DialogInterface.OnCancelListener cancelListener) {
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnCancelListener(cancelListener);
    }

    public static void dismiss(ProgressDialog dialog) {
        // Accepts null or an already closed dialog, so it can be called from any cleanup path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
