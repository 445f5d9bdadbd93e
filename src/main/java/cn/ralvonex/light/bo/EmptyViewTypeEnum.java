/*
 * Maps each kind of empty-list view to a fixed integer code, from 1 for DOWNLOAD to 13 for NOTICE,
 * and converts between code and constant.
 */
package cn.ralvonex.light.bo;

/**
 * 空视图类型
 */
public enum EmptyViewTypeEnum {
    DOWNLOAD(1),
    HISTORY(2),
    SHOP(3),
    LOOK_FRIEND(4),
    HAVE_FRIEND(5),
    WANT_FRIEND(6),
    MESSAGE(7),
    FRIENDS(8),
    REQUESTS(9),
    MY_ARTICLES(10),
    HIS_ARTICLES(11),
    REPLIES(12),
    NOTICE(13);

    private final int value;

    EmptyViewTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Checks each constant in turn. from(7) returns MESSAGE, and any code outside 1 to 13, such as
     * 0, throws IllegalArgumentException. So from(x.to()) always returns x.
     */
    public static EmptyViewTypeEnum from(int n) {
        if (n == DOWNLOAD.value) return DOWNLOAD;
        if (n == HISTORY.value) return HISTORY;
        if (n == SHOP.value) return SHOP;
        if (n == LOOK_FRIEND.value) return LOOK_FRIEND;
        if (n == HAVE_FRIEND.value) return HAVE_FRIEND;
        if (n == WANT_FRIEND.value) return WANT_FRIEND;
        if (n == MESSAGE.value) return MESSAGE;
        if (n == FRIENDS.value) return FRIENDS;
        if (n == REQUESTS.value) return REQUESTS;
        if (n == MY_ARTICLES.value) return MY_ARTICLES;
        if (n == HIS_ARTICLES.value) return HIS_ARTICLES;
        if (n == REPLIES.value) return REPLIES;
        if (n == NOTICE.value) return NOTICE;
        throw new IllegalArgumentException();
    }

    public int to() {
        return value;
    }
}
