/*
 * Holds up to three nested source levels and joins them into a slash-separated path, next to a set
 * of string path constants. getSource walks the levels in order and stops at the first empty one,
 * so a deeper level is ignored whenever a shallower one is missing. The three level fields are
 * public and mutable, so callers may set them directly or through the three-argument constructor
 * before reading the joined path.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.StringUtils;

public final class CurrentSource {

    /**
     * The LIGHT_ paths begin with a slash while the NOTE_ paths below do not, and the ones holding
     * {0} or {1} carry indexed placeholders rather than finished paths.
     */
    public final static String LIGHT_CHANNEL_PUBLIC = "/v/focusStand/rank/1"; // 公共圈子
    public final static String LIGHT_CHANNEL_TECH = "/v/focusStand/rank/2"; // 技术圈子
    public final static String LIGHT_CHANNEL_CITY = "/v/focusStand/rank/3"; // 城市圈子
    public final static String LIGHT_CHANNEL_MORE = "/v/focusStand/bbs"; // 更多圈子
    public final static String LIGHT_CHANNEL_HOT = "/v/focusStand/rank/hot";

    public final static String LIGHT_SUBJECT_LIST = "/V/focusStand/zhtCon/{0}/{1}"; // 专题列表
    public final static String LIGHT_WAPNEWS_CHANNEL = "/v/focusStand/wapNews"; // 天涯头条
    public final static String LIGHT_SUBJECT = "/v/focusStand/wapNews/{0}"; // 专题详情
    public final static String LIGHT_WAPNEWS_SEND = "/v/remind/getRemindTitle"; // 头条推送消息

    public final static String LIGHT_ISSUE = "/v/forumStand/compose/mainInterface";
    public final static String LIGHT_DISCOVERY = "/v/focusStand/list";
    public final static String LIGHT_DISCOVERY_HOT = "/v/forumStand/hotw";
    public final static String LIGHT_SEND = "/remind/setRemind";

    public final static String LIGHT_USER_CENTER_MYISSUE = "/v/forumStand/myArticle";
    public final static String LIGHT_USER_CENTER_MYREPLY = "/v/forumStand/myReply";
    public final static String LIGHT_USER_CENTER_MYHISTORY = "/v/forumStand/history";

    public final static String LIGHT_MARK = "/v/q/mark/bbsMarkSelect";
    public final static String LIGHT_MAIN = "/v/q/read/getFeed";

    public final static String NOTE_CHANNEL = "forumStand/list";
    public final static String NOTE_SEARCH = "forumStand/bbs";
    public final static String NOTE_SECRETNOTE = "forumStand/getLastReplyList";
    public final static String NOTE_HISTORY = "forumStand/history";
    public final static String NOTE_HOT = "forumStand/hotw";
    public final static String NOTE_MARK = "v/q/mark/bbsMarkSelect";
    public final static String NOTE_RANK = "forumStand/rankList";
    public final static String NOTE_GRADE = "forumStand/grade";
    public final static String NOTE_DOWNLOAD = "forumStand/download";


    /**
     * 指向某一个频道
     */
    public String source_1;

    /**
     * 频道下的二级频道
     */
    public String source_2;

    /**
     * 二级频道下的三级频道
     */
    public String source_3;

    public CurrentSource() {
    }

    /**
     * 获取当前的location
     *
     * @return 当前的Source
     */
    public String getSource() {
        // Starting from an empty string means the result is "" when source_1 fails the isNotEmpty
        // check, because nothing else is appended in that case.
        String source = "";
        if (StringUtils.isNotEmpty(source_1)) {
            source += source_1;
            // Each level is checked only inside the one above it: with source_1 "a", source_2 ""
            // and source_3 "c" the result is "a", not "a/c", while "a", "b" and "c" give "a/b/c".
            if (StringUtils.isNotEmpty(source_2)) {
                source += "/" + source_2;
                if (StringUtils.isNotEmpty(source_3)) {
                    source += "/" + source_3;
                }
            }

        }
        return source;
    }

    public CurrentSource(String source_1, String source_2, String source_3) {
        this.source_1 = source_1;
        this.source_2 = source_2;
        this.source_3 = source_3;
    }
}
