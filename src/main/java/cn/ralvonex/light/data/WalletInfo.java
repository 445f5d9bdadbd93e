package cn.ralvonex.light.data;

import cn.ralvonex.bo.TopicRequest;

/**
 * The wallet last queried: whose it is, whether it is opened and the VIP level of its owner.
 */
public class WalletInfo {

    private final TopicRequest user;
    private final boolean opened;
    private final String vipName;

    public WalletInfo(TopicRequest user, boolean opened, String vipName) {
        this.user = user;
        this.opened = opened;
        this.vipName = vipName;
    }

    public TopicRequest getUser() {
        return user;
    }

    public boolean isOpened() {
        return opened;
    }

    public String getVipName() {
        return vipName;
    }
}
