/*
 * Stand-in for the app's server (see README): not the real service. The notices of the message
 * centre: the moods that @ the login user, and the system notices that praise, comments and @s on
 * moods leave for the person they concern.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.MoodEndpoints.Mood;
import cn.ralvonex.stub.server.MoodEndpoints.MoodStore;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>{@code q/read/selectAtMeTweets?pageSize&pageNo} (TwitterConnector.getAtMe → TwitterBo): the
 * moods by others whose text names "@" + the login user's name, newest first; data {total, list
 * [mood item]}, as MoodEndpoints lists moods.</li>
 * <li>A praise, a comment or an @ on a mood leaves a system message (q/msgStand/selectMessageSys)
 * for the person it concerns, with notifyType 77 (praise), 75 (comment) or 76 (@), the numbers
 * SystemMsgActivity dispatches on.</li>
 * </ul>
 */
final class NoticeEndpoints implements Routes.Feature {

    static final int PRAISE = 77;
    static final int REPLY = 75;
    static final int AT = 76;
    /** A friend request (FriendEndpoints). */
    static final int FRIEND_REQUEST = 71;

    @Override
    public void register(Routes routes) {
        routes.add("q/read/selectAtMeTweets", NoticeEndpoints::atMe);
    }

    /** A system notice for userId about what fromUser did; none for what one does to oneself. */
    static void notice(State s, int userId, User from, int notifyType, String content) {
        if (from != null && from.id != userId) {
            SocialStore.of(s).addSysMessage(userId, from.name + content, System.currentTimeMillis(), notifyType);
        }
    }

    /** A notice for each user that a mood's text @s. */
    static void noticeAts(State s, User from, String text) {
        for (User u : mentioned(s, text)) {
            notice(s, u.id, from, AT, " 在随记中提到了你：" + text);
        }
    }

    private static List<User> mentioned(State s, String text) {
        List<User> l = new ArrayList<>();
        if (text == null) {
            return l;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("@([^\\s@:：,，]+)").matcher(text);
        while (m.find()) {
            User u = s.users().byName(m.group(1));
            if (u != null && !l.contains(u)) {
                l.add(u);
            }
        }
        return l;
    }

    private static Reply atMe(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        List<Mood> all = st.moods(m -> m.userId != me.id && mentioned(ex.state(), m.title).contains(me));
        List<Object> list = new ArrayList<>();
        for (Mood m : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            list.add(st.item(m, true));
        }
        return Reply.ok(Json.obj("total", all.size(), "smallPic", "", "mobilePic", "", "list", list));
    }
}
