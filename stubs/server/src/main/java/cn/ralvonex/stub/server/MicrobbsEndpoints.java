/*
 * Stand-in for the app's server (see README): not the real service. The microBBS circles (the
 * forum's groups, "部落"): listing them by tag, their information and members, joining, applying,
 * quitting and creating one.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A circle is a group of the forum (ForumStore.addGroup); its tag is the group's category
 * (forumStand/getAppNavCategory lists the same), its members are the users who follow it
 * (ForumStore.follow), its chief is its first manager. What the forum keeps no field for
 * (permission, position, picture, edits of name and description, applications) is kept here.
 * Permission 1 = open (anyone joins), 2 = half open (anyone joins; only members post), 3 = secret
 * (only members read it; one joins by application, which a manager handles, or by invitation).
 * A member's userState: -1 not a member, 0 member, 1 chief, 2 moderator.
 * <ul>
 * <li>{@code proxy/group/WLItem} (MicrobbsConnector.getMicrobbsRanklist → MicrobbsBo): data.list of
 * the circles, most members first.</li>
 * <li>{@code proxy/group/wlPic?pageSize} (getRecMicrobbsPics → MicrobbsRecPic): data.list [{categoryId (the
 * circle's id), pic, title}] of the open circles, most members first.</li>
 * <li>{@code proxy/group/getCategoryList[?type=1]} (→ MicrobbsTag): data.list [{categoryId,
 * categoryName}].</li>
 * <li>{@code proxy/group/getGroupItemBycategoryId?categoryId&pageNo&pageSize}: data.list of the
 * tag's circles. {@code proxy/qing/searchWeilun?key&pageNo&pageSize}, {@code proxy/qing/searchNearWeilun}:
 * circles whose name or description holds the key (near: all, nearest unknown).</li>
 * <li>{@code proxy/group/getGroupInfo?itemId[&position]} (→ MicrobbsBo): data the circle: itemId,
 * itemName, desc, member, articleCount, replyCount, createTime, permission, position,
 * iconImageUrl, categoryId, categoryName, firstModeratorsName, banzhuList[{userId, userName}],
 * userState (the viewer's), type; a circle joined by a reward also groupItemPayVO {propNum, isPayJoin,
 * propId, itemId, joinType, leastMonth} and dashang {getName, merNum} (its chief).</li>
 * <li>{@code proxy/group/getUserState?itemId} (→ UserIsMircobbsMember): data {userState}.</li>
 * <li>{@code proxy/group/getUserList?itemId&pageNo&pageSize} (→ MicrobbsUserList): data.list of
 * members [{userId, userName, userState, …}].</li>
 * <li>{@code proxy/group/insertUser?itemId} (joinMicrobbs) and {@code proxy/qing/addWeilun?blockId}
 * (also the forum tab's follow): join (or follow a board); a secret circle answers code 3
 * "需要申请". {@code proxy/qing/quitWeilun?blockId}: leave (the chief can't).</li>
 * <li>{@code proxy/group/insertApply?itemId&content}: an application to a circle;
 * {@code proxy/group/handleApply?id&itemId&applyUserId&state} (the chief; state 1 accepts).</li>
 * <li>{@code proxy/qing/getUserBlock?pageNo&pageSize[&blockState][&userId]} (getMicrobbsofUser;
 * MarkConnector.getCollectModuleList): data.list of what the user (default: the logged-in one)
 * follows: blockState 1 circles only, 0 boards only, absent both.</li>
 * <li>{@code proxy/group/isUserCanCreateItem} (→ UsercanCreateMircobbsBo {isAllow}),
 * {@code proxy/group/getUserGroupCount} (→ UserMircobbsCountBo {publicCount, secretCount,
 * maxPublicCount, maxSecretCount}): a user may run up to 3 public and 1 secret circle.</li>
 * <li>{@code proxy/group/isExistByItemName?itemName}: code 1, data {isExist 0|1}.</li>
 * <li>{@code proxy/group/insertGroupItem?itemName&permission[&categoryId&pic&position&desc&latitude&longitude]}
 * (createMicrobbs): makes the circle with the user as chief and member; data {item: its id}.</li>
 * <li>{@code proxy/group/updateGroupItem?itemId&itemName&pic&desc&position&categoryId…} (the
 * chief): changes the circle's name, picture, description and position.</li>
 * <li>{@code proxy/group/getCommonItem?otherUserId}: data.list of circles both users are in.</li>
 * <li>{@code proxy/group/getUserAllGroupItem[?userId]} (SecretMicrobbsConnector → UserAllMicrobbsList):
 * data {manageItem{total, list}, joinItem{total, list}} (another user's secret circles left out).</li>
 * <li>{@code proxy/group/getAllNickName?itemId} (→ UserNickName), {@code proxy/group/getCardBatch?itemId&userIds}
 * (→ SecretMicrobbsUserCard), {@code proxy/group/updateCard?itemId&userId&userTrueName&sex&mobile&phone&email&qq&address&remark}:
 * the members' cards (members only; one's own card only).</li>
 * <li>{@code proxy/group/inviteUser?itemId&userIds&content}, {@code proxy/qing/insertInvite?blockId&type&userIds&content}:
 * a member invites users; {@code proxy/group/selectMyInvite?pageSize&pageNo} (→ MicrobbsInvite):
 * the invitations to the user (type 0) and the applications to the circles they manage (type 1):
 * data {total, list [{id, categoryId, categoryName, content, otherUserId, otherUserName, state,
 * type, updateTime}]}; {@code proxy/group/handleInvite?id&itemId&state&inviteUserId} (state 1
 * joins, also a secret circle).</li>
 * <li>{@code proxy/group/quitGroupItem?itemId}: leave; {@code proxy/group/removeUser?itemId&userId}
 * (a manager removes an ordinary member); {@code proxy/group/updateUnReadPosition?itemId}: ok.</li>
 * </ul>
 */
final class MicrobbsEndpoints implements Routes.Feature {

    static final int MAX_PUBLIC = 3;
    static final int MAX_SECRET = 1;

    static final class Extra {
        int permission = 1;
        String position = "";
        String pic = "";
        String name;
        String desc;
        String categoryId;
        int creatorId;
        /** A paid join (a secret circle one joins by a reward to its chief, a month at a time): the prop paid, or null. */
        String payPropId;
    }

    static final class Apply {
        final int id;
        final String itemId;
        final int userId;
        final String content;
        final long time = System.currentTimeMillis();
        int state;

        Apply(int id, String itemId, int userId, String content) {
            this.id = id;
            this.itemId = itemId;
            this.userId = userId;
            this.content = content;
        }
    }

    static final class Invite {
        final int id;
        final String itemId;
        final int fromId;
        final int toId;
        final String content;
        final long time = System.currentTimeMillis();
        int state;

        Invite(int id, String itemId, int fromId, int toId, String content) {
            this.id = id;
            this.itemId = itemId;
            this.fromId = fromId;
            this.toId = toId;
            this.content = content;
        }
    }

    static final class Store {
        final Map<String, Extra> extras = new HashMap<>();
        final List<Apply> applies = new ArrayList<>();
        final List<Invite> invites = new ArrayList<>();
        /** "itemId:userId" → the member's card fields. */
        final Map<String, Map<String, String>> cards = new HashMap<>();
        int nextApply = 1;
        int nextInvite = 1;
        int nextGroup = 3101;

        synchronized Extra extra(String id) {
            return extras.computeIfAbsent(id, k -> new Extra());
        }
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, MicrobbsEndpoints::seed);
    }

    /** The seeded circles: a circle joined by applying, one secret circle joined by a reward, positions and a picture-less look. */
    private static Store seed(State s) {
        Store st = new Store();
        st.extra("3001").position = "上海";
        st.extra("3002").permission = 3;
        st.extra("3002").position = "北京";
        st.extra("3003").position = "杭州";
        st.extra("3004").permission = 3;
        st.extra("3004").payPropId = "1";
        return st;
    }

    @Override
    public void register(Routes routes) {
        routes.add("proxy/group/WLItem", ex -> list(ex, circles(ex.state(), null), 1, 50));
        routes.add("proxy/group/getCategoryList", MicrobbsEndpoints::tags);
        routes.add("proxy/group/wlPic", MicrobbsEndpoints::recPics);
        routes.add("proxy/group/getGroupItemBycategoryId", ex -> list(ex,
                circles(ex.state(), ex.param("categoryId", "")), ex.intParam("pageNo", 1), ex.intParam("pageSize", 20)));
        routes.add("proxy/qing/searchWeilun", MicrobbsEndpoints::search);
        routes.add("proxy/qing/searchNearWeilun", MicrobbsEndpoints::search);
        routes.add("proxy/group/getGroupInfo", MicrobbsEndpoints::info);
        routes.add("proxy/group/getUserState", MicrobbsEndpoints::userState);
        routes.add("proxy/group/getUserList", MicrobbsEndpoints::members);
        routes.add("proxy/group/insertUser", ex -> join(ex, ex.param("itemId", null)));
        routes.add("proxy/qing/addWeilun", ex -> join(ex, ex.param("blockId", ex.param("itemId", null))));
        routes.add("proxy/qing/quitWeilun", MicrobbsEndpoints::quit);
        routes.add("proxy/group/insertApply", MicrobbsEndpoints::apply);
        routes.add("proxy/group/handleApply", MicrobbsEndpoints::handleApply);
        routes.add("proxy/qing/getUserBlock", MicrobbsEndpoints::userBlocks);
        routes.add("proxy/group/isUserCanCreateItem", MicrobbsEndpoints::canCreate);
        routes.add("proxy/group/getUserGroupCount", MicrobbsEndpoints::count);
        routes.add("proxy/group/isExistByItemName", MicrobbsEndpoints::nameExists);
        routes.add("proxy/group/insertGroupItem", MicrobbsEndpoints::create);
        routes.add("proxy/group/updateGroupItem", MicrobbsEndpoints::update);
        routes.add("proxy/group/getCommonItem", MicrobbsEndpoints::common);
        routes.add("proxy/group/getUserAllGroupItem", MicrobbsEndpoints::allOfUser);
        routes.add("proxy/group/updateUnReadPosition", ex -> ex.user() == null
                ? Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED) : Reply.ok(Json.obj()));
        routes.add("proxy/group/getAllNickName", MicrobbsEndpoints::nickNames);
        routes.add("proxy/group/getCardBatch", MicrobbsEndpoints::cards);
        routes.add("proxy/group/updateCard", MicrobbsEndpoints::updateCard);
        routes.add("proxy/group/inviteUser", ex -> invite(ex, ex.param("itemId", null)));
        routes.add("proxy/qing/insertInvite", ex -> invite(ex, ex.param("blockId", null)));
        routes.add("proxy/group/selectMyInvite", MicrobbsEndpoints::myInvites);
        routes.add("proxy/group/handleInvite", MicrobbsEndpoints::handleInvite);
        routes.add("proxy/group/quitGroupItem", MicrobbsEndpoints::quit);
        routes.add("proxy/group/removeUser", MicrobbsEndpoints::removeMember);
    }

    /** The members: managers first, then followers. */
    private static List<UserStore.User> memberList(State s, Board b) {
        UserStore users = s.users();
        List<UserStore.User> all = new ArrayList<>(users.byIds(b.managers));
        for (UserStore.User u : users.all()) {
            if (!all.contains(u) && s.forum().follows(u.id, b.id)) {
                all.add(u);
            }
        }
        return all;
    }

    private static Reply allOfUser(Exchange ex) {
        UserStore.User viewer = ex.user();
        int userId = ex.intParam("userId", viewer == null ? 0 : viewer.id);
        UserStore.User u = ex.state().users().byId(userId);
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        List<Object> manage = new ArrayList<>();
        List<Object> join = new ArrayList<>();
        for (Board b : circles(ex.state(), null)) {
            int st = userState(ex.state(), b, u);
            // Another user's secret circles are not shown.
            if (st < 0 || (viewer == null || viewer.id != userId) && permissionOf(ex.state(), b) == 3) {
                continue;
            }
            (st == 1 || st == 2 ? manage : join).add(item(ex.state(), b, viewer));
        }
        return Reply.ok(Json.obj("manageItem", Json.obj("total", manage.size(), "list", manage),
                "joinItem", Json.obj("total", join.size(), "list", join)));
    }

    private static int permissionOf(State s, Board b) {
        Store st = store(s);
        synchronized (st) {
            return st.extra(b.id).permission;
        }
    }

    /** The circle, when the logged-in user is a member of it; else null. */
    private static Board memberCircle(Exchange ex, String id) {
        Board b = circle(ex, id);
        UserStore.User u = ex.user();
        return b != null && u != null && userState(ex.state(), b, u) >= 0 ? b : null;
    }

    private static Map<String, String> card(Store st, Board b, UserStore.User u) {
        Map<String, String> c = st.cards.get(b.id + ":" + u.id);
        return c == null ? new HashMap<>() : c;
    }

    private static Reply nickNames(Exchange ex) {
        Board b = memberCircle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.FORBIDDEN, "只有部落成员可以查看");
        }
        Store st = store(ex.state());
        List<Object> list = new ArrayList<>();
        for (UserStore.User m : memberList(ex.state(), b)) {
            synchronized (st) {
                list.add(Json.obj("userId", m.id, "userName", m.name,
                        "userTrueName", card(st, b, m).getOrDefault("userTrueName", "")));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static final String[] CARD_FIELDS = {"userTrueName", "sex", "mobile", "phone", "email", "qq", "address", "remark"};

    private static Reply cards(Exchange ex) {
        Board b = memberCircle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.FORBIDDEN, "只有部落成员可以查看");
        }
        Store st = store(ex.state());
        List<Object> list = new ArrayList<>();
        for (String id : ex.param("userIds", "").split(",")) {
            UserStore.User m;
            try {
                m = ex.state().users().byId(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (m == null || userState(ex.state(), b, m) < 0) {
                continue;
            }
            Map<String, Object> item = Json.obj("userId", m.id, "userName", m.name, "categoryId", b.id);
            synchronized (st) {
                Map<String, String> c = card(st, b, m);
                for (String f : CARD_FIELDS) {
                    item.put(f, c.getOrDefault(f, ""));
                }
            }
            list.add(item);
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply updateCard(Exchange ex) {
        Board b = memberCircle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.FORBIDDEN, "只有部落成员可以修改名片");
        }
        UserStore.User u = ex.user();
        if (ex.intParam("userId", u.id) != u.id) {
            return Reply.fail(Reply.FORBIDDEN, "只能修改自己的名片");
        }
        Store st = store(ex.state());
        synchronized (st) {
            Map<String, String> c = new HashMap<>();
            for (String f : CARD_FIELDS) {
                String v = ex.param(f, "");
                c.put(f, "null".equals(v) ? "" : v);
            }
            st.cards.put(b.id + ":" + u.id, c);
        }
        return Reply.ok("名片已保存", Json.obj());
    }

    private static Reply invite(Exchange ex, String itemId) {
        Board b = memberCircle(ex, itemId);
        if (b == null) {
            return Reply.fail(Reply.FORBIDDEN, "只有部落成员可以邀请");
        }
        UserStore.User u = ex.user();
        Store st = store(ex.state());
        int n = 0;
        for (String id : ex.param("userIds", "").split(",")) {
            UserStore.User to;
            try {
                to = ex.state().users().byId(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (to == null || userState(ex.state(), b, to) >= 0) {
                continue;
            }
            synchronized (st) {
                st.invites.add(new Invite(st.nextInvite++, b.id, u.id, to.id, ex.param("content", "")));
            }
            n++;
        }
        if (n == 0) {
            return Reply.fail(Reply.BAD_PARAMETER, "没有可以邀请的用户");
        }
        return Reply.ok("邀请已发送", Json.obj("count", n));
    }

    private static Reply myInvites(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        // The invitations to the user (type 0) and the applications to the circles they manage (type 1), newest first.
        List<Object[]> timed = new ArrayList<>();
        synchronized (st) {
            for (Invite v : st.invites) {
                if (v.toId == u.id) {
                    timed.add(new Object[]{v.time, request(ex, v.id, v.itemId, v.content, v.fromId, v.state, 0, v.time)});
                }
            }
            for (Apply a : st.applies) {
                Board b = ex.state().forum().board(a.itemId);
                int role = b == null ? -1 : userState(ex.state(), b, u);
                if (role == 1 || role == 2) {
                    timed.add(new Object[]{a.time, request(ex, a.id, a.itemId, a.content, a.userId, a.state, 1, a.time)});
                }
            }
        }
        timed.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        List<Object> all = new ArrayList<>();
        for (Object[] t : timed) {
            all.add(t[1]);
        }
        int pageSize = ex.intParam("pageSize", 20);
        return Reply.ok(Json.obj("total", all.size(), "list", ForumStore.page(all, ex.intParam("pageNo", 1), pageSize)));
    }

    /** The user's circle requests not yet handled: invitations to them and applications to the circles they manage. */
    static int pendingRequests(State s, UserStore.User u) {
        Store st = store(s);
        int n = 0;
        long seen = NoticeEndpoints.cleared(s, u.id, NoticeEndpoints.CIRCLE_REQUESTS);
        synchronized (st) {
            for (Invite v : st.invites) {
                n += v.toId == u.id && v.state == 0 && v.time > seen ? 1 : 0;
            }
            for (Apply a : st.applies) {
                Board b = s.forum().board(a.itemId);
                int role = b == null || a.state != 0 || a.time <= seen ? -1 : userState(s, b, u);
                n += role == 1 || role == 2 ? 1 : 0;
            }
        }
        return n;
    }

    /** One row of selectMyInvite (MicrobbsInvite); called holding the store. */
    private static Map<String, Object> request(Exchange ex, int id, String itemId, String content, int otherId,
            int state, int type, long time) {
        Board b = ex.state().forum().board(itemId);
        UserStore.User other = ex.state().users().byId(otherId);
        Extra e = store(ex.state()).extra(itemId);
        return Json.obj("id", id, "categoryId", itemId, "categoryName", e.name != null ? e.name : b == null ? "" : b.name,
                "content", content, "otherUserId", otherId, "otherUserName", other == null ? "" : other.name,
                "state", state, "type", type, "updateTime", time);
    }

    private static Reply handleInvite(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        Invite v = null;
        synchronized (st) {
            for (Invite x : st.invites) {
                if (x.id == ex.intParam("id", 0) && x.toId == u.id) {
                    v = x;
                }
            }
            if (v == null || v.state != 0) {
                return Reply.fail(Reply.NOT_FOUND, "邀请不存在或已处理");
            }
            answer(ex.state(), v, ex.intParam("state", 0));
        }
        return Reply.ok(v.state == 1 ? "已加入部落" : "已拒绝", Json.obj("id", v.id, "state", v.state));
    }

    /** The invited user answers: state 1 joins the circle, any other ignores it. Called holding the store. */
    static void answer(State s, Invite v, int state) {
        v.state = state == 1 ? 1 : 2;
        if (v.state == 1) {
            s.forum().follow(v.toId, v.itemId);
        }
    }

    private static Reply removeMember(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Board b = circle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        int mine = userState(ex.state(), b, u);
        UserStore.User target = ex.state().users().byId(ex.intParam("userId", 0));
        if (target == null || userState(ex.state(), b, target) != 0) {
            return Reply.fail(Reply.NOT_FOUND, "该用户不是普通成员");
        }
        if (mine != 1 && mine != 2) {
            return Reply.fail(Reply.FORBIDDEN, "只有管理员可以移除成员");
        }
        ex.state().forum().unfollow(target.id, b.id);
        return Reply.ok("已移除", Json.obj("userId", target.id));
    }

    /** The circles (of one tag when tag isn't null/empty), most members first. */
    private static List<Board> circles(State s, String tag) {
        ForumStore f = s.forum();
        Store st = store(s);
        List<Board> list = f.boards(b -> b.group && (tag == null || tag.isEmpty()
                || tag.equals(categoryOf(st, b))));
        list.sort(Comparator.comparingInt((Board b) -> -f.followerCount(b.id)).thenComparing(b -> b.id));
        return list;
    }

    private static String categoryOf(Store st, Board b) {
        synchronized (st) {
            Extra e = st.extras.get(b.id);
            return e != null && e.categoryId != null ? e.categoryId : b.channel;
        }
    }

    /** -1 not a member, 1 chief, 2 moderator, 0 member. */
    static int userState(State s, Board b, UserStore.User u) {
        if (u == null) {
            return -1;
        }
        int at = b.managers.indexOf(u.id);
        if (at == 0) {
            return 1;
        }
        if (at > 0) {
            return 2;
        }
        return s.forum().follows(u.id, b.id) ? 0 : -1;
    }

    /** A circle as MicrobbsBo (BuLuo, ForumModule) reads it. */
    static Map<String, Object> item(State s, Board b, UserStore.User viewer) {
        ForumStore f = s.forum();
        Store st = store(s);
        Map<String, Object> m = f.moduleItem(b, viewer);
        String name;
        String desc;
        int permission;
        String position;
        String pic;
        String payPropId;
        String cat = categoryOf(st, b);
        synchronized (st) {
            Extra e = st.extra(b.id);
            name = e.name != null ? e.name : b.name;
            desc = e.desc != null ? e.desc : b.describe;
            permission = e.permission;
            position = e.position;
            pic = e.pic;
            payPropId = e.payPropId;
        }
        String catName = "";
        for (ForumStore.Category c : f.groupCategories()) {
            if (c.id.equals(cat)) {
                catName = c.name;
            }
        }
        List<Object> banzhu = new ArrayList<>();
        for (UserStore.User u : s.users().byIds(b.managers)) {
            banzhu.add(Json.obj("userId", u.id, "userName", u.name));
        }
        List<UserStore.User> managers = s.users().byIds(b.managers);
        m.put("itemName", name);
        m.put("describe", desc);
        m.put("desc", desc);
        m.put("iconImageUrl", pic);
        int members = f.followerCount(b.id);
        for (Integer id : b.managers) {
            if (!f.follows(id, b.id)) {
                members++;
            }
        }
        m.put("member", members);
        m.put("memberCount", members);
        m.put("permission", permission);
        m.put("position", position);
        m.put("createTime", b.createdAt);
        m.put("categoryId", parseInt(cat));
        m.put("categoryName", catName);
        m.put("sortCode", cat);
        m.put("firstModeratorsName", managers.isEmpty() ? "" : managers.get(0).name);
        m.put("banzhuList", banzhu);
        if (payPropId != null && !managers.isEmpty()) {
            // One prop a month, paid to the chief (DashangBo: getName, merNum = the chief's id).
            m.put("groupItemPayVO", Json.obj("propNum", "1", "isPayJoin", "1", "propId", payPropId, "itemId", b.id,
                    "joinType", 2, "leastMonth", 1));
            m.put("dashang", Json.obj("getName", managers.get(0).name, "merNum", String.valueOf(managers.get(0).id)));
        }
        m.put("userState", userState(s, b, viewer));
        m.put("unReadCount", 0);
        m.put("updateCountSwitch", 0);
        m.remove("type");
        return m;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Reply list(Exchange ex, List<Board> boards, int pageNo, int pageSize) {
        UserStore.User viewer = ex.user();
        List<Object> list = new ArrayList<>();
        for (Board b : ForumStore.page(boards, pageNo, pageSize)) {
            list.add(item(ex.state(), b, viewer));
        }
        return Reply.ok(Json.obj("list", list, "total", boards.size()));
    }

    /** The circles tab's recommended pictures: the open circles with most members, as {categoryId (the circle), pic, title}. */
    private static Reply recPics(Exchange ex) {
        List<Object> list = new ArrayList<>();
        for (Board b : circles(ex.state(), null)) {
            Map<String, Object> m = item(ex.state(), b, ex.user());
            if (!Integer.valueOf(3).equals(m.get("permission")) && list.size() < parseInt(ex.param("pageSize", "5"))) {
                list.add(Json.obj("categoryId", String.valueOf(b.id), "pic", m.get("iconImageUrl"), "title", m.get("itemName")));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply tags(Exchange ex) {
        List<Object> list = new ArrayList<>();
        for (ForumStore.Category c : ex.state().forum().groupCategories()) {
            list.add(Json.obj("categoryId", parseInt(c.id), "categoryName", c.name));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply search(Exchange ex) {
        String key = ex.param("key", "").toLowerCase();
        Store st = store(ex.state());
        List<Board> found = new ArrayList<>();
        for (Board b : circles(ex.state(), null)) {
            String name;
            String desc;
            synchronized (st) {
                Extra e = st.extra(b.id);
                name = e.name != null ? e.name : b.name;
                desc = e.desc != null ? e.desc : b.describe;
            }
            if (key.isEmpty() || name.toLowerCase().contains(key) || desc.toLowerCase().contains(key)) {
                found.add(b);
            }
        }
        return list(ex, found, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20));
    }

    private static Board circle(Exchange ex, String id) {
        Board b = ex.state().forum().board(id);
        return b != null && b.group ? b : null;
    }

    private static Reply info(Exchange ex) {
        Board b = circle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        return Reply.ok(item(ex.state(), b, ex.user()));
    }

    private static Reply userState(Exchange ex) {
        Board b = circle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        return Reply.ok(Json.obj("userState", userState(ex.state(), b, ex.user())));
    }

    private static Reply members(Exchange ex) {
        Board b = circle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        UserStore users = ex.state().users();
        List<UserStore.User> all = new ArrayList<>(users.byIds(b.managers));
        for (UserStore.User u : users.all()) {
            if (!all.contains(u) && ex.state().forum().follows(u.id, b.id)) {
                all.add(u);
            }
        }
        List<Object> list = new ArrayList<>();
        for (UserStore.User u : ForumStore.page(all, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(Json.obj("userId", u.id, "userName", u.name, "userTrueName", "", "sex", "",
                    "userState", userState(ex.state(), b, u), "categoryId", b.id));
        }
        return Reply.ok(Json.obj("list", list, "total", all.size()));
    }

    private static Reply join(Exchange ex, String id) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        ForumStore f = ex.state().forum();
        Board b = f.board(id);
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        if (b.group) {
            int permission;
            Store st = store(ex.state());
            synchronized (st) {
                permission = st.extra(b.id).permission;
            }
            if (permission == 3 && userState(ex.state(), b, u) < 0) {
                return Reply.fail(3, "需要申请，请提交申请");
            }
        }
        f.follow(u.id, b.id);
        return Reply.ok(b.group ? "加入成功" : "关注成功", Json.obj("itemId", b.id, "userState",
                b.group ? userState(ex.state(), b, u) : 0));
    }

    private static Reply quit(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        ForumStore f = ex.state().forum();
        Board b = f.board(ex.param("blockId", ex.param("itemId", null)));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        if (b.group && userState(ex.state(), b, u) == 1) {
            return Reply.fail(Reply.FORBIDDEN, "族长不能退出部落");
        }
        f.unfollow(u.id, b.id);
        return Reply.ok(b.group ? "已退出" : "已取消关注", Json.obj("itemId", b.id));
    }

    private static Reply apply(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Board b = circle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        if (userState(ex.state(), b, u) >= 0) {
            return Reply.fail(Reply.BAD_PARAMETER, "你已经是部落成员");
        }
        Store st = store(ex.state());
        Apply a;
        synchronized (st) {
            for (Apply old : st.applies) {
                if (old.itemId.equals(b.id) && old.userId == u.id && old.state == 0) {
                    return Reply.fail(Reply.BAD_PARAMETER, "申请已提交，请等待审核");
                }
            }
            a = new Apply(st.nextApply++, b.id, u.id, ex.param("content", ""));
            st.applies.add(a);
        }
        return Reply.ok("申请已提交", Json.obj("id", a.id));
    }

    private static Reply handleApply(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Board b = circle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        int st0 = userState(ex.state(), b, u);
        if (st0 != 1 && st0 != 2) {
            return Reply.fail(Reply.FORBIDDEN, "只有管理员可以处理申请");
        }
        Store st = store(ex.state());
        Apply a = null;
        synchronized (st) {
            for (Apply x : st.applies) {
                if (x.id == ex.intParam("id", 0) && x.itemId.equals(b.id)) {
                    a = x;
                }
            }
            if (a == null || a.state != 0) {
                return Reply.fail(Reply.NOT_FOUND, "申请不存在或已处理");
            }
            a.state = ex.intParam("state", 0) == 1 ? 1 : 2;
        }
        if (a.state == 1) {
            ex.state().forum().follow(a.userId, b.id);
        }
        return Reply.ok(a.state == 1 ? "已同意" : "已拒绝", Json.obj("id", a.id, "state", a.state));
    }

    private static Reply userBlocks(Exchange ex) {
        UserStore.User viewer = ex.user();
        int userId = ex.intParam("userId", viewer == null ? 0 : viewer.id);
        if (userId <= 0) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String state = ex.param("blockState", "");
        List<Object> list = new ArrayList<>();
        List<Board> followed = ex.state().forum().followedBoards(userId);
        List<Board> kept = new ArrayList<>();
        for (Board b : followed) {
            if (state.isEmpty() || ("1".equals(state) == b.group)) {
                kept.add(b);
            }
        }
        for (Board b : ForumStore.page(kept, ex.intParam("pageNo", 1), ex.intParam("pageSize", 100))) {
            list.add(b.group ? item(ex.state(), b, viewer) : ex.state().forum().moduleItem(b, viewer));
        }
        return Reply.ok(Json.obj("list", list, "total", kept.size()));
    }

    private static int[] counts(State s, int userId) {
        int pub = 0;
        int sec = 0;
        Store st = store(s);
        for (Board b : s.forum().boards(b -> b.group && !b.managers.isEmpty() && b.managers.get(0) == userId)) {
            synchronized (st) {
                if (st.extra(b.id).permission == 3) {
                    sec++;
                } else {
                    pub++;
                }
            }
        }
        return new int[]{pub, sec};
    }

    private static Reply canCreate(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        int[] c = counts(ex.state(), u.id);
        return Reply.ok(Json.obj("isAllow", c[0] < MAX_PUBLIC || c[1] < MAX_SECRET ? 1 : 0));
    }

    private static Reply count(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        int[] c = counts(ex.state(), u.id);
        return Reply.ok(Json.obj("publicCount", c[0], "secretCount", c[1],
                "maxPublicCount", MAX_PUBLIC, "maxSecretCount", MAX_SECRET));
    }

    private static boolean nameTaken(State s, String name) {
        Store st = store(s);
        for (Board b : s.forum().boards(b -> true)) {
            String n;
            synchronized (st) {
                Extra e = st.extras.get(b.id);
                n = e != null && e.name != null ? e.name : b.name;
            }
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static Reply nameExists(Exchange ex) {
        String name = ex.param("itemName", "");
        if (name.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入部落名称");
        }
        return Reply.envelope(200, true, 1, "", Json.obj("isExist", nameTaken(ex.state(), name) ? 1 : 0));
    }

    private static Reply create(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        State s = ex.state();
        String name = ex.param("itemName", "");
        if (name.isEmpty() || name.length() > 20) {
            return Reply.fail(Reply.BAD_PARAMETER, "部落名称须为1到20个字");
        }
        int permission = ex.intParam("permission", 1);
        if (permission < 1 || permission > 3) {
            return Reply.fail(Reply.BAD_PARAMETER, "权限设置不正确");
        }
        int[] c = counts(s, u.id);
        if ((permission == 3 && c[1] >= MAX_SECRET) || (permission != 3 && c[0] >= MAX_PUBLIC)) {
            return Reply.fail(Reply.FORBIDDEN, "你创建的部落已达上限");
        }
        String cat = ex.param("categoryId", "");
        Store st = store(s);
        Board b;
        synchronized (st) {
            if (nameTaken(s, name)) {
                return Reply.fail(Reply.BAD_PARAMETER, "抱歉，该部落名称已经被使用");
            }
            String id;
            do {
                id = String.valueOf(st.nextGroup++);
            } while (s.forum().board(id) != null);
            b = s.forum().addGroup(id, name, cat, ex.param("desc", ""));
            Extra e = st.extra(id);
            e.permission = permission;
            e.position = ex.param("position", "");
            e.pic = ex.param("pic", "");
            e.creatorId = u.id;
        }
        b.managers.add(u.id);
        s.forum().follow(u.id, b.id);
        return Reply.ok("创建成功", Json.obj("item", b.id));
    }

    private static Reply update(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Board b = circle(ex, ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        if (userState(ex.state(), b, u) != 1) {
            return Reply.fail(Reply.FORBIDDEN, "只有族长可以修改部落资料");
        }
        Store st = store(ex.state());
        synchronized (st) {
            Extra e = st.extra(b.id);
            String name = ex.param("itemName", null);
            if (name != null && !name.equals("null")) {
                e.name = name;
            }
            String desc = ex.param("desc", null);
            if (desc != null && !desc.equals("null")) {
                e.desc = desc;
            }
            String pic = ex.param("pic", null);
            if (pic != null && !pic.equals("null")) {
                e.pic = pic;
            }
            String position = ex.param("position", null);
            if (position != null && !position.equals("null")) {
                e.position = position;
            }
            String cat = ex.param("categoryId", null);
            if (cat != null && !cat.equals("0")) {
                e.categoryId = cat;
            }
        }
        return Reply.ok("修改成功", item(ex.state(), b, u));
    }

    private static Reply common(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        int other = ex.intParam("otherUserId", 0);
        List<Board> both = new ArrayList<>();
        for (Board b : ex.state().forum().followedBoards(u.id)) {
            if (b.group && ex.state().forum().follows(other, b.id)) {
                both.add(b);
            }
        }
        return list(ex, both, 1, 100);
    }
}
