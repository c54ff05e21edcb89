/*
 * Immutable user record that XcServiceClient builds from the user/info reply; coins is a boxed
 * Integer so that an unknown balance stays null rather than reading as zero.
 */
package tv.ixsario.sdk;

/**
 * 用户基本信息；金币余额未知时为null。
 */
public class UserBasicInfo {
    private final int id;
    private final String username;
    private final Integer coins;

    public UserBasicInfo(int id, String username, Integer coins) {
        this.id = id;
        this.username = username;
        this.coins = coins;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public Integer getCoins() {
        return coins;
    }
}
