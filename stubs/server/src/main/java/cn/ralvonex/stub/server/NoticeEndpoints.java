/*
 * Stand-in for the app's server (see README): not the real service. The notices of the message
 * centre: the moods that @ the login user, the system notices that praise, comments and @s on
 * moods leave for the person they concern, clearing notices, and circle invitations by mobile number.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.MoodEndpoints.Mood;
import cn.ralvonex.stub.server.MoodEndpoints.MoodStore;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code q/read/selectAtMeTweets?pageSize&pageNo} (TwitterConnector.getAtMe → TwitterBo): the
 * moods by others whose text names "@" + the login user's name, newest first; data {total, list
 * [mood item]}, as MoodEndpoints lists moods.</li>
 * <li>A praise, a comment or an @ on a mood leaves a system message (q/msgStand/selectMessageSys)
 * for the person it concerns, with notifyType 77 (praise), 75 (comment) or 76 (@), the numbers
 * SystemMsgActivity dispatches on.</li>
 * <li>{@code proxy/qing/clearbatch?clearKeys} (MessageConnector.clearNoticeBatch): clearKeys is a
 * sum of notice kinds (32 the marks' updates, 256 the circle requests); each is cleared for the
 * login user now: the requests' count (weilunCount of q/read/select) then counts only later ones.</li>
 * <li>{@code proxy/group/selectMobileInvite?mobile} (QingConnecor.queryUserMobileInvite →
 * UserMobileInviteBo): the newest pending circle invitation to the users of that mobile number:
 * data {id, itemId, itemName, state, inviteUserId, inviteUserName, mobile, userName, createTime,
 * updateTime}, or {} when there is none. {@code proxy/group/updateMobileInvite?mobile&state&itemId}
 * (handleUserMobileInvite, the My tab's invitation dialog): state 1 joins the circle, 2 ignores.</li>
 * </ul>
 */
final class NoticeEndpoints implements Routes.Feature {

    static final int PRAISE = 77;
    static final int REPLY = 75;
    static final int AT = 76;
    /** A friend request (FriendEndpoints). */
    static final int FRIEND_REQUEST = 71;
    /** The clearKeys kind of the circle requests. */
    static final int CIRCLE_REQUESTS = 256;

    /** "userId:kind" → when the user last cleared that kind of notice. */
    static final class Cleared {
        final Map<String, Long> times = new HashMap<>();
    }

    @Override
    public void register(Routes routes) {
        routes.add("q/read/selectAtMeTweets", NoticeEndpoints::atMe);
        routes.add("proxy/qing/clearbatch", NoticeEndpoints::clearBatch);
        routes.add("proxy/group/selectMobileInvite", ex -> mobileInvite(ex, false));
        routes.add("proxy/group/updateMobileInvite", ex -> mobileInvite(ex, true));
    }

    /** When the user last cleared the notices of that kind (0: never). */
    static long cleared(State s, int userId, int kind) {
        Cleared c = FeatureStores.of(s, Cleared.class, st -> new Cleared());
        synchronized (c) {
            return c.times.getOrDefault(userId + ":" + kind, 0L);
        }
    }

    private static Reply clearBatch(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int keys = ex.intParam("clearKeys", 0);
        Cleared c = FeatureStores.of(ex.state(), Cleared.class, st -> new Cleared());
        synchronized (c) {
            for (int kind = 1; kind > 0 && kind <= keys; kind <<= 1) {
                if ((keys & kind) != 0) {
                    c.times.put(me.id + ":" + kind, System.currentTimeMillis());
                }
            }
        }
        return Reply.ok(Json.obj());
    }

    /** The newest pending circle invitation to the users of the mobile number (in itemId, when handled). */
    private static Reply mobileInvite(Exchange ex, boolean handle) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        State s = ex.state();
        String mobile = ex.param("mobile", "");
        List<User> users = s.users().byMobile(mobile);
        MicrobbsEndpoints.Store st = MicrobbsEndpoints.store(s);
        synchronized (st) {
            MicrobbsEndpoints.Invite v = null;
            for (MicrobbsEndpoints.Invite x : st.invites) {
                if (x.state == 0 && users.contains(s.users().byId(x.toId))
                        && (!handle || x.itemId.equals(ex.param("itemId", "")))) {
                    v = x;
                }
            }
            if (handle) {
                if (v == null) {
                    return Reply.fail(Reply.NOT_FOUND, "邀请不存在或已处理");
                }
                MicrobbsEndpoints.answer(s, v, ex.intParam("state", 0));
                return Reply.ok(Json.obj("id", v.id, "state", v.state));
            }
            if (v == null) {
                return Reply.ok(Json.obj());
            }
            ForumStore.Board b = s.forum().board(v.itemId);
            String name = st.extra(v.itemId).name;
            User from = s.users().byId(v.fromId);
            User to = s.users().byId(v.toId);
            return Reply.ok(Json.obj("id", v.id, "itemId", v.itemId,
                    "itemName", name != null ? name : b == null ? "" : b.name, "state", v.state,
                    "inviteUserId", v.fromId, "inviteUserName", from == null ? "" : from.name, "mobile", mobile,
                    "userName", to.name, "createTime", ForumStore.time(v.time), "updateTime", ForumStore.time(v.time)));
        }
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
