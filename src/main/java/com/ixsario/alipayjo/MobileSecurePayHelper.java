/*
 * Checks through the PackageManager whether the package in ALIPAY_PACKAGE is installed. When it is
 * missing, it opens the market listing for that package, passing the caller's package name as the
 * referrer, and reports false so the caller can stop the payment.
 */
package com.ixsario.alipayjo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 检查支付宝客户端是否已安装。
 */
public class MobileSecurePayHelper {
    /**
     * Package-private so that MobileSecurePayer can aim its service bind at the same package.
     */
    static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private final Context context;
    private final String packageName;

    public MobileSecurePayHelper(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * @return 已安装时为true；未安装时打开应用市场中支付宝的页面，返回false。
     */
    public boolean installAlipayApp() {
        try {
            // NameNotFoundException from this lookup is the only signal for "not installed"; flags
            // 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + ALIPAY_PACKAGE + "&referrer=" + packageName)));
            return false;
        }
    }
}
