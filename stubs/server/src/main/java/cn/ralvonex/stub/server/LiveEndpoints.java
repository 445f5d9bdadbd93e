/*
 * Stand-in for the app's server (see README): not the real service. Live shows: the list of
 * rooms, starting and ending a show, a show's notice (foreshow), the anchor's room managers, the
 * anchor's topic and picture, anchor certification, and the reward rankings of live shows.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing is streamed: a room's videoStreamURL names this stand-in's host, where no stream is
 * served (the player and pusher SDKs are stand-ins too). Rankings are built from paid live
 * rewards; no payment ever completes here, so they are empty. Sample data: carol's ended show,
 * bob's ended show with its video (a replay), and dave's running show, with alice as dave's room manager.
 * <ul>
 * <li>{@code proxy/live/getAvailableRoomList?pageNo[&liveStatus=1]&pageSize} (→ LiveRoomBo):
 * data.list of rooms, running ones first [{videoId, anchorId, anchorNickName, tyUserName,
 * anchorStatus, liveStatus 1|0 (2: ended, the anchor has announced the next show; 3: ended with its video), comments (the topic), coverImageURL, imageURL, peopleCount,
 * totalShang, createTime, updateTime, videoSource, sourceDevice, videoStreamURL (the stream, the video, or "" for an ended show without one)}].</li>
 * <li>{@code proxy/live/getRoomBaseInfo?anchorId&pageSize} (ActivityBuilder.showLivePlayerActivtiy →
 * AnchorRoomBaseInfo): the anchor's latest room; data {roomInfo (a room as above), videos {count,
 * data [{videoStreamUrl}] (a running show's stream, an ended one's video; none for an ended show without one)},
 * visitor {count 0, data []}, shang {data []}}; no room: 404.</li>
 * <li>{@code proxy/live/startShow?latitude&longitude&videoSource&sourceDevice} (→ StartLiveBo;
 * logged in): opens a running room for the user (ending any other of theirs); data {videoId,
 * pushUrl}. {@code proxy/live/setHisState?videoId}, {@code proxy/live/stopShow} (the
 * anchor; without a videoId: their running show): ends it.</li>
 * <li>{@code live/getUserZhibo?pageSize&pageNo} (VisionConnector.getFollowLiveList →
 * VisionFollowLiveBo; logged in): data.list of the running rooms of the anchors the user follows
 * [{videoId, userId, userName, companyName, liveContent, livePic}].</li>
 * <li>{@code proxy/live/getLiveNoticeByAnchor?anchorId} (→ LiveForeshowBo): data {anchorId,
 * content, startTime, status 1|0, noticeImageUrl, noticeVideoId}; {@code proxy/live/liveNotice?startTime&content[&noticeImageUrl&noticeVideoId]}
 * sets the user's notice, {@code ?status=0} deletes it.</li>
 * <li>{@code proxy/live/getManagerList} (→ LiveManagerBo): data.list of the user's room managers
 * [{ruleId, anchorId, userId, userName, rules}]; {@code proxy/live/cancelManager?toUserId};
 * {@code proxy/live/setManager?toUserId} adds one.</li>
 * <li>{@code proxy/live/updateAnchorTopic?topicName}, {@code proxy/live/updateAnchorImage?anchorId&anchorName&coverImageURL}:
 * the anchor's topic and picture (shown on the rooms).</li>
 * <li>{@code info/findTypes?code=zhibo} (→ AuthType): data.list [{id, typeName, typeValue, mark,
 * groupId, platType}]; {@code info/saveTyNOInfo?userId&userName&idCardFrontImg&idCardBackImg&qq&mark&tyNOType…}:
 * stores a certification request (pending; data {status 0}); tyNOType 4 (the short-video choice)
 * opens the user's public account at once.</li>
 * <li>{@code info/addWireSubByUserId?userId}: follows that user (the friends feature's store).</li>
 * <li>{@code info/liveAnchorList[?itemId]} (LiveConnector.getAnchorAtForumList → AnchorRankingBo; a board's live
 * section): data.list [{userId, liveContent (the topic)}] of the anchors who wrote a thread in the board
 * itemId and whose latest show runs or has its video, running ones first.</li>
 * <li>{@code userStand/userLiveInfo?userId&roomId&videoId} (→ LiveProfileBo): {userId, userName,
 * receiveShang 0, sendShang 0 (no gift is paid), isControl (a manager of the room), isSilence 0,
 * userInfo {…the profile's, followCount, fansCount}}.</li>
 * <li>{@code live/getFansRanking?anchorId&rangeType}, {@code live/queryAnchorRanking?pageSize&pageNo},
 * {@code live/anchorTotalRanking}, {@code live/getAllFansRanking}, and the live tab's two static lists
 * {@code global/data/nav/…/block/live_fans_ranking_w_ice.json}, {@code …/live_anchor_ranking_w_ice.json}
 * (at the setting live_ranking_url): data.list (empty: no paid
 * rewards).</li>
 * </ul>
 */
final class LiveEndpoints implements Routes.Feature {

    static final class Room {
        final int id;
        final int anchorId;
        final String anchorName;
        final long createdAt;
        volatile long updatedAt;
        volatile int liveStatus;
        /** The ended show's video (a path on this stand-in, where nothing is served); null: none. */
        volatile String video;
        final String videoSource;
        final String sourceDevice;

        Room(int id, int anchorId, String anchorName, long createdAt, int liveStatus, String videoSource,
                String sourceDevice) {
            this.id = id;
            this.anchorId = anchorId;
            this.anchorName = anchorName;
            this.createdAt = createdAt;
            this.updatedAt = createdAt;
            this.liveStatus = liveStatus;
            this.videoSource = videoSource;
            this.sourceDevice = sourceDevice;
        }
    }

    static final class Anchor {
        String topic = "";
        String image = "";
        String[] notice;           // {startTime, content, imageUrl, videoId}
        final List<Integer> managers = new ArrayList<>();
        Map<String, String> auth;
    }

    static final class Store {
        final Map<Integer, Room> rooms = new LinkedHashMap<>();
        final Map<Integer, Anchor> anchors = new LinkedHashMap<>();
        int nextRoom = 20001;

        synchronized Anchor anchor(int userId) {
            return anchors.computeIfAbsent(userId, k -> new Anchor());
        }
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, LiveEndpoints::seed);
    }

    private static Store seed(State s) {
        Store st = new Store();
        long now = System.currentTimeMillis();
        UserStore.User carol = s.users().byName("carol");
        UserStore.User dave = s.users().byName("dave");
        UserStore.User alice = s.users().byName("alice");
        if (carol != null) {
            Room r = new Room(st.nextRoom++, carol.id, carol.name, now - 26 * 3600_000L, 0, "1", "android");
            r.updatedAt = now - 25 * 3600_000L;
            st.rooms.put(r.id, r);
            st.anchor(carol.id).topic = "海边看日出";
        }
        UserStore.User bob = s.users().byName("bob");
        if (bob != null) {
            Room r = new Room(st.nextRoom++, bob.id, bob.name, now - 3 * 86400_000L, 0, "1", "android");
            r.updatedAt = now - 3 * 86400_000L + 3600_000L;
            r.video = "live/video/" + r.id + ".mp4";
            st.rooms.put(r.id, r);
            st.anchor(bob.id).topic = "读书分享会";
        }
        if (dave != null) {
            Room r = new Room(st.nextRoom++, dave.id, dave.name, now - 10 * 60_000L, 1, "1", "android");
            st.rooms.put(r.id, r);
            st.anchor(dave.id).topic = "边写代码边聊天";
            if (alice != null) {
                st.anchor(dave.id).managers.add(alice.id);
            }
        }
        return st;
    }

    @Override
    public void register(Routes routes) {
        routes.add("proxy/live/getAvailableRoomList", LiveEndpoints::rooms);
        routes.add("proxy/live/getRoomBaseInfo", LiveEndpoints::roomBaseInfo);
        routes.add("proxy/live/startShow", LiveEndpoints::startShow);
        routes.add("proxy/live/setHisState", LiveEndpoints::endShow);
        routes.add("proxy/live/stopShow", LiveEndpoints::endShow);
        routes.add("live/getUserZhibo", LiveEndpoints::followedLives);
        routes.add("proxy/live/getLiveNoticeByAnchor", LiveEndpoints::notice);
        routes.add("proxy/live/liveNotice", LiveEndpoints::setNotice);
        routes.add("proxy/live/getManagerList", LiveEndpoints::managers);
        routes.add("proxy/live/cancelManager", ex -> manager(ex, false));
        routes.add("proxy/live/setManager", ex -> manager(ex, true));
        routes.add("proxy/live/updateAnchorTopic", LiveEndpoints::topic);
        routes.add("proxy/live/updateAnchorImage", LiveEndpoints::image);
        routes.add("info/findTypes", LiveEndpoints::authTypes);
        routes.add("info/saveTyNOInfo", LiveEndpoints::saveAuth);
        routes.add("info/addWireSubByUserId", LiveEndpoints::followUser);
        routes.add("userStand/userLiveInfo", LiveEndpoints::userLiveInfo);
        routes.add("info/liveAnchorList", LiveEndpoints::boardAnchors);
        routes.add("live/getFansRanking", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
        routes.add("live/queryAnchorRanking", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
        routes.add("live/anchorTotalRanking", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
        routes.add("live/getAllFansRanking", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
        routes.add("global/data/nav/reward.portal.example/block/live_fans_ranking_w_ice.json", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
        routes.add("global/data/nav/reward.portal.example/block/live_anchor_ranking_w_ice.json", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
    }

    static Map<String, Object> roomItem(Exchange ex, Store st, Room r) {
        Anchor a = st.anchor(r.anchorId);
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        return Json.obj(
                "videoId", r.id,
                "anchorId", r.anchorId,
                "anchorNickName", r.anchorName,
                "tyUserName", r.anchorName,
                "anchorStatus", r.liveStatus,
                // an ended room whose anchor has announced the next show is a foreshow (2)
                "liveStatus", r.liveStatus == 0 && a.notice != null ? 2 : r.liveStatus == 0 && r.video != null ? 3 : r.liveStatus,
                "comments", a.topic,
                "coverImageURL", a.image,
                "imageURL", a.image,
                "peopleCount", 0,
                "totalShang", 0,
                "createTime", r.createdAt,
                "updateTime", r.updatedAt,
                "videoSource", r.videoSource,
                "sourceDevice", r.sourceDevice,
                "videoStreamURL", r.liveStatus == 1 ? base + "live/" + r.id + ".flv" : r.video != null ? base + r.video : "");
    }

    private static Reply rooms(Exchange ex) {
        Store st = store(ex.state());
        boolean liveOnly = ex.intParam("liveStatus", -1) == 1;
        List<Room> all = new ArrayList<>();
        synchronized (st) {
            for (Room r : st.rooms.values()) {
                if (!liveOnly || r.liveStatus == 1) {
                    all.add(r);
                }
            }
        }
        all.sort((a, b) -> a.liveStatus != b.liveStatus ? b.liveStatus - a.liveStatus : Long.compare(b.createdAt, a.createdAt));
        List<Object> list = new ArrayList<>();
        for (Room r : ForumStore.page(all, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(roomItem(ex, st, r));
        }
        return Reply.ok(Json.obj("list", list, "total", all.size()));
    }

    private static Reply roomBaseInfo(Exchange ex) {
        int anchorId = ex.intParam("anchorId", 0);
        Store st = store(ex.state());
        Room latest = null;
        synchronized (st) {
            for (Room r : st.rooms.values()) {
                if (r.anchorId == anchorId && (latest == null || r.createdAt > latest.createdAt)) {
                    latest = r;
                }
            }
            if (latest == null) {
                return Reply.fail(Reply.NOT_FOUND, "直播间不存在");
            }
            Map<String, Object> room = roomItem(ex, st, latest);
            List<Object> videos = new ArrayList<>();
            // an ended show without its video has no stream, so the app shows its end page
            if (latest.liveStatus == 1 || latest.video != null) {
                videos.add(Json.obj("videoStreamUrl", room.get("videoStreamURL")));
            }
            return Reply.ok(Json.obj("roomInfo", room,
                    "videos", Json.obj("count", videos.size(), "data", videos),
                    "visitor", Json.obj("count", 0, "data", new ArrayList<>()),
                    "shang", Json.obj("data", new ArrayList<>())));
        }
    }

    /** A board's anchors: those with a thread in it whose latest show runs or has its video. */
    private static Reply boardAnchors(Exchange ex) {
        String board = ex.param("itemId", "");
        Store st = store(ex.state());
        Map<Integer, Room> latest = new LinkedHashMap<>();
        for (ForumStore.Note n : ex.state().forum().notes(x -> x.boardId.equals(board), (a, b) -> a.id - b.id)) {
            latest.put(n.authorId, null);
        }
        List<Room> shows = new ArrayList<>();
        synchronized (st) {
            for (Room r : st.rooms.values()) {
                Room l = latest.get(r.anchorId);
                if (latest.containsKey(r.anchorId) && (l == null || r.createdAt > l.createdAt)) {
                    latest.put(r.anchorId, r);
                }
            }
            for (Room r : latest.values()) {
                if (r != null && (r.liveStatus == 1 || r.video != null)) {
                    shows.add(r);
                }
            }
            shows.sort((a, b) -> b.liveStatus - a.liveStatus);
            List<Object> list = new ArrayList<>();
            for (Room r : shows) {
                list.add(Json.obj("userId", r.anchorId, "liveContent", st.anchor(r.anchorId).topic));
            }
            return Reply.ok(Json.obj("list", list));
        }
    }

    private static Reply followedLives(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        SocialStore social = SocialStore.of(ex.state());
        Store st = store(ex.state());
        List<Object> all = new ArrayList<>();
        synchronized (st) {
            for (Room r : st.rooms.values()) {
                if (r.liveStatus == 1 && social.follows(u.id, r.anchorId)) {
                    Anchor a = st.anchor(r.anchorId);
                    all.add(Json.obj("videoId", r.id, "userId", r.anchorId, "userName", r.anchorName,
                            "companyName", "", "liveContent", a.topic, "livePic", a.image));
                }
            }
        }
        return Reply.ok(Json.obj("list", ForumStore.page(all, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))));
    }

    private static Reply startShow(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        Room r;
        synchronized (st) {
            for (Room old : st.rooms.values()) {
                if (old.anchorId == u.id && old.liveStatus == 1) {
                    old.liveStatus = 0;
                    old.updatedAt = System.currentTimeMillis();
                }
            }
            r = new Room(st.nextRoom++, u.id, u.name, System.currentTimeMillis(), 1,
                    ex.param("videoSource", "1"), ex.param("sourceDevice", "android"));
            st.rooms.put(r.id, r);
        }
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        return Reply.ok(Json.obj("videoId", r.id, "pushUrl", base + "live/push/" + r.id));
    }

    private static Reply endShow(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        synchronized (st) {
            Room r = st.rooms.get(ex.intParam("videoId", 0));
            for (Room o : st.rooms.values()) {
                if (!ex.params().containsKey("videoId") && o.anchorId == u.id && o.liveStatus == 1) {
                    r = o;
                }
            }
            if (r == null) {
                return Reply.fail(Reply.NOT_FOUND, "直播不存在");
            }
            if (r.anchorId != u.id) {
                return Reply.fail(Reply.FORBIDDEN, "只有主播可以结束直播");
            }
            r.liveStatus = 0;
            r.updatedAt = System.currentTimeMillis();
            return Reply.ok("直播已结束", Json.obj("videoId", r.id));
        }
    }

    private static Reply notice(Exchange ex) {
        int anchorId = ex.intParam("anchorId", 0);
        Store st = store(ex.state());
        synchronized (st) {
            Anchor a = st.anchors.get(anchorId);
            String[] n = a == null ? null : a.notice;
            if (n == null) {
                return Reply.ok(Json.obj("anchorId", anchorId, "status", 0, "content", "", "startTime", ""));
            }
            return Reply.ok(Json.obj("anchorId", anchorId, "status", 1, "startTime", n[0], "content", n[1],
                    "noticeImageUrl", n[2], "newImageUrl", n[2], "noticeVideoId", n[3], "videoUrl", "", "videoPicUrl", ""));
        }
    }

    private static Reply setNotice(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        if ("0".equals(ex.param("status", ""))) {
            synchronized (st) {
                st.anchor(u.id).notice = null;
            }
            return Reply.ok("预告已删除", Json.obj());
        }
        String start = ex.param("startTime", "");
        String content = ex.param("content", "");
        if (start.isEmpty() || content.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "请填写开播时间和介绍");
        }
        synchronized (st) {
            st.anchor(u.id).notice = new String[]{start, content, ex.param("noticeImageUrl", ""), ex.param("noticeVideoId", "")};
        }
        return Reply.ok("预告已发布", Json.obj("anchorId", u.id, "status", 1));
    }

    private static Reply managers(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        List<Integer> ids;
        synchronized (st) {
            ids = new ArrayList<>(st.anchor(u.id).managers);
        }
        List<Object> list = new ArrayList<>();
        for (UserStore.User m : ex.state().users().byIds(ids)) {
            list.add(Json.obj("ruleId", m.id, "anchorId", u.id, "userId", m.id, "userName", m.name, "rules", "1"));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply manager(Exchange ex, boolean add) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        UserStore.User target = ex.state().users().byId(ex.intParam("toUserId", 0));
        if (target == null || target.id == u.id) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        Store st = store(ex.state());
        synchronized (st) {
            List<Integer> m = st.anchor(u.id).managers;
            if (add) {
                if (m.contains(target.id)) {
                    return Reply.fail(Reply.BAD_PARAMETER, "已经是房管");
                }
                if (m.size() >= 5) {
                    return Reply.fail(Reply.FORBIDDEN, "房管最多5人");
                }
                m.add(target.id);
            } else if (!m.remove(Integer.valueOf(target.id))) {
                return Reply.fail(Reply.NOT_FOUND, "该用户不是房管");
            }
        }
        return Reply.ok(add ? "已设为房管" : "已取消房管", Json.obj("toUserId", target.id));
    }

    private static Reply topic(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String t = ex.param("topicName", "");
        if (t.length() > 30) {
            return Reply.fail(Reply.BAD_PARAMETER, "话题不能超过30个字");
        }
        Store st = store(ex.state());
        synchronized (st) {
            st.anchor(u.id).topic = t;
        }
        return Reply.ok("修改成功", Json.obj("topicName", t));
    }

    private static Reply image(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        if (ex.intParam("anchorId", u.id) != u.id) {
            return Reply.fail(Reply.FORBIDDEN, "只能修改自己的封面");
        }
        Store st = store(ex.state());
        synchronized (st) {
            st.anchor(u.id).image = ex.param("coverImageURL", ex.param("imageUrl", ex.param("anchorImage", "")));
        }
        return Reply.ok("修改成功", Json.obj());
    }

    private static Reply authTypes(Exchange ex) {
        List<Object> list = new ArrayList<>();
        list.add(Json.obj("id", 1, "typeName", "个人主播", "typeValue", "personal", "mark", "以个人身份直播", "groupId", 1, "platType", 1));
        list.add(Json.obj("id", 2, "typeName", "机构主播", "typeValue", "organization", "mark", "以机构名义直播", "groupId", 1, "platType", 1));
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply saveAuth(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        if ("4".equals(ex.param("tyNOType", ""))) {
            return PublicAccountEndpoints.open(ex.state(), u);
        }
        if (ex.param("idCardFrontImg", "").isEmpty() || ex.param("idCardBackImg", "").isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "请上传身份证照片");
        }
        Store st = store(ex.state());
        synchronized (st) {
            st.anchor(u.id).auth = new LinkedHashMap<>(ex.params());
        }
        return Reply.ok("已提交，等待审核", Json.obj("status", 0));
    }

    /** A user's card in a room (LiveConnector.getUserProfile → LiveProfileBo); isControl: a manager of the room. */
    private static Reply userLiveInfo(Exchange ex) {
        UserStore.User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        SocialStore social = SocialStore.of(ex.state());
        Map<String, Object> info = new LinkedHashMap<>(ProfileEndpoints.userInfo(ex.state(), u));
        info.put("followCount", social.followingOf(u.id).size());
        info.put("fansCount", social.fansOf(u.id).size());
        boolean manager;
        Store st = store(ex.state());
        synchronized (st) {
            manager = st.anchor(ex.intParam("roomId", 0)).managers.contains(u.id);
        }
        return Reply.ok(Json.obj("userId", u.id, "userName", u.name, "receiveShang", 0, "sendShang", 0,
                "isControl", manager, "isSilence", 0, "userInfo", info));
    }

    private static Reply followUser(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        UserStore.User target = ex.state().users().byId(ex.intParam("userId", 0));
        if (target == null || target.id == u.id) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        SocialStore.of(ex.state()).follow(u.id, target.id);
        return Reply.ok("关注成功", Json.obj());
    }
}
