/*
 * Stand-in for the app's server (see README): not the real service. The home tab's 关注 page
 * (TYAttentionFragment, NewMicroBBSTabFragment): what the blogs and public accounts a user
 * subscribes to have published, and the threads of the users the user follows.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nothing is stored but the notices a user has read: each row is read off the blogs
 * (BlogEndpoints), the public accounts (PublicAccountEndpoints) and the forum. Both lists need the
 * login cookie and page until a page comes back empty.
 * <ul>
 * <li>{@code proxy/mobile/getUpdatesForRalvonexHao?pageNo&pageSize&need[&lastTimeForRalvonexHao]…}
 * (NewMicrobbsConnector.getRalvoNexUpdates → NewMicrobbsBoList): data {list, lastTimeForRalvonexHao
 * (the newest row's time)}, newest first, of the subscribed blogs (type 1: id the blog's id, name
 * its title) and public accounts with a thread (type 8: id the account's id, name its name,
 * createUserId its owner, articleType 0 and indexId the newest article's addId, which
 * info/getAddInfo reads): each {id, name, type, createUserId, latestContentTitle, time,
 * unreadedNumber (the posts after lastTimeForRalvonexHao)}.</li>
 * <li>{@code proxy/forumUserPrx/getUserFollowNoticeList?pageNum&pageSize&type&bClear&userId}
 * (NewMicrobbsConnector.getUserFollowNoticeList → NoticeList): data {page_count, rows} of the
 * threads of the users the login user follows, newest first, each {id "follow_" + thread id,
 * type 1, item, item_name (the board), article_id, title, floor 0, to_user_id, to_user_name (the
 * author), authorId, create_time, article_click_count, article_reply_count, count (1 until
 * read)}; bClear=true marks the page read after answering.</li>
 * </ul>
 */
final class FollowFeedEndpoints implements Routes.Feature {

    /** userId → the notice ids read. */
    static final class Store {
        final Map<Integer, Set<String>> read = new java.util.HashMap<>();
    }

    @Override
    public void register(Routes routes) {
        routes.add("proxy/mobile/getUpdatesForRalvonexHao", FollowFeedEndpoints::updates);
        routes.add("proxy/forumUserPrx/getUserFollowNoticeList", FollowFeedEndpoints::notices);
    }

    private static Reply updates(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        State s = ex.state();
        long since = 0;
        try {
            since = Long.parseLong(ex.param("lastTimeForRalvonexHao", "0"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        BlogEndpoints.Store blogs = BlogEndpoints.store(s);
        List<BlogEndpoints.Blog> subscribed = new ArrayList<>();
        synchronized (blogs) {
            for (BlogEndpoints.Blog b : blogs.blogs.values()) {
                if (blogs.subscribed(me.id, BlogEndpoints.blogKey(b.id))) {
                    subscribed.add(b);
                }
            }
        }
        for (BlogEndpoints.Blog b : subscribed) {
            List<BlogEndpoints.Post> posts = blogs.posts(b.id);
            int unread = 0;
            for (BlogEndpoints.Post p : posts) {
                unread += p.time > since ? 1 : 0;
            }
            rows.add(Json.obj("id", String.valueOf(b.id), "name", b.title, "type", 1, "createUserId", b.userId,
                    "latestContentTitle", posts.isEmpty() ? "" : posts.get(0).title,
                    "time", posts.isEmpty() ? 0L : posts.get(0).time, "unreadedNumber", unread));
        }
        for (PublicAccountEndpoints.Account a : PublicAccountEndpoints.accounts(s)) {
            ForumStore.Note newest = null;
            String indexId = "";
            int unread = 0;
            for (PublicAccountEndpoints.Column c : a.columns) {
                for (ForumStore.Note n : PublicAccountEndpoints.threads(s, c)) {
                    unread += n.composeTime > since ? 1 : 0;
                    if (newest == null || n.composeTime > newest.composeTime) {
                        newest = n;
                        indexId = c.id + "_" + n.id;
                    }
                }
            }
            if (newest != null && PublicAccountEndpoints.subscribes(s, me.id, a)) {
                rows.add(Json.obj("id", String.valueOf(a.id), "name", a.name, "type", 8, "createUserId", a.userId,
                        "articleType", 0, "indexId", indexId, "bbsItemId", newest.boardId,
                        "bbsArticleId", String.valueOf(newest.id), "latestContentTitle", newest.title,
                        "time", newest.composeTime, "unreadedNumber", unread));
            }
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> -((Number) r.get("time")).longValue()));
        long newestTime = rows.isEmpty() ? since : ((Number) rows.get(0).get("time")).longValue();
        return Reply.ok(Json.obj("list", ForumStore.page(rows, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20)),
                "lastTimeForRalvonexHao", newestTime));
    }

    private static Reply notices(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        State s = ex.state();
        ForumStore f = s.forum();
        Set<Integer> followed = new HashSet<>(SocialStore.of(s).followingOf(me.id));
        List<ForumStore.Note> all = f.notes(n -> followed.contains(n.authorId),
                Comparator.comparingLong((ForumStore.Note n) -> -n.composeTime).thenComparing(n -> -n.id));
        int pageSize = ex.intParam("pageSize", 10) <= 0 ? 10 : ex.intParam("pageSize", 10);
        Store st = FeatureStores.of(s, Store.class, x -> new Store());
        List<Object> rows = new ArrayList<>();
        synchronized (st) {
            Set<String> read = st.read.computeIfAbsent(me.id, k -> new HashSet<>());
            for (ForumStore.Note n : ForumStore.page(all, ex.intParam("pageNum", 1), pageSize)) {
                ForumStore.Board b = f.board(n.boardId);
                String id = "follow_" + n.id;
                rows.add(Json.obj("id", id, "type", 1, "item", n.boardId, "item_name", b == null ? "" : b.name,
                        "article_id", n.id, "title", n.title, "floor", 0, "to_user_id", n.authorId,
                        "to_user_name", n.author, "authorId", n.authorId, "create_time", ForumStore.time(n.composeTime),
                        "article_click_count", n.clickCount, "article_reply_count", f.replyCount(n),
                        "count", read.contains(id) ? 0 : 1));
                if ("true".equals(ex.param("bClear", ""))) {
                    read.add(id);
                }
            }
        }
        return Reply.ok(Json.obj("page_count", (all.size() + pageSize - 1) / pageSize, "rows", rows));
    }
}
