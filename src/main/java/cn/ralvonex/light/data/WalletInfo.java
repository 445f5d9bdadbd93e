/*
 * Immutable record of one wallet query, set once in the constructor without checks, so user and
 * vipName may be null if they were passed as null.
 */
package cn.ralvonex.light.data;

import cn.ralvonex.bo.User;

/**
 * The wallet last queried: whose it is, whether it is opened and the VIP level of its owner.
 */
public class WalletInfo {

    private final User user;
    private final boolean opened;
    private final String vipName;

    public WalletInfo(User user, boolean opened, String vipName) {
        this.user = user;
        this.opened = opened;
        this.vipName = vipName;
    }

    public User getUser() {
        return user;
    }

    public boolean isOpened() {
        return opened;
    }

    public String getVipName() {
        return vipName;
    }
}
