/*
 * Static string helpers: splitting a separated list of integers, and checking a mainland mobile
 * number.
 */
package tv.ixsario.sdk;

import java.util.regex.Pattern;

public class XcUtils {
    /**
     * Eleven digits: a 1, then 3 to 9, then nine more; "13800138000" matches and "12800138000"
     * does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 把"3,5,8"这样的串转成整数数组；有一项不是数字时返回null。
     */
    public static int[] stringToInts(String s, String separator) {
        // Pattern.quote makes the separator literal, so "." or "|" split as themselves; split
        // drops trailing empty parts, so "3,5," gives [3,5], but an inner empty part as in "3,,5",
        // or an empty s, fails parseInt and gives null.
        String[] parts = s.split(Pattern.quote(separator));
        int[] ints = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                ints[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return ints;
    }

    /**
     * 是否为11位的大陆手机号码。
     */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }
}
