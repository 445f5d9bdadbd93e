/*
 * Stand-in for the app's server (see README): not the real service. Public accounts (the app's
 * "Ralvonex 号"): an account run by a user, its columns of forum threads, the list of all
 * accounts with the recommended ones, and the accounts a user subscribes to.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each account's subscribers are kept with it, apart from the follows of the user who runs it
 * (alice subscribes to all the sample accounts, dave to bob's). Sample data: 读书会 (bob) with the column 好书推荐
 * of the books board's threads, 城市漫游 (carol) with 旅行攻略 of the travel board's; the first is
 * recommended, and so are four accounts without columns that bob and carol run too (seeded before
 * theirs).
 * <ul>
 * <li>{@code info/getBusinessInfo?businessId} (→ RalvonexAccountInfoBo, data is an array): [{id,
 * company_id, company_name, company_summary, company_logo, userId, userName, createTyUserId,
 * createTyUserName, fansCount, followCount, subscribeNum, worksNum, status 1, isCheck 1,
 * industryId, industryName}].</li>
 * <li>{@code info/getAddInfo?businessId&addId} with a column's addId (RalvonexAccountColumnActivity
 * → RalvonexAccountColumnListBo): data {title, imgUrl, articleLink, list [{addId, itemId, noteId,
 * linkType 文章页, url, title}]} of the column's threads, each an article whose addId is
 * "column_thread"; with an article's addId (RalvonexAccountArticleActivity → RalvonexAccountArticleBo):
 * data {categoryId, noteId, title, createUser, createUserId} of its thread.</li>
 * <li>{@code info/findColumnsByUserId?userId&pageSize&pageNo} (→ RalvonexAccountColumnListBo): the
 * user's account: data {title, imgUrl, articleLink, list [{addId, itemId, noteId, linkType,
 * url}]} (each column with its first thread, linkType 帖子: a tap opens that thread).</li>
 * <li>{@code info/findAllBusinessWithRecommend?pageNo&pageSize} (→ OfficialRecSubList): data
 * {allBusiness{total, list}, recommend[]} of accounts [{id, sourceId, name, logo, userId,
 * createUserId, type 1, subcribeCount, isSub, lastTitle, lastArticleDate, isNew}].</li>
 * <li>{@code info/getUserSubList?pageNo&pageSize}, {@code proxy/mobile/getRalvoNexHaoList?pageSize&pageNo}
 * (→ OfficialSubscribeBo; logged in): data.list of the accounts the user subscribes to.</li>
 * <li>{@code proxy/mobile/addWireSub?type=8&sourceId} and {@code delWireSub} (BlogEndpoints; the
 * account list's subscribe buttons): the user subscribes to the account or stops.</li>
 * <li>{@code info/existTyNO?userId}: data {exist "true"|"false", businessId}: whether the user runs an account.</li>
 * </ul>
 */
final class PublicAccountEndpoints implements Routes.Feature {

    static final class Column {
        final String id;
        final String title;
        final String boardId;

        Column(String id, String title, String boardId) {
            this.id = id;
            this.title = title;
            this.boardId = boardId;
        }
    }

    static final class Account {
        final int id;
        final int userId;
        final String name;
        final String summary;
        final String industry;
        final boolean recommended;
        final long createdAt = System.currentTimeMillis();
        final List<Column> columns = new ArrayList<>();
        /** The ids of the users who subscribe to it. */
        final Set<Integer> subscribers = new LinkedHashSet<>();

        Account(int id, int userId, String name, String summary, String industry, boolean recommended) {
            this.id = id;
            this.userId = userId;
            this.name = name;
            this.summary = summary;
            this.industry = industry;
            this.recommended = recommended;
        }
    }

    static final class Store {
        final Map<Integer, Account> accounts = new LinkedHashMap<>();
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, PublicAccountEndpoints::seed);
    }

    private static Store seed(State s) {
        Store st = new Store();
        UserStore.User bob = s.users().byName("bob");
        UserStore.User carol = s.users().byName("carol");
        if (bob != null && carol != null) {
            // more recommended accounts: the public accounts page shows four of them, picked from at least five
            for (Account a : new Account[] {new Account(9003, bob.id, "影评小站", "看过的电影聊一聊。", "文化", true),
                    new Account(9004, carol.id, "跑步俱乐部", "一起跑步打卡。", "运动", true),
                    new Account(9005, bob.id, "摄影角", "随手拍的城市一角。", "文化", true),
                    new Account(9006, carol.id, "美食地图", "吃遍街头小店。", "生活", true)}) {
                st.accounts.put(a.id, a);
            }
        }
        if (bob != null) {
            Account a = new Account(9001, bob.id, "读书会", "每周推荐几本好书。", "文化", true);
            a.columns.add(new Column("1", "好书推荐", "books"));
            st.accounts.put(a.id, a);
        }
        if (carol != null) {
            Account a = new Account(9002, carol.id, "城市漫游", "城市和路上的故事。", "旅游", false);
            a.columns.add(new Column("2", "旅行攻略", "travel"));
            st.accounts.put(a.id, a);
        }
        UserStore.User alice = s.users().byName("alice");
        UserStore.User dave = s.users().byName("dave");
        for (Account a : st.accounts.values()) {
            if (alice != null) {
                a.subscribers.add(alice.id);
            }
            if (dave != null && bob != null && a.userId == bob.id) {
                a.subscribers.add(dave.id);
            }
        }
        return st;
    }

    @Override
    public void register(Routes routes) {
        routes.add("info/getBusinessInfo", PublicAccountEndpoints::info);
        routes.add("info/getAddInfo", PublicAccountEndpoints::column);
        routes.add("info/findColumnsByUserId", PublicAccountEndpoints::columnsOfUser);
        routes.add("info/findAllBusinessWithRecommend", PublicAccountEndpoints::all);
        routes.add("info/getUserSubList", PublicAccountEndpoints::subscribed);
        routes.add("proxy/mobile/getRalvoNexHaoList", PublicAccountEndpoints::subscribed);
        routes.add("info/existTyNO", PublicAccountEndpoints::exists);
    }

    static List<Account> accounts(State s) {
        Store st = store(s);
        synchronized (st) {
            return new ArrayList<>(st.accounts.values());
        }
    }

    private static Account account(State s, int id) {
        Store st = store(s);
        synchronized (st) {
            return st.accounts.get(id);
        }
    }

    /** Whether the user subscribes to the account. */
    static boolean subscribes(State s, int userId, Account a) {
        Store st = store(s);
        synchronized (st) {
            return a.subscribers.contains(userId);
        }
    }

    private static int subscriberCount(State s, Account a) {
        Store st = store(s);
        synchronized (st) {
            return a.subscribers.size();
        }
    }

    static List<ForumStore.Note> threads(State s, Column c) {
        return s.forum().notes(n -> n.boardId.equals(c.boardId),
                java.util.Comparator.comparingLong((ForumStore.Note n) -> -n.composeTime).thenComparing(n -> -n.id));
    }

    private static int works(State s, Account a) {
        int n = 0;
        for (Column c : a.columns) {
            n += threads(s, c).size();
        }
        return n;
    }

    private static Reply info(Exchange ex) {
        State s = ex.state();
        Account a = account(s, ex.intParam("businessId", 0));
        if (a == null) {
            return Reply.fail(Reply.NOT_FOUND, "该账号不存在");
        }
        UserStore.User owner = s.users().byId(a.userId);
        SocialStore social = SocialStore.of(s);
        List<Object> data = new ArrayList<>();
        data.add(Json.obj(
                "id", a.id,
                "company_id", a.id,
                "company_name", a.name,
                "company_summary", a.summary,
                "company_logo", "",
                "company_sortName", a.name,
                "userId", a.userId,
                "userName", owner == null ? "" : owner.name,
                "createTyUserId", a.userId,
                "createTyUserName", owner == null ? "" : owner.name,
                "fansCount", social.fansOf(a.userId).size(),
                "followCount", social.followingOf(a.userId).size(),
                "subscribeNum", subscriberCount(s, a),
                "worksNum", works(s, a),
                "status", 1,
                "isCheck", 1,
                "industryId", 0,
                "industryName", a.industry,
                "rankLevel", 0,
                "receiveShang", 0,
                "sendShang", 0));
        return Reply.ok(data);
    }

    /** The wire-subscription type (proxy/mobile/addWireSub, delWireSub) of a public account. */
    static final String TYPE = "8";

    /** The user subscribes to the account or stops. */
    static Reply subscribe(State s, UserStore.User u, int accountId, boolean on) {
        Account a = account(s, accountId);
        if (a == null) {
            return Reply.fail(Reply.NOT_FOUND, "该账号不存在");
        }
        Store st = store(s);
        synchronized (st) {
            if (on) {
                a.subscribers.add(u.id);
            } else {
                a.subscribers.remove(u.id);
            }
        }
        return Reply.ok(on ? "订阅成功" : "已取消订阅", Json.obj("isSub", on ? 1 : 0));
    }

    /** A column (addId a column's id) with its articles, or one article (addId "column_thread"). */
    private static Reply column(Exchange ex) {
        State s = ex.state();
        Account a = account(s, ex.intParam("businessId", 0));
        if (a == null) {
            return Reply.fail(Reply.NOT_FOUND, "该账号不存在");
        }
        String addId = ex.param("addId", "");
        List<Object> list = new ArrayList<>();
        String title = a.name;
        for (Column c : a.columns) {
            boolean whole = addId.isEmpty() || addId.equals(c.id);
            if (whole) {
                title = addId.isEmpty() ? a.name : c.title;
            }
            for (ForumStore.Note n : threads(s, c)) {
                String articleId = c.id + "_" + n.id;
                if (articleId.equals(addId)) {
                    return Reply.ok(Json.obj("categoryId", n.boardId, "noteId", n.id, "title", n.title,
                            "createUser", n.author, "createUserId", n.authorId));
                }
                if (whole) {
                    list.add(Json.obj("addId", articleId, "itemId", n.boardId, "noteId", String.valueOf(n.id),
                            "linkType", "文章页", "url", "", "title", n.title));
                }
            }
        }
        return Reply.ok(Json.obj("title", title, "imgUrl", "", "articleLink", "", "list", list));
    }

    private static Reply columnsOfUser(Exchange ex) {
        State s = ex.state();
        int userId = ex.intParam("userId", 0);
        Account a = null;
        for (Account x : accounts(s)) {
            if (x.userId == userId) {
                a = x;
            }
        }
        if (a == null) {
            return Reply.ok(Json.obj("title", "", "imgUrl", "", "articleLink", "", "list", new ArrayList<>()));
        }
        List<Object> list = new ArrayList<>();
        for (Column c : ForumStore.page(a.columns, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            List<ForumStore.Note> t = threads(s, c);
            list.add(Json.obj(
                    "addId", c.id,
                    "itemId", t.isEmpty() ? c.boardId : t.get(0).boardId,
                    "noteId", t.isEmpty() ? "" : String.valueOf(t.get(0).id),
                    "linkType", t.isEmpty() ? "" : "帖子",
                    "url", "",
                    "title", c.title));
        }
        return Reply.ok(Json.obj("title", a.name, "imgUrl", "", "articleLink", "", "list", list));
    }

    private static Map<String, Object> item(State s, Account a, UserStore.User viewer) {
        String last = "";
        long lastTime = a.createdAt;
        long newest = Long.MIN_VALUE;
        for (Column c : a.columns) {
            List<ForumStore.Note> t = threads(s, c);
            if (!t.isEmpty() && t.get(0).composeTime > newest) {
                newest = t.get(0).composeTime;
                last = t.get(0).title;
                lastTime = newest;
            }
        }
        return Json.obj(
                "id", a.id,
                "sourceId", String.valueOf(a.id),
                "name", a.name,
                "logo", "",
                "userId", a.userId,
                "createUserId", a.userId,
                "type", 1,
                "subcribeCount", subscriberCount(s, a),
                "isSub", viewer != null && subscribes(s, viewer.id, a) ? 1 : 0,
                "lastTitle", last,
                "lastArticleDate", ForumStore.time(lastTime),
                "isNew", 0);
    }

    private static Reply all(Exchange ex) {
        State s = ex.state();
        UserStore.User viewer = ex.user();
        List<Account> accounts = accounts(s);
        List<Object> list = new ArrayList<>();
        for (Account a : ForumStore.page(accounts, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(item(s, a, viewer));
        }
        List<Object> rec = new ArrayList<>();
        for (Account a : accounts) {
            if (a.recommended) {
                rec.add(item(s, a, viewer));
            }
        }
        return Reply.ok(Json.obj("allBusiness", Json.obj("total", accounts.size(), "list", list), "recommend", rec));
    }

    private static Reply subscribed(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        State s = ex.state();
        List<Account> mine = new ArrayList<>();
        for (Account a : accounts(s)) {
            if (subscribes(s, u.id, a)) {
                mine.add(a);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Account a : ForumStore.page(mine, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(item(s, a, u));
        }
        return Reply.ok(Json.obj("list", list, "total", mine.size()));
    }

    /** Opens an account for the user (LiveEndpoints' info/saveTyNOInfo with tyNOType 4), unless they run one. */
    static Reply open(State s, UserStore.User u) {
        Store st = store(s);
        synchronized (st) {
            for (Account a : st.accounts.values()) {
                if (a.userId == u.id) {
                    return Reply.ok(Json.obj("businessId", a.id));
                }
            }
            Account a = new Account(9000 + st.accounts.size() + 1, u.id, u.name, "", "", false);
            st.accounts.put(a.id, a);
            return Reply.ok(Json.obj("businessId", a.id));
        }
    }

    private static Reply exists(Exchange ex) {
        UserStore.User u = ex.user();
        int userId = ex.intParam("userId", u == null ? 0 : u.id);
        if (userId <= 0) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        for (Account a : accounts(ex.state())) {
            if (a.userId == userId) {
                return Reply.ok(Json.obj("exist", "true", "businessId", a.id));
            }
        }
        return Reply.ok(Json.obj("exist", "false"));
    }
}
