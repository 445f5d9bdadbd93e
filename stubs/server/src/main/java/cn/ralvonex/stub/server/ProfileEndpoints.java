/*
 * Stand-in for the app's server (see README): not the real service. A user's profile: details,
 * counts, editing them, and the lists of the user's threads and replies.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.ForumStore.ReplyRec;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code userStand/userInfo?userId} (UserConnector.getUserInfo → UserInfoBo): data.userInfo
 * {userId, userName, netAge, intr, regDate, sex, city, province, birthday, loginTime, loginCount,
 * score, level, rankLevel, growGrade, isVas}. score counts 5 a thread and 1 a reply, level is
 * 1 + score / 20; loginTime and loginCount come from the logins since the stand-in started.</li>
 * <li>{@code userStand/userName?userName} (UserConnector.getUserInfo by name → BriefUserInfo):
 * data.userInfo {userId (text), userName, passwordQuestion, registerDate, email}; userId "0" for
 * an unknown name.</li>
 * <li>{@code q/relation/relationCount?userId|userName} and {@code q/relation/relationCountAll}
 * (RelationConnector.getUserInfo/getUserInfoAllCount → RalvonexUserBo.TWITTERUSER_CREATOR):
 * followCount, fansCount, friendCount, isVas, userInfo{…as above}; the "All" form adds
 * articleCount, replyCount and markCount.</li>
 * <li>{@code userStand/updateUserInfo} (POST; UserConnector.updateUserInfo), form sex, birthday,
 * province, city, describe, cstr: changes the logged-in user's details (cstr is not checked).</li>
 * <li>{@code proxy/forumUserPrx/getUserArticleList} and {@code …/getUserReplyList}
 * (ForumConnector.getUserArticle/getUserReply → UserArticleList) ?userId&pageSize
 * [&publicNextId][&techNextId][&cityNextId]&bMore&bReadContent: data {public_next_id,
 * tech_next_id, city_next_id, rows[{id, art_id, item, item_name, title, user_name, compose_time,
 * reply_time, sub_item, reply_counter, click_counter, media[, reply_id, content]}]}, newest first.
 * Each board kind (primary, secondary and groups, city) pages by its own cursor: an absent cursor
 * starts at the top, a positive one lists the items below that id, 0 means that kind is used
 * up. Newest first means the highest id first.</li>
 * <li>{@code forumStand/getUserTotalArticleList?userId&pageSize[&publicNextId][&techNextId]
 * [&cityNextId]} (RalvonexAccountConnector.getUserTotalArticleList → ArticleListBo): the same
 * paging over the user's threads, as data {publicNextId, techNextId, cityNextId (text; "" for a
 * kind not started), list[thread items as in forumStand/list]}.</li>
 * <li>{@code forumStand/myArticleSort} / {@code forumStand/myReplySort} ?userId&type(pub|tech|city)
 * &pageSize[&nextId] (ForumConnector.getMyArticleSort/getMyReplySort → ForumNote): data.list of the
 * threads the user started / replied to in boards of that kind, newest first, below nextId.</li>
 * <li>{@code forumStand/getUserPostList?…&userId&nextId&pageSize} (ForumConnector.getUserPosts →
 * ForumNote): data.list of the user's threads, newest first, below nextId, each marked as a post
 * (type 发表, id the thread's id, picList of its pictures: none). With type=2
 * (MicrobbsConnector.searchMicrobbsReplyList → ArticleListBo, the profile's replies tab): the user's
 * replies, newest first, below nextId (a reply id), each as its thread's item with replyContent
 * and replytime of the reply, and nextId (the last one's id).</li>
 * <li>{@code proxy/grow/getUserGrow} (MessageConnector.getAchievementUpdate → AchievementInfoBo):
 * data.list with the login user's growth: {gradeName, grade (the level, as in userInfo),
 * articleCount, fansCount, liveCount 0, growLevelCount (the score), shangCount 0,
 * nextGrowLevelCount (the score of the next level)}; the app shows it when the level rose.</li>
 * <li>{@code userStand/isOnline?userId} (UserConnector.isUserOnline, read as data.isOnline): "1"
 * when the user has a live login session, else "0".</li>
 * <li>{@code proxy/qing/getBgImg?userId} (RalvonexAccountConnector.getCoverByUser →
 * RalvonexAccountCoverBo): data {bgImg}, "" until chosen; {@code proxy/qing/saveBgImg?bgImg}
 * (saveUserCover): the login user's cover image.</li>
 * <li>{@code info/getUserInfo?userId} (RalvonexAccountConnector.getRalvonexDetailInfo →
 * RalvonexAccountInfoBo, the profile page's header): data {id, userId, userName, followCount,
 * fansCount, rankLevel (the level, as in userInfo), worksNum (the user's threads), status 1,
 * isCheck 1, company_id 0}.</li>
 * <li>{@code focusStand/regCity} (UserConnector.getCity → CityBo, the profile edit screen's
 * location picker): data {proviceList[{provinceCode, provinceName}], cityMap{code: [{cityName}]}},
 * the provinces and cities a user can give as home.</li>
 * <li>{@code proxy/qing/selectComposeCount?userId} (ForumConnector.getUserComposeCount →
 * UserComposeCount): data {userId, compose (the user's threads), reply (the user's replies)}.</li>
 * <li>{@code proxy/group/getUserItemCount?type&userId} (NewMicrobbsConnector.getUserMicrobbsCount →
 * MicrobbsCounts): data {total}, the user's posts in circles (type 1) or replies there (type 4).</li>
 * </ul>
 */
final class ProfileEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("userStand/userInfo", ProfileEndpoints::userInfo);
        routes.add("userStand/userName", ProfileEndpoints::userByName);
        routes.add("q/relation/relationCount", ex -> relationCount(ex, false));
        routes.add("q/relation/relationCountAll", ex -> relationCount(ex, true));
        routes.add("userStand/updateUserInfo", ProfileEndpoints::updateUserInfo);
        routes.add("proxy/forumUserPrx/getUserArticleList", ex -> userRows(ex, false));
        routes.add("proxy/forumUserPrx/getUserReplyList", ex -> userRows(ex, true));
        routes.add("forumStand/myArticleSort", ex -> mySort(ex, false));
        routes.add("forumStand/myReplySort", ex -> mySort(ex, true));
        routes.add("forumStand/getUserPostList", ProfileEndpoints::userPosts);
        routes.add("forumStand/getUserTotalArticleList", ex -> cursorPage(ex, false, true));
        routes.add("userStand/isOnline", ProfileEndpoints::isOnline);
        routes.add("proxy/grow/getUserGrow", ProfileEndpoints::grow);
        routes.add("proxy/qing/getBgImg", ProfileEndpoints::cover);
        routes.add("proxy/qing/saveBgImg", ProfileEndpoints::saveCover);
        routes.add("info/getUserInfo", ProfileEndpoints::accountInfo);
        routes.add("focusStand/regCity", ex -> cities());
        routes.add("proxy/qing/selectComposeCount", ProfileEndpoints::composeCount);
        routes.add("proxy/group/getUserItemCount", ProfileEndpoints::circleCount);
    }

    /** The user named by userId (when positive) or else by userName, or null. */
    static User target(Exchange ex) {
        UserStore us = ex.state().users();
        int id = ex.intParam("userId", 0);
        if (id > 0) {
            return us.byId(id);
        }
        return us.byName(ex.param("userName", null));
    }

    static List<Note> threadsOf(ForumStore f, int userId) {
        return f.notes(n -> n.authorId == userId, Comparator.comparingInt((Note n) -> n.id).reversed());
    }

    static List<ReplyRec> repliesOf(ForumStore f, int userId) {
        List<ReplyRec> list = new ArrayList<>();
        for (Note n : f.notes(n -> true, Comparator.comparingInt(n -> n.id))) {
            for (ReplyRec r : f.replies(n)) {
                if (r.authorId == userId) {
                    list.add(r);
                }
            }
        }
        list.sort(Comparator.comparingInt((ReplyRec r) -> r.id).reversed());
        return list;
    }

    /** The userInfo object that UserInfoBo and RalvonexUserBo read. */
    static Map<String, Object> userInfo(State s, User u) {
        SocialStore.Profile p = SocialStore.of(s).profile(u.id);
        ForumStore f = s.forum();
        int threads = threadsOf(f, u.id).size();
        int replies = repliesOf(f, u.id).size();
        int score = threads * 5 + replies;
        long days = Math.max(0, (System.currentTimeMillis() - u.createdAt) / (24 * 3600_000L));
        long[] logins = s.users().logins(u.id);
        return Json.obj(
                "userId", u.id,
                "userName", u.name,
                "netAge", String.valueOf(days / 365),
                "intr", p.describe,
                "regDate", ForumStore.time(u.createdAt),
                "sex", p.sex,
                "city", p.city,
                "province", p.province,
                "birthday", p.birthday,
                "loginTime", logins[1] == 0 ? "" : ForumStore.time(logins[1]),
                "loginCount", logins[0],
                "score", score,
                "level", 1 + score / 20,
                "rankLevel", 1 + score / 20,
                "growGrade", 1 + score / 20,
                "isVas", 0);
    }

    /** A user as RalvonexUserBo.ENTITY_CREATOR (strict) reads it in fan/follow/friend lists. */
    static Map<String, Object> listUser(State s, User u, User viewer) {
        SocialStore st = SocialStore.of(s);
        return Json.obj(
                "id", u.id,
                "name", u.name,
                "followCount", st.followingOf(u.id).size(),
                "fansCount", st.fansOf(u.id).size(),
                "aboutMe", st.profile(u.id).describe,
                "bFriend", viewer != null && st.areFriends(viewer.id, u.id) ? 1 : 0,
                "startype", 0,
                "stardesc", "",
                "starurl", "");
    }

    private static Reply userInfo(Exchange ex) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        return Reply.ok(Json.obj("userInfo", userInfo(ex.state(), u)));
    }

    private static Reply accountInfo(Exchange ex) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        SocialStore st = SocialStore.of(ex.state());
        Map<String, Object> info = userInfo(ex.state(), u);
        return Reply.ok(Json.obj(
                "id", u.id,
                "userId", u.id,
                "userName", u.name,
                "followCount", st.followingOf(u.id).size(),
                "fansCount", st.fansOf(u.id).size(),
                "rankLevel", info.get("rankLevel"),
                "worksNum", threadsOf(ex.state().forum(), u.id).size(),
                "status", 1,
                "isCheck", 1,
                "company_id", 0));
    }

    private static Reply composeCount(Exchange ex) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        ForumStore f = ex.state().forum();
        return Reply.ok(Json.obj("userId", u.id, "compose", threadsOf(f, u.id).size(),
                "reply", repliesOf(f, u.id).size()));
    }

    private static Reply circleCount(Exchange ex) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        ForumStore f = ex.state().forum();
        int total = 0;
        if (ex.intParam("type", 1) == 4) {
            for (ReplyRec r : repliesOf(f, u.id)) {
                Board b = f.board(f.note(r.noteId).boardId);
                total += b != null && b.group ? 1 : 0;
            }
        } else {
            for (Note n : threadsOf(f, u.id)) {
                Board b = f.board(n.boardId);
                total += b != null && b.group ? 1 : 0;
            }
        }
        return Reply.ok(Json.obj("total", total));
    }

    /** The provinces with their codes and cities, in picker order. */
    private static final Object[][] CITIES = {
            {11, "北京", new String[] {"北京"}},
            {31, "上海", new String[] {"上海"}},
            {33, "浙江", new String[] {"杭州", "宁波", "温州"}},
            {44, "广东", new String[] {"广州", "深圳", "珠海"}},
    };

    private static Reply cities() {
        List<Object> provinces = new ArrayList<>();
        Map<String, Object> cityMap = Json.obj();
        for (Object[] p : CITIES) {
            provinces.add(Json.obj("provinceCode", p[0], "provinceName", p[1]));
            List<Object> cities = new ArrayList<>();
            for (String c : (String[]) p[2]) {
                cities.add(Json.obj("cityName", c));
            }
            cityMap.put(String.valueOf(p[0]), cities);
        }
        return Reply.ok(Json.obj("proviceList", provinces, "cityMap", cityMap));
    }

    private static Reply userByName(Exchange ex) {
        User u = ex.state().users().byName(ex.param("userName", null));
        if (u == null) {
            return Reply.ok(Json.obj("userInfo", Json.obj("userId", "0")));
        }
        return Reply.ok(Json.obj("userInfo", Json.obj(
                "userId", String.valueOf(u.id),
                "userName", u.name,
                "passwordQuestion", "",
                "registerDate", ForumStore.time(u.createdAt),
                "email", "")));
    }

    private static Reply relationCount(Exchange ex, boolean all) {
        User u = target(ex);
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        SocialStore st = SocialStore.of(ex.state());
        Map<String, Object> data = Json.obj(
                "followCount", st.followingOf(u.id).size(),
                "fansCount", st.fansOf(u.id).size(),
                "friendCount", st.friendsOf(u.id).size(),
                "isVas", 0,
                "userInfo", userInfo(ex.state(), u));
        if (all) {
            ForumStore f = ex.state().forum();
            data.put("articleCount", threadsOf(f, u.id).size());
            data.put("replyCount", repliesOf(f, u.id).size());
            data.put("markCount", ReadingStore.of(ex.state()).marks(u.id).size());
        }
        return Reply.ok(data);
    }

    private static Reply updateUserInfo(Exchange ex) {
        User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        SocialStore.Profile p = SocialStore.of(ex.state()).profile(u.id);
        if (ex.param("sex") != null) {
            p.sex = ex.param("sex").trim();
        }
        if (ex.param("birthday") != null) {
            p.birthday = ex.param("birthday").trim();
        }
        if (ex.param("province") != null) {
            p.province = ex.param("province").trim();
        }
        if (ex.param("city") != null) {
            p.city = ex.param("city").trim();
        }
        if (ex.param("describe") != null) {
            p.describe = ex.param("describe").trim();
        }
        return Reply.ok("修改成功", Json.obj("userInfo", userInfo(ex.state(), u)));
    }

    /** "public", "tech" or "city": the cursor kind of a board (groups count with "tech"). */
    static String kind(Board b) {
        if (b == null || b.group || ForumStore.TYPE_TECH.equals(b.type)) {
            return "tech";
        }
        return ForumStore.TYPE_CITY.equals(b.type) ? "city" : "public";
    }

    private static Reply userRows(Exchange ex, boolean replies) {
        return cursorPage(ex, replies, false);
    }

    /**
     * One page of the user's threads (or replies) over the three cursors; total=true answers in
     * the getUserTotalArticleList form (ForumNote items in "list", cursors as text).
     */
    private static Reply cursorPage(Exchange ex, boolean replies, boolean total) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        ForumStore f = ex.state().forum();
        int pageSize = ex.intParam("pageSize", 20);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        String[] kinds = {"public", "tech", "city"};
        Integer[] cursors = new Integer[3];
        for (int i = 0; i < 3; i++) {
            String v = ex.param(kinds[i] + "NextId", null);
            cursors[i] = v == null ? null : ex.intParam(kinds[i] + "NextId", -1);
        }
        // Candidates: [cursor id, kind index, row]; ids grow with posting, so newest first is id order.
        List<Object[]> all = new ArrayList<>();
        if (replies) {
            for (ReplyRec r : repliesOf(f, u.id)) {
                Note n = f.note(r.noteId);
                Board b = f.board(n.boardId);
                Map<String, Object> row = row(f, n, b);
                row.put("reply_id", r.id);
                row.put("reply_time", ForumStore.time(r.time));
                row.put("content", r.content);
                all.add(new Object[] {r.id, kindIndex(kind(b)), row});
            }
        } else {
            for (Note n : threadsOf(f, u.id)) {
                Board b = f.board(n.boardId);
                Map<String, Object> row = total ? f.listItem(n) : row(f, n, b);
                if (!total) {
                    row.put("content", ForumStore.summary(n.content));
                }
                all.add(new Object[] {n.id, kindIndex(kind(b)), row});
            }
        }
        List<Object[]> open = new ArrayList<>();
        for (Object[] c : all) {
            Integer cur = cursors[(Integer) c[1]];
            int id = (Integer) c[0];
            if (cur == null || (cur > 0 && id < cur)) {
                open.add(c);
            }
        }
        open.sort(Comparator.comparingInt((Object[] c) -> (Integer) c[0]).reversed());
        List<Object[]> taken = open.subList(0, Math.min(pageSize, open.size()));
        List<Object> rows = new ArrayList<>();
        int[] last = {0, 0, 0};
        for (Object[] c : taken) {
            rows.add(c[2]);
            last[(Integer) c[1]] = (Integer) c[0];
        }
        Integer[] next = new Integer[3];
        for (int k = 0; k < 3; k++) {
            if (last[k] == 0) {
                next[k] = cursors[k];
                continue;
            }
            boolean more = false;
            for (Object[] c : open) {
                if ((Integer) c[1] == k && (Integer) c[0] < last[k]) {
                    more = true;
                    break;
                }
            }
            next[k] = more ? last[k] : 0;
        }
        if (total) {
            return Reply.ok(Json.obj(
                    "publicNextId", next[0] == null ? "" : String.valueOf(next[0]),
                    "techNextId", next[1] == null ? "" : String.valueOf(next[1]),
                    "cityNextId", next[2] == null ? "" : String.valueOf(next[2]),
                    "list", rows));
        }
        return Reply.ok(Json.obj(
                "public_next_id", next[0] == null ? -1 : next[0],
                "tech_next_id", next[1] == null ? -1 : next[1],
                "city_next_id", next[2] == null ? -1 : next[2],
                "rows", rows));
    }

    private static int kindIndex(String kind) {
        return "public".equals(kind) ? 0 : "tech".equals(kind) ? 1 : 2;
    }

    private static Map<String, Object> row(ForumStore f, Note n, Board b) {
        return Json.obj(
                "id", n.id,
                "art_id", n.id,
                "item", n.boardId,
                "item_name", b == null ? "" : b.name,
                "title", n.title,
                "user_name", n.author,
                "compose_time", ForumStore.time(n.composeTime),
                "reply_time", ForumStore.time(n.replyTime),
                "sub_item", n.subItem,
                "reply_counter", f.replyCount(n),
                "click_counter", n.clickCount,
                "comment_count", 0,
                "media", 0);
    }

    private static Reply mySort(Exchange ex, boolean replies) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        ForumStore f = ex.state().forum();
        String type = ex.param("type", "");
        String kind = type.startsWith("pub") ? "public" : type.startsWith("city") ? "city" : "tech";
        int nextId = ex.intParam("nextId", 0);
        int pageSize = ex.intParam("pageSize", 20);
        List<Note> notes;
        if (replies) {
            notes = new ArrayList<>();
            for (ReplyRec r : repliesOf(f, u.id)) {
                Note n = f.note(r.noteId);
                if (!notes.contains(n)) {
                    notes.add(n);
                }
            }
        } else {
            notes = threadsOf(f, u.id);
        }
        List<Object> list = new ArrayList<>();
        for (Note n : notes) {
            if (list.size() >= (pageSize <= 0 ? 20 : pageSize)) {
                break;
            }
            if (kind.equals(kind(f.board(n.boardId))) && (nextId <= 0 || n.id < nextId)) {
                list.add(f.listItem(n));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply userPosts(Exchange ex) {
        if (ex.intParam("kindId", -1) == 3) {
            return ReadingEndpoints.myQa(ex);
        }
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        ForumStore f = ex.state().forum();
        int nextId = ex.intParam("nextId", 0);
        int pageSize = ex.intParam("pageSize", 20);
        List<Object> list = new ArrayList<>();
        if (ex.intParam("type", 0) == 2) {
            int last = 0;
            for (ReplyRec r : repliesOf(f, u.id)) {
                if (list.size() < (pageSize <= 0 ? 20 : pageSize) && (nextId <= 0 || r.id < nextId)) {
                    Map<String, Object> item = f.listItem(f.note(r.noteId));
                    item.put("replyContent", r.content);
                    item.put("replytime", ForumStore.time(r.time));
                    list.add(item);
                    last = r.id;
                }
            }
            return Reply.ok(Json.obj("list", list, "nextId", list.isEmpty() ? "" : String.valueOf(last)));
        }
        for (Note n : threadsOf(f, u.id)) {
            if (list.size() >= (pageSize <= 0 ? 20 : pageSize)) {
                break;
            }
            if (nextId <= 0 || n.id < nextId) {
                Map<String, Object> item = f.listItem(n);
                item.put("type", "发表");
                item.put("id", n.id);
                item.put("picList", new ArrayList<>());
                list.add(item);
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply isOnline(Exchange ex) {
        User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        return Reply.ok(Json.obj("isOnline", ex.state().users().hasSession(u.id) ? "1" : "0"));
    }

    private static Reply cover(Exchange ex) {
        User viewer = ex.user();
        int userId = ex.intParam("userId", viewer == null ? 0 : viewer.id);
        User u = ex.state().users().byId(userId);
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        return Reply.ok(Json.obj("userId", u.id, "bgImg", SocialStore.of(ex.state()).cover(u.id)));
    }

    private static Reply saveCover(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        String image = ex.param("bgImg", "");
        if (image.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "请选择封面图片");
        }
        SocialStore.of(ex.state()).setCover(me.id, image);
        return Reply.ok("保存成功", Json.obj("bgImg", image));
    }

    private static Reply grow(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        ForumStore f = ex.state().forum();
        int threads = threadsOf(f, me.id).size();
        int score = threads * 5 + repliesOf(f, me.id).size();
        int level = 1 + score / 20;
        List<Object> list = new ArrayList<>();
        list.add(Json.obj(
                "gradeName", "Lv" + level,
                "grade", level,
                "articleCount", threads,
                "fansCount", SocialStore.of(ex.state()).fansOf(me.id).size(),
                "liveCount", 0,
                "growLevelCount", score,
                "shangCount", 0,
                "nextGrowLevelCount", level * 20));
        return Reply.ok(Json.obj("list", list));
    }
}
