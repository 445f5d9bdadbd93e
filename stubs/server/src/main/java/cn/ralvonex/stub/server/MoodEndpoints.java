/*
 * Stand-in for the app's server (see README): not the real service. Moods (the light blog, the
 * app's "twitter"): publishing, forwarding, timelines, one mood, comments and praise.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * A mood item is what TwitterBo reads: {id, userId, userName, title, oTitle, body, url ("")
 * sourceName, from, appId, mediaFlag 0, hotCount (comments + praise + forwards), likeCount,
 * shareCount, replyCount, postTime (epoch ms)[, media{image[{sUrl, mUrl, lUrl}]}][, parent{id,
 * userId}, share (the forwarded mood's item, as JSON text)]}. Lists are EntityBoList pages:
 * data {total, list, smallPic "", mobilePic ""}, newest first; "lastTime" (epoch ms), when given,
 * keeps the moods posted before it. Changing calls need the login cookie.
 * <ul>
 * <li>{@code q/release/insert} (POST; RalvonexAccountConnector.publishMood, TwitterConnector
 * .newTwitter/newRalvonex*) form appId, title | body, [image (comma-separated picture URLs)],
 * userId, userName: a new mood; data {id}.</li>
 * <li>{@code q/release/share} (POST; shareTwitter) form title | body, sharedId, sharedUserId,
 * parentId, parentUserId, appId, type: forwards the mood sharedId (its shareCount grows).</li>
 * <li>{@code q/release/deleteTweet} (POST id, delUserId): the author deletes the mood.</li>
 * <li>{@code q/read/getFeed?pageSize&pageNo[&lastTime]&filter…} (getFeed): the moods of the login
 * user and of the users they follow (with filterSourceName 天涯视界: the short videos, VideoEndpoints.feed).
 * {@code q/read/selectFeedByUser?userId&pageSize&pageNo
 * [&lastTime]…} (getFeedByUser, RalvonexAccountConnector.getMoodByUserId): one user's moods.
 * {@code q/read/selectTweetById?userId&id} (getFeedById): one mood.
 * {@code q/read/selectNewTweetCount[?preTime]} (getNewTweetCount → NewTwitterCountBo): data
 * {hasNew: the feed's moods by others after preTime (ms), lastTime: the newest one's time}.</li>
 * <li>{@code q/comment/insert} (POST; newComment) form actId, actUserId, content,
 * [receivedUserId, receivedUserName], …: a comment on mood actId. {@code q/comment/selectRetweet
 * ?actId&actUserId&pageSize&pageNo} (getComment → TwitterCommentBo) and
 * {@code q/comment/selectReceiveReTweet?pageSize&pageNo} (getReceivedComment: the comments on the
 * login user's moods): data {total, list[{id, userId, userName, toUid, toUname, star 0, word,
 * wordOrigin, time (epoch ms), startype 0, stardesc, starurl, from, actId, actUserId}]}, newest first.</li>
 * <li>{@code proxy/qing/addApprove?activityId&activityUserId[&sourceLink][&sourceName]} /
 * {@code proxy/qing/cancelApprove?activityId&activityUserId} (addPraise/canclePraise): praise /
 * take it back; {@code proxy/qing/isApprove?…} (isPraise): data {isApprove 0|1};
 * {@code proxy/qing/selectAprList?activityId&activityUserId&pageSize&pageNo}
 * (getTwitterApproveList → TwitterApproveList): data {total, items[{userId, userName, creatTime,
 * sourceName, sourceLink}]}; {@code proxy/qing/getRcvApprove?pageSize&pageNo} (getPraiseList →
 * TwitterPraise): data {total, list[{id, activityId, activityUserId, userId, userName, creatTime,
 * sourceName, sourceLink, tweet{…mood item}}]}, the praise the login user's moods got.</li>
 * <li>{@code proxy/qing/selectbiaohong} (getBiaohongList, read as text by HongDingBo): the moods
 * the login user praised, data {"authorId_moodId": praise time (epoch ms), …}.</li>
 * </ul>
 */
final class MoodEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("q/release/insert", MoodEndpoints::publish);
        routes.add("q/release/share", MoodEndpoints::share);
        routes.add("q/release/deleteTweet", MoodEndpoints::delete);
        routes.add("q/read/getFeed", MoodEndpoints::feed);
        routes.add("q/read/selectFeedByUser", MoodEndpoints::byUser);
        routes.add("q/read/selectTweetById", MoodEndpoints::byId);
        routes.add("q/read/selectNewTweetCount", MoodEndpoints::newCount);
        routes.add("q/comment/insert", MoodEndpoints::comment);
        routes.add("q/comment/selectRetweet", MoodEndpoints::comments);
        routes.add("q/comment/selectReceiveReTweet", MoodEndpoints::receivedComments);
        routes.add("proxy/qing/addApprove", ex -> praise(ex, true));
        routes.add("proxy/qing/cancelApprove", ex -> praise(ex, false));
        routes.add("proxy/qing/isApprove", MoodEndpoints::isPraised);
        routes.add("proxy/qing/selectAprList", MoodEndpoints::praiseList);
        routes.add("proxy/qing/getRcvApprove", MoodEndpoints::receivedPraise);
        routes.add("proxy/qing/selectbiaohong", MoodEndpoints::praisedByMe);
    }

    // ---- the store ----

    static final class Mood {
        final int id;
        final int userId;
        final String userName;
        final String title;
        final String appId;
        final List<String> images;
        final long postTime;
        /** The forwarded mood, or 0. */
        final int sharedId;
        int shareCount;
        /** userId → [time, sourceName, sourceLink] of their praise, in order. */
        final Map<Integer, Object[]> praise = new LinkedHashMap<>();

        Mood(int id, int userId, String userName, String title, String appId, List<String> images, long postTime,
                int sharedId) {
            this.id = id;
            this.userId = userId;
            this.userName = userName;
            this.title = title;
            this.appId = appId;
            this.images = images;
            this.postTime = postTime;
            this.sharedId = sharedId;
        }
    }

    static final class MoodComment {
        final int id;
        final int moodId;
        final int userId;
        final String userName;
        final int toUserId;
        final String toUserName;
        final String word;
        final long time;

        MoodComment(int id, int moodId, int userId, String userName, int toUserId, String toUserName, String word,
                long time) {
            this.id = id;
            this.moodId = moodId;
            this.userId = userId;
            this.userName = userName;
            this.toUserId = toUserId;
            this.toUserName = toUserName;
            this.word = word;
            this.time = time;
        }
    }

    /** The moods of one State, seeded on first use. All access holds the store's lock. */
    static final class MoodStore {
        private static final Map<State, MoodStore> STORES = new WeakHashMap<>();

        final Map<Integer, Mood> moods = new LinkedHashMap<>();
        final List<MoodComment> comments = new ArrayList<>();
        private int nextId = 2000001;
        private int nextCommentId = 3000001;

        static MoodStore of(State s) {
            synchronized (STORES) {
                MoodStore st = STORES.get(s);
                if (st == null) {
                    st = new MoodStore();
                    st.seed(s);
                    STORES.put(s, st);
                }
                return st;
            }
        }

        private void seed(State s) {
            User alice = s.users().byName("alice");
            User bob = s.users().byName("bob");
            User carol = s.users().byName("carol");
            if (alice == null || bob == null || carol == null) {
                return;
            }
            long now = System.currentTimeMillis();
            long hour = 3600_000L;
            Mood m1 = add(bob, "今天把一个老项目的测试补齐了，心里踏实。", "mood", new ArrayList<>(), now - 26 * hour, 0);
            add(carol, "海边的日落，值得等一个小时。", "mood", new ArrayList<>(), now - 8 * hour, 0);
            add(alice, "读完了一本好书，推荐给大家。", "mood", new ArrayList<>(), now - 4 * hour, 0);
            addComment(m1, alice, bob, "厉害，坚持写测试！", now - 20 * hour);
            m1.praise.put(alice.id, new Object[] {now - 21 * hour, "Android客户端", ""});
        }

        synchronized Mood add(User u, String title, String appId, List<String> images, long when, int sharedId) {
            Mood m = new Mood(nextId++, u.id, u.name, title, appId, images, when, sharedId);
            moods.put(m.id, m);
            return m;
        }

        synchronized MoodComment addComment(Mood m, User u, User to, String word, long when) {
            MoodComment c = new MoodComment(nextCommentId++, m.id, u.id, u.name, to == null ? m.userId : to.id,
                    to == null ? m.userName : to.name, word, when);
            comments.add(c);
            return c;
        }

        synchronized List<Mood> moods(Predicate<Mood> filter) {
            List<Mood> l = new ArrayList<>();
            for (Mood m : moods.values()) {
                if (filter.test(m)) {
                    l.add(m);
                }
            }
            l.sort((a, b) -> Long.compare(b.postTime, a.postTime) != 0 ? Long.compare(b.postTime, a.postTime)
                    : b.id - a.id);
            return l;
        }

        synchronized List<MoodComment> comments(Predicate<MoodComment> filter) {
            List<MoodComment> l = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (filter.test(comments.get(i))) {
                    l.add(comments.get(i));
                }
            }
            return l;
        }

        synchronized Map<String, Object> item(Mood m, boolean withShare) {
            int replies = 0;
            for (MoodComment c : comments) {
                if (c.moodId == m.id) {
                    replies++;
                }
            }
            Map<String, Object> o = Json.obj(
                    "id", m.id,
                    "userId", m.userId,
                    "userName", m.userName,
                    "title", m.title,
                    "oTitle", m.title,
                    "body", m.title,
                    "url", "",
                    "sourceName", "Android客户端",
                    "from", "",
                    "appId", m.appId,
                    "mediaFlag", 0,
                    "hotCount", replies + m.praise.size() + m.shareCount,
                    "likeCount", m.praise.size(),
                    "shareCount", m.shareCount,
                    "replyCount", replies,
                    "postTime", m.postTime);
            if (!m.images.isEmpty()) {
                List<Object> images = new ArrayList<>();
                for (String url : m.images) {
                    images.add(Json.obj("sUrl", url, "mUrl", url, "lUrl", url));
                }
                o.put("media", Json.obj("image", images));
            }
            Mood shared = moods.get(m.sharedId);
            if (m.sharedId != 0) {
                o.put("parent", Json.obj("id", m.sharedId, "userId", shared == null ? 0 : shared.userId));
                if (withShare) {
                    o.put("share", shared == null
                            ? Json.write(Json.obj("id", -1, "title", "该内容已被删除", "oTitle", "该内容已被删除"))
                            : Json.write(item(shared, false)));
                }
            }
            return o;
        }
    }

    // ---- endpoints ----

    private static List<String> images(String csv) {
        List<String> l = new ArrayList<>();
        if (csv != null) {
            for (String p : csv.split(",")) {
                if (!p.trim().isEmpty()) {
                    l.add(p.trim());
                }
            }
        }
        return l;
    }

    private static Reply publish(Exchange ex) {
        User me = FriendEndpoints.me(ex);
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        String text = ex.param("title", ex.param("body", ""));
        List<String> images = images(ex.param("image"));
        if (text.isEmpty() && images.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "内容不能为空");
        }
        Mood m = MoodStore.of(ex.state()).add(me, text, ex.param("appId", "mood"), images,
                System.currentTimeMillis(), 0);
        NoticeEndpoints.noticeAts(ex.state(), me, text);
        return Reply.ok("发布成功", Json.obj("id", m.id));
    }

    private static Reply share(Exchange ex) {
        User me = FriendEndpoints.me(ex);
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        Mood shared;
        synchronized (st) {
            shared = st.moods.get(ex.intParam("sharedId", 0));
            if (shared == null) {
                return Reply.fail(Reply.NOT_FOUND, "内容不存在或已被删除");
            }
            shared.shareCount++;
        }
        String text = ex.param("title", ex.param("body", "转发"));
        Mood m = st.add(me, text, ex.param("appId", "mood"), new ArrayList<>(), System.currentTimeMillis(),
                shared.id);
        return Reply.ok("转发成功", Json.obj("id", m.id));
    }

    private static Reply delete(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        synchronized (st) {
            Mood m = st.moods.get(ex.intParam("id", 0));
            if (m == null) {
                return Reply.fail(Reply.NOT_FOUND, "内容不存在或已被删除");
            }
            if (m.userId != me.id) {
                return Reply.fail(Reply.FORBIDDEN, "只能删除自己的内容");
            }
            st.moods.remove(m.id);
            st.comments.removeIf(c -> c.moodId == m.id);
        }
        return Reply.ok("删除成功", Json.obj());
    }

    private static Reply page(Exchange ex, List<Mood> all) {
        String lastTime = ex.param("lastTime", "");
        List<Mood> rest = all;
        if (!lastTime.isEmpty()) {
            try {
                long before = Long.parseLong(lastTime);
                rest = new ArrayList<>();
                for (Mood m : all) {
                    if (m.postTime < before) {
                        rest.add(m);
                    }
                }
            } catch (NumberFormatException e) {
                // not a time: the list starts at the top
            }
        }
        int pageSize = ex.intParam("pageSize", 20);
        int pageNo = lastTime.isEmpty() ? Math.max(1, ex.intParam("pageNo", 1)) : 1;
        MoodStore st = MoodStore.of(ex.state());
        List<Object> list = new ArrayList<>();
        for (Mood m : ForumStore.page(rest, pageNo, pageSize)) {
            list.add(st.item(m, true));
        }
        return Reply.ok(Json.obj("total", rest.size(), "smallPic", "", "mobilePic", "", "list", list));
    }

    private static Reply feed(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        List<Integer> following = SocialStore.of(ex.state()).followingOf(me.id);
        if (ex.param("filterSourceName", "").contains("天涯视界")) {
            return VideoEndpoints.feed(ex, me, following);
        }
        return page(ex, MoodStore.of(ex.state()).moods(m -> m.userId == me.id || following.contains(m.userId)));
    }

    private static Reply byUser(Exchange ex) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        return page(ex, MoodStore.of(ex.state()).moods(m -> m.userId == u.id));
    }

    private static Reply byId(Exchange ex) {
        MoodStore st = MoodStore.of(ex.state());
        Mood m;
        synchronized (st) {
            m = st.moods.get(ex.intParam("id", 0));
        }
        if (m == null) {
            return Reply.fail(Reply.NOT_FOUND, "内容不存在或已被删除");
        }
        return Reply.ok(st.item(m, true));
    }

    private static Reply newCount(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        long pre;
        try {
            pre = Long.parseLong(ex.param("preTime", "0"));
        } catch (NumberFormatException e) {
            pre = 0;
        }
        long since = pre;
        List<Integer> following = SocialStore.of(ex.state()).followingOf(me.id);
        List<Mood> newer = MoodStore.of(ex.state()).moods(m -> following.contains(m.userId) && m.postTime > since);
        long last = newer.isEmpty() ? pre : newer.get(0).postTime;
        return Reply.ok(Json.obj("hasNew", newer.size(), "lastTime", last));
    }

    private static Reply comment(Exchange ex) {
        User me = FriendEndpoints.me(ex);
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        Mood m;
        synchronized (st) {
            m = st.moods.get(ex.intParam("actId", 0));
        }
        if (m == null) {
            return Reply.fail(Reply.NOT_FOUND, "内容不存在或已被删除");
        }
        String content = ex.param("content", "");
        if (content.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "评论内容不能为空");
        }
        User to = ex.state().users().byId(ex.intParam("receivedUserId", 0));
        if (to == null) {
            to = ex.state().users().byName(ex.param("receivedUserName", null));
        }
        MoodComment c = st.addComment(m, me, to, content, System.currentTimeMillis());
        NoticeEndpoints.notice(ex.state(), m.userId, me, NoticeEndpoints.REPLY, " 评论了你的随记：" + content);
        return Reply.ok("评论成功", Json.obj("id", String.valueOf(c.id)));
    }

    private static Map<String, Object> commentItem(MoodComment c, Mood m) {
        return Json.obj(
                "id", String.valueOf(c.id),
                "userId", c.userId,
                "userName", c.userName,
                "toUid", c.toUserId,
                "toUname", c.toUserName,
                "star", 0,
                "word", c.word,
                "wordOrigin", c.word,
                "time", String.valueOf(c.time),
                "startype", 0,
                "stardesc", "",
                "starurl", "",
                "from", "",
                "actId", c.moodId,
                "actUserId", m == null ? 0 : m.userId);
    }

    private static Reply commentPage(Exchange ex, MoodStore st, List<MoodComment> all) {
        return commentPage(ex, st, all, false);
    }

    /** withTweet: each comment carries the mood it is on ("tweet"), as the list of comments received shows it. */
    private static Reply commentPage(Exchange ex, MoodStore st, List<MoodComment> all, boolean withTweet) {
        List<Object> list = new ArrayList<>();
        for (MoodComment c : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            Mood m;
            synchronized (st) {
                m = st.moods.get(c.moodId);
            }
            Map<String, Object> item = commentItem(c, m);
            if (withTweet && m != null) {
                item.put("tweet", st.item(m, false));
            }
            list.add(item);
        }
        return Reply.ok(Json.obj("total", all.size(), "list", list));
    }

    private static Reply comments(Exchange ex) {
        MoodStore st = MoodStore.of(ex.state());
        int moodId = ex.intParam("actId", 0);
        return commentPage(ex, st, st.comments(c -> c.moodId == moodId));
    }

    private static Reply receivedComments(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        List<Integer> mine = new ArrayList<>();
        for (Mood m : st.moods(m -> m.userId == me.id)) {
            mine.add(m.id);
        }
        return commentPage(ex, st, st.comments(c -> mine.contains(c.moodId) && c.userId != me.id), true);
    }

    private static Reply praise(Exchange ex, boolean on) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        synchronized (st) {
            Mood m = st.moods.get(ex.intParam("activityId", 0));
            if (m == null) {
                return Reply.fail(Reply.NOT_FOUND, "内容不存在或已被删除");
            }
            if (on) {
                if (m.praise.containsKey(me.id)) {
                    return Reply.fail(Reply.BAD_PARAMETER, "已经赞过了");
                }
                m.praise.put(me.id, new Object[] {System.currentTimeMillis(),
                        ex.param("sourceName", "Android客户端"), ex.param("sourceLink", "")});
                NoticeEndpoints.notice(ex.state(), m.userId, me, NoticeEndpoints.PRAISE, " 赞了你的随记：" + m.title);
            } else if (m.praise.remove(me.id) == null) {
                return Reply.fail(Reply.BAD_PARAMETER, "还没有赞过");
            }
            return Reply.ok(on ? "点赞成功" : "已取消", Json.obj("likeCount", m.praise.size()));
        }
    }

    private static Reply isPraised(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        synchronized (st) {
            Mood m = st.moods.get(ex.intParam("activityId", 0));
            return Reply.ok(Json.obj("isApprove", m != null && m.praise.containsKey(me.id) ? 1 : 0));
        }
    }

    private static Reply praisedByMe(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Map<String, Object> data = Json.obj();
        MoodStore st = MoodStore.of(ex.state());
        synchronized (st) {
            for (Mood m : st.moods(m -> m.praise.containsKey(me.id))) {
                data.put(m.userId + "_" + m.id, m.praise.get(me.id)[0]);
            }
        }
        return Reply.ok(data);
    }

    private static Reply praiseList(Exchange ex) {
        MoodStore st = MoodStore.of(ex.state());
        List<Object> items = new ArrayList<>();
        int total;
        synchronized (st) {
            Mood m = st.moods.get(ex.intParam("activityId", 0));
            if (m == null) {
                return Reply.fail(Reply.NOT_FOUND, "内容不存在或已被删除");
            }
            List<Map.Entry<Integer, Object[]>> all = new ArrayList<>(m.praise.entrySet());
            java.util.Collections.reverse(all);
            total = all.size();
            for (Map.Entry<Integer, Object[]> e : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)),
                    ex.intParam("pageSize", 20))) {
                User u = ex.state().users().byId(e.getKey());
                items.add(Json.obj(
                        "userId", e.getKey(),
                        "userName", u == null ? "" : u.name,
                        "creatTime", e.getValue()[0],
                        "sourceName", e.getValue()[1],
                        "sourceLink", e.getValue()[2]));
            }
        }
        return Reply.ok(Json.obj("total", total, "items", items));
    }

    private static Reply receivedPraise(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        MoodStore st = MoodStore.of(ex.state());
        List<Object[]> all = new ArrayList<>();
        for (Mood m : st.moods(m -> m.userId == me.id)) {
            synchronized (st) {
                for (Map.Entry<Integer, Object[]> e : m.praise.entrySet()) {
                    all.add(new Object[] {m, e.getKey(), e.getValue()});
                }
            }
        }
        all.sort((a, b) -> Long.compare((Long) ((Object[]) b[2])[0], (Long) ((Object[]) a[2])[0]));
        List<Object> list = new ArrayList<>();
        for (Object[] p : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            Mood m = (Mood) p[0];
            Object[] v = (Object[]) p[2];
            User u = ex.state().users().byId((Integer) p[1]);
            list.add(Json.obj(
                    "id", m.id + "-" + p[1],
                    "activityId", m.id,
                    "activityUserId", m.userId,
                    "userId", p[1],
                    "userName", u == null ? "" : u.name,
                    "creatTime", v[0],
                    "sourceName", v[1],
                    "sourceLink", v[2],
                    "tweet", st.item(m, false)));
        }
        return Reply.ok(Json.obj("total", all.size(), "list", list));
    }
}
