/*
 * Thin static helpers over Android: a connectivity check, wrappers for dialogs managed by an
 * activity, and an info dialog with one button.
 */
package tv.ixsario.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class XcAndroidUtils {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that exists but is not
        // connected is offline too.
        return info != null && info.isConnected();
    }

    /**
     * 显示Activity管理的对话框，对话框由其onCreateDialog创建。
     */
    public static void showActivityDialog(Activity activity, int id) {
        activity.showDialog(id);
    }

    public static void dismissActivityDialog(Activity activity, int id) {
        // Unlike dismissDialog, removeDialog also drops the managed instance, so the next
        // showActivityDialog with this id builds the dialog anew through onCreateDialog.
        activity.removeDialog(id);
    }

    public static void showInfoDialog(Activity activity, int titleRes, int messageRes, int buttonRes) {
        // The button has a null listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(buttonRes, null).show();
    }
}
