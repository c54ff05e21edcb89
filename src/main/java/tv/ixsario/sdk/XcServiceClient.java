/*
 * Fetches the signed-in user through XCAPI's user/info call and maps the JSON reply into a
 * UserBasicInfo.
 */
package tv.ixsario.sdk;

import com.ixsario.xcapi.XCAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户服务接口。
 */
public class XcServiceClient {
    /**
     * 用access token取用户信息。
     * @throws UnauthorizedException token无效
     * @throws NetworkException 网络失败
     */
    public static UserBasicInfo getUserBasicInfo(String accessToken) {
        JSONObject json = XCAPI.call("user/info", "access_token", accessToken);
        try {
            // An absent or JSON-null coins field gives a null balance instead of 0.
            Integer coins = json.isNull("coins") ? null : json.getInt("coins");
            return new UserBasicInfo(json.getInt("id"), json.getString("username"), coins);
        } catch (JSONException e) {
            // A reply that lacks id or username, or holds them with the wrong type, surfaces as an
            // unchecked error rather than a checked one.
            throw new IllegalStateException(e);
        }
    }
}
