/*
 * Lists the app's tabs, each holding a string key that toString returns and from maps back to a
 * constant.
 */
package cn.ralvonex.light.tab;

/**
 * Tab 枚举
 */
public enum TabEnum {

    FOCUS("focus"),
    FORUM("forum"),
    MY_ISSUE("my_article"),
    MY_REPLY("my_reply"),
    PROFILE("profile"),
    BOOK("book"),
    BLOG("blog"),
    MORE("more"),
    MICROBBS("microbbs"),
    LIVE("live"),
    VISION("vision"),
    FIND("find"),
    FOLLOW("follow");
    private final String name;

    TabEnum(String key) {
        name = key;
    }

    /**
     * Checks the key against the constants in the order below. The key must be non-null because
     * equals is called on it, and any key not tested here returns null. For example, "my_article"
     * gives MY_ISSUE.
     */
    public static TabEnum from(String key) {
        if (key.equals(FOCUS.name)) {
            return FOCUS;
        } else if (key.equals(FORUM.name)) {
            return FORUM;
        } else if (key.equals(MY_ISSUE.name)) {
            return MY_ISSUE;
        } else if (key.equals(MY_REPLY.name)) {
            return MY_REPLY;
        } else if (key.equals(BLOG.name)) {
            return BLOG;
        } else if (key.equals(BOOK.name)) {
            return BOOK;
        } else if (key.equals(MORE.name)) {
            return MORE;
        } else if (key.equals(PROFILE.name)) {
            return PROFILE;
        } else if (key.equals(MICROBBS.name)) {
            return MICROBBS;
        } else if (key.equals(LIVE.name)) {
            return LIVE;

        }
        return null;
    }

    /**
     * Returns the key rather than the constant name, e.g. MY_ISSUE gives "my_article".
     */
    @Override
    public String toString() {
        return this.name;
    }
}
