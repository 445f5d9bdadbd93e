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
    /**
     * Key string matched by from and returned by toString.
     */
    private final String name;

    TabEnum(String s) {
        name = s;
    }

    /**
     * Returns null for any other string, including the keys of VISION, FIND and FOLLOW; a null
     * argument throws NullPointerException.
     */
    public static TabEnum from(String s) {
        if (s.equals(FOCUS.name)) {
            return FOCUS;
        } else if (s.equals(FORUM.name)) {
            return FORUM;
        } else if (s.equals(MY_ISSUE.name)) {
            return MY_ISSUE;
        } else if (s.equals(MY_REPLY.name)) {
            return MY_REPLY;
        } else if (s.equals(BLOG.name)) {
            return BLOG;
        } else if (s.equals(BOOK.name)) {
            return BOOK;
        } else if (s.equals(MORE.name)) {
            return MORE;
        } else if (s.equals(PROFILE.name)) {
            return PROFILE;
        } else if (s.equals(MICROBBS.name)) {
            return MICROBBS;
        } else if (s.equals(LIVE.name)) {
            return LIVE;

        }
        return null;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
