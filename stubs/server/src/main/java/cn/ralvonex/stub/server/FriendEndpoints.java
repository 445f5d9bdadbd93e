/*
 * Stand-in for the app's server (see README): not the real service. People and relations:
 * following, fans, friends, friend requests and finding people.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.SocialStore.FriendRequest;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user is the one the request's cookie names; a "userId" that names someone else on a
 * changing call is refused.
 * <ul>
 * <li>{@code q/relation/insert?userId&followingUserId}, {@code q/relation/insertMulti?userId
 * &followingUserIds=a,b}, {@code q/relation/delete?userId&followingUserId} (RelationConnector
 * add/delFollowing, addFollowingMulti; POST with the fields in the query): follow / unfollow.
 * {@code q/relation/followerDelete?userId&followerUserId} (delMyFans): the fan stops following.</li>
 * <li>{@code q/relation/select}, {@code q/relation/followerSelect}, {@code q/relation/friendSelect}
 * ?userId&pageSize&pageNo (getFollows, getFans, getMyFriends → EntityBoList of RalvonexUserBo):
 * data {total, list[{id, name, followCount, fansCount, aboutMe, bFriend, startype, stardesc,
 * starurl}]}.</li>
 * <li>{@code q/relation/getRelation?userId} (getRelationWithSb → UserRelation): data {follow: 0
 * none, 1 the login user follows, 2 both follow each other; friend; special 0}.</li>
 * <li>{@code q/relation/selectAll?userId} (getRelationList → RelationBo): data {friend[ids],
 * follow[ids]} as text. {@code q/relation/selectAllName?userId} (getAllRelationList): data
 * {user[{id, n, p}]} of the users followed, p the name in lower case.</li>
 * <li>{@code proxy/qing/selectAllFriend} (getAllFriend) and {@code proxy/qing/getCommonFriends
 * ?userId1&userId2} (getCommonFriends): data.list[{userId, userName}].</li>
 * <li>{@code q/relation/friendAddFriendRequest?userId&friendUserId&content} (addFriendRequest),
 * which leaves the receiver a system notice (notifyType 71, which opens the request list),
 * {@code q/relation/inviteSelect?userId&pageSize&pageNo} (getFriendRequestList → FriendRequestBo:
 * data {total, list[{id, uid, uName, time, content, status}]}), {@code q/relation/inviteAccept
 * ?userId&fromUserId&id} (both become friends), {@code q/relation/inviteIgnore?userId&id},
 * {@code proxy/qing/deleteFriendInvite?id}, {@code proxy/qing/deleteFriend?friendUserId}.</li>
 * <li>{@code search/findPeople?userName&pageSize&pageNo} (SearchConnector.searchPeople →
 * PeopleList): data {page{count}, people[{id, name, fansNum, intro, city, province, sex (1 male,
 * 2 female, 0 unknown)}]}, the users whose name contains the word.</li>
 * <li>{@code proxy/qing/addBlack?blackUserId}, {@code proxy/qing/deleteBlack?blackUserIds=a,b}
 * (UserConnector.addUserToBlack/removeUserFromBlack): the login user's blacklist; a blacklisted
 * user can't send the login user messages. {@code proxy/qing/isBlack?userId} (isUserInBlack →
 * UserBlackRelation): data {isBlack: 1 when the login user blacklisted userId, style: 1 the login
 * user blacklisted userId, 2 userId blacklisted the login user, 3 both, 0 neither}.</li>
 * <li>{@code locate/setLocate?latitude&longitude&province&city&district&poi} (POST;
 * LocationConnector.postLocation): shares the login user's position; {@code locate/delLocate}
 * (POST; delLocation) withdraws it. {@code locate/getNearPeople?latitude&longitude&…&pageSize
 * &pageNo} (getPeopleNearby → EntityBoList of UserLocationBo): data {total, list[{userId,
 * userName, latitude, longitude, distance (m), intr, regDate, sex, province, birthday, city,
 * district, poi, loginTime, updateTime}]} of the other users who shared a position, nearest
 * first.</li>
 * <li>{@code q/topUser/getTopUserAll?pageNo&pageSize} (TwitterConnector.getPopularUsers →
 * PopularUserList, the follow recommendations): data {total, fond[[id, name, followerCount,
 * describe]]} of the users, most followers first, from the pageNo-th on (its only caller,
 * FriendRecommendActivity, sends a 1-based start index there: 1, 7, 13, ...).</li>
 * </ul>
 */
final class FriendEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("q/relation/insert", FriendEndpoints::follow);
        routes.add("q/relation/insertMulti", FriendEndpoints::followMulti);
        routes.add("q/relation/delete", FriendEndpoints::unfollow);
        routes.add("q/relation/followerDelete", FriendEndpoints::removeFan);
        routes.add("q/relation/select", ex -> userPage(ex, 0));
        routes.add("q/relation/followerSelect", ex -> userPage(ex, 1));
        routes.add("q/relation/friendSelect", ex -> userPage(ex, 2));
        routes.add("q/relation/getRelation", FriendEndpoints::relation);
        routes.add("q/relation/selectAll", FriendEndpoints::relationIds);
        routes.add("q/relation/selectAllName", FriendEndpoints::followingNames);
        routes.add("proxy/qing/selectAllFriend", FriendEndpoints::allFriends);
        routes.add("proxy/qing/getCommonFriends", FriendEndpoints::commonFriends);
        routes.add("q/relation/friendAddFriendRequest", FriendEndpoints::addRequest);
        routes.add("q/relation/inviteSelect", FriendEndpoints::requests);
        routes.add("q/relation/inviteAccept", FriendEndpoints::accept);
        routes.add("q/relation/inviteIgnore", FriendEndpoints::ignore);
        routes.add("proxy/qing/deleteFriendInvite", FriendEndpoints::deleteRequest);
        routes.add("proxy/qing/deleteFriend", FriendEndpoints::deleteFriend);
        routes.add("search/findPeople", FriendEndpoints::findPeople);
        routes.add("proxy/qing/addBlack", FriendEndpoints::addBlack);
        routes.add("proxy/qing/deleteBlack", FriendEndpoints::deleteBlack);
        routes.add("proxy/qing/isBlack", FriendEndpoints::isBlack);
        routes.add("locate/setLocate", FriendEndpoints::setLocation);
        routes.add("locate/delLocate", FriendEndpoints::deleteLocation);
        routes.add("locate/getNearPeople", FriendEndpoints::nearPeople);
        routes.add("q/topUser/getTopUserAll", FriendEndpoints::popularUsers);
    }

    /** The login user, or null when the cookie names none or "userId" names another user. */
    static User me(Exchange ex) {
        User u = ex.user();
        if (u == null) {
            return null;
        }
        String userId = ex.param("userId", null);
        if (userId != null && !userId.equals(String.valueOf(u.id))) {
            return null;
        }
        return u;
    }

    static Reply notLoggedIn() {
        return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
    }

    private static Reply follow(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        User target = ex.state().users().byId(ex.intParam("followingUserId", 0));
        if (target == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        if (target.id == me.id) {
            return Reply.fail(Reply.BAD_PARAMETER, "不能关注自己");
        }
        SocialStore.of(ex.state()).follow(me.id, target.id);
        return Reply.ok("关注成功", Json.obj());
    }

    private static Reply followMulti(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        int n = 0;
        for (int id : SocialStore.ids(ex.param("followingUserIds"))) {
            if (id != me.id && ex.state().users().byId(id) != null && st.follow(me.id, id)) {
                n++;
            }
        }
        return Reply.ok("关注成功", Json.obj("count", n));
    }

    private static Reply unfollow(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        SocialStore.of(ex.state()).unfollow(me.id, ex.intParam("followingUserId", 0));
        return Reply.ok("已取消关注", Json.obj());
    }

    private static Reply removeFan(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        SocialStore.of(ex.state()).unfollow(ex.intParam("followerUserId", 0), me.id);
        return Reply.ok("已移除粉丝", Json.obj());
    }

    /** 0 = whom userId follows, 1 = userId's fans, 2 = userId's friends (the login user's only). */
    private static Reply userPage(Exchange ex, int which) {
        SocialStore st = SocialStore.of(ex.state());
        User viewer = ex.user();
        User u;
        if (which == 2) {
            u = me(ex);
            if (u == null) {
                return notLoggedIn();
            }
        } else {
            u = ex.state().users().byId(ex.intParam("userId", 0));
            if (u == null) {
                return Reply.fail(Reply.NOT_FOUND, "用户不存在");
            }
        }
        List<Integer> ids = which == 0 ? st.followingOf(u.id) : which == 1 ? st.fansOf(u.id) : st.friendsOf(u.id);
        List<User> users = ex.state().users().byIds(ids);
        int pageSize = ex.intParam("pageSize", 20);
        int pageNo = Math.max(1, ex.intParam("pageNo", 1));
        List<Object> list = new ArrayList<>();
        for (User x : ForumStore.page(users, pageNo, pageSize)) {
            list.add(ProfileEndpoints.listUser(ex.state(), x, viewer));
        }
        return Reply.ok(Json.obj("total", users.size(), "list", list));
    }

    private static Reply relation(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        int other = ex.intParam("userId", 0);
        SocialStore st = SocialStore.of(ex.state());
        int follow = st.follows(me.id, other) ? (st.follows(other, me.id) ? 2 : 1) : 0;
        return Reply.ok(Json.obj(
                "follow", follow,
                "friend", st.areFriends(me.id, other) ? 1 : 0,
                "special", 0));
    }

    private static Reply relationIds(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        List<String> friends = new ArrayList<>();
        for (int id : st.friendsOf(me.id)) {
            friends.add(String.valueOf(id));
        }
        List<String> follow = new ArrayList<>();
        for (int id : st.followingOf(me.id)) {
            follow.add(String.valueOf(id));
        }
        return Reply.ok(Json.obj("friend", friends, "follow", follow));
    }

    private static Reply followingNames(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        List<Object> users = new ArrayList<>();
        for (User u : ex.state().users().byIds(SocialStore.of(ex.state()).followingOf(me.id))) {
            users.add(Json.obj("id", u.id, "n", u.name, "p", u.name.toLowerCase()));
        }
        return Reply.ok(Json.obj("user", users));
    }

    private static Reply allFriends(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        return Reply.ok(Json.obj("list", simpleUsers(ex, SocialStore.of(ex.state()).friendsOf(me.id))));
    }

    private static Reply commonFriends(Exchange ex) {
        if (ex.user() == null) {
            return notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        List<Integer> a = st.friendsOf(ex.intParam("userId1", 0));
        a.retainAll(st.friendsOf(ex.intParam("userId2", 0)));
        return Reply.ok(Json.obj("list", simpleUsers(ex, a)));
    }

    private static List<Object> simpleUsers(Exchange ex, List<Integer> ids) {
        List<Object> list = new ArrayList<>();
        for (User u : ex.state().users().byIds(ids)) {
            list.add(Json.obj("userId", u.id, "userName", u.name));
        }
        return list;
    }

    private static Reply addRequest(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        User target = ex.state().users().byId(ex.intParam("friendUserId", 0));
        if (target == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        SocialStore st = SocialStore.of(ex.state());
        if (target.id == me.id) {
            return Reply.fail(Reply.BAD_PARAMETER, "不能加自己为好友");
        }
        if (st.areFriends(me.id, target.id)) {
            return Reply.fail(Reply.BAD_PARAMETER, "你们已经是好友了");
        }
        FriendRequest r = st.addRequest(me, target.id, ex.param("content", ""), System.currentTimeMillis());
        NoticeEndpoints.notice(ex.state(), target.id, me, NoticeEndpoints.FRIEND_REQUEST, " 请求加你为好友：" + r.content);
        return Reply.ok("好友请求已发送", Json.obj("id", r.id));
    }

    private static Reply requests(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        List<FriendRequest> all = SocialStore.of(ex.state()).requestsTo(me.id);
        List<Object> list = new ArrayList<>();
        for (FriendRequest r : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            list.add(Json.obj(
                    "id", r.id,
                    "uid", r.fromId,
                    "uName", r.fromName,
                    "time", ForumStore.time(r.time),
                    "content", r.content,
                    "status", r.status));
        }
        return Reply.ok(Json.obj("total", all.size(), "list", list));
    }

    private static Reply accept(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        FriendRequest r = st.request(ex.intParam("id", 0));
        if (r == null || r.toId != me.id) {
            return Reply.fail(Reply.NOT_FOUND, "好友请求不存在");
        }
        String from = ex.param("fromUserId", null);
        if (from != null && !from.equals(String.valueOf(r.fromId))) {
            return Reply.fail(Reply.BAD_PARAMETER, "好友请求不符");
        }
        r.status = 1;
        st.makeFriends(me.id, r.fromId);
        return Reply.ok("已添加为好友", Json.obj());
    }

    private static Reply ignore(Exchange ex) {
        User me = me(ex);
        if (me == null) {
            return notLoggedIn();
        }
        FriendRequest r = SocialStore.of(ex.state()).request(ex.intParam("id", 0));
        if (r == null || r.toId != me.id) {
            return Reply.fail(Reply.NOT_FOUND, "好友请求不存在");
        }
        r.status = 2;
        return Reply.ok("已忽略", Json.obj());
    }

    private static Reply deleteRequest(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        if (!SocialStore.of(ex.state()).removeRequest(ex.intParam("id", 0), me.id)) {
            return Reply.fail(Reply.NOT_FOUND, "好友请求不存在");
        }
        return Reply.ok("已删除", Json.obj());
    }

    private static Reply deleteFriend(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        if (!SocialStore.of(ex.state()).unfriend(me.id, ex.intParam("friendUserId", 0))) {
            return Reply.fail(Reply.NOT_FOUND, "对方不是你的好友");
        }
        return Reply.ok("已删除好友", Json.obj());
    }

    private static Reply findPeople(Exchange ex) {
        String word = ex.param("userName", "").toLowerCase();
        SocialStore st = SocialStore.of(ex.state());
        List<User> found = new ArrayList<>();
        for (User u : ex.state().users().all()) {
            if (!word.isEmpty() && u.name.toLowerCase().contains(word)) {
                found.add(u);
            }
        }
        List<Object> people = new ArrayList<>();
        for (User u : ForumStore.page(found, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            SocialStore.Profile p = st.profile(u.id);
            people.add(Json.obj(
                    "id", u.id,
                    "name", u.name,
                    "fansNum", st.fansOf(u.id).size(),
                    "intro", p.describe,
                    "city", p.city,
                    "province", p.province,
                    "sex", "男".equals(p.sex) ? 1 : "女".equals(p.sex) ? 2 : 0));
        }
        return Reply.ok(Json.obj("page", Json.obj("count", found.size()), "people", people));
    }

    private static Reply addBlack(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        User other = ex.state().users().byId(ex.intParam("blackUserId", 0));
        if (other == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        if (other.id == me.id) {
            return Reply.fail(Reply.BAD_PARAMETER, "不能把自己加入黑名单");
        }
        SocialStore.of(ex.state()).addBlack(me.id, other.id);
        return Reply.ok("已加入黑名单", Json.obj());
    }

    private static Reply deleteBlack(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        int n = SocialStore.of(ex.state()).removeBlacks(me.id, SocialStore.ids(ex.param("blackUserIds")));
        return Reply.ok("已移出黑名单", Json.obj("count", n));
    }

    private static Reply isBlack(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        int other = ex.intParam("userId", 0);
        SocialStore st = SocialStore.of(ex.state());
        boolean mine = st.blacklisted(me.id, other);
        boolean theirs = st.blacklisted(other, me.id);
        return Reply.ok(Json.obj("isBlack", mine ? 1 : 0, "style", (mine ? 1 : 0) + (theirs ? 2 : 0)));
    }

    private static double coordinate(Exchange ex, String name) {
        try {
            return Double.parseDouble(ex.param(name, "x"));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static Reply setLocation(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        double lat = coordinate(ex, "latitude");
        double lon = coordinate(ex, "longitude");
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return Reply.fail(Reply.BAD_PARAMETER, "位置信息有误");
        }
        SocialStore.of(ex.state()).setLocation(me.id, new SocialStore.Location(lat, lon, ex.param("province", ""),
                ex.param("city", ""), ex.param("district", ""), ex.param("poi", ""), System.currentTimeMillis()));
        return Reply.ok(Json.obj());
    }

    private static Reply deleteLocation(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return notLoggedIn();
        }
        SocialStore.of(ex.state()).setLocation(me.id, null);
        return Reply.ok(Json.obj());
    }

    private static Reply nearPeople(Exchange ex) {
        double lat = coordinate(ex, "latitude");
        double lon = coordinate(ex, "longitude");
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return Reply.fail(Reply.BAD_PARAMETER, "位置信息有误");
        }
        User me = ex.user();
        SocialStore st = SocialStore.of(ex.state());
        List<Object[]> near = new ArrayList<>();
        for (java.util.Map.Entry<Integer, SocialStore.Location> e : st.locations().entrySet()) {
            User u = ex.state().users().byId(e.getKey());
            if (u == null || (me != null && u.id == me.id)) {
                continue;
            }
            near.add(new Object[] {u, e.getValue(), e.getValue().metresTo(lat, lon)});
        }
        near.sort((a, b) -> Integer.compare((Integer) a[2], (Integer) b[2]));
        List<Object> list = new ArrayList<>();
        for (Object[] n : ForumStore.page(near, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            User u = (User) n[0];
            SocialStore.Location l = (SocialStore.Location) n[1];
            SocialStore.Profile p = st.profile(u.id);
            list.add(Json.obj(
                    "userId", u.id,
                    "userName", u.name,
                    "latitude", l.latitude,
                    "longitude", l.longitude,
                    "distance", n[2],
                    "intr", p.describe,
                    "regDate", ForumStore.time(u.createdAt),
                    "sex", p.sex,
                    "province", l.province,
                    "birthday", p.birthday,
                    "city", l.city,
                    "district", l.district,
                    "poi", l.poi,
                    "loginTime", "",
                    "updateTime", ForumStore.time(l.time)));
        }
        return Reply.ok(Json.obj("total", near.size(), "list", list));
    }

    private static Reply popularUsers(Exchange ex) {
        SocialStore st = SocialStore.of(ex.state());
        List<User> all = new ArrayList<>(ex.state().users().all());
        all.sort(java.util.Comparator.comparingInt((User u) -> -st.fansOf(u.id).size()).thenComparingInt(u -> u.id));
        List<Object> fond = new ArrayList<>();
        int from = Math.min(all.size(), Math.max(1, ex.intParam("pageNo", 1)) - 1);
        for (User u : all.subList(from, Math.min(all.size(), from + ex.intParam("pageSize", 20)))) {
            fond.add(java.util.Arrays.asList(u.id, u.name, st.fansOf(u.id).size(), st.profile(u.id).describe));
        }
        return Reply.ok(Json.obj("total", all.size(), "fond", fond));
    }
}
