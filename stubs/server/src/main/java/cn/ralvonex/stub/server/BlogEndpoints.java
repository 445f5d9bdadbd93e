/*
 * Stand-in for the app's server (see README): not the real service. Blogs: the blog categories,
 * the blogs of a category or a user, a blog's posts (new and older ones), reading a post with its
 * replies, replying, and subscribing to a blog.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sample data: two categories, three blogs (alice, bob, carol) with a few posts each; alice
 * subscribes to carol's blog. Times are relative to the start.
 * <ul>
 * <li>{@code blogStand/selectexpertblogNumBatch} (→ NewMicrobbsCategory): data.list [{categoryId,
 * categoryName, categoryNum}].</li>
 * <li>{@code proxy/mobile/getBlogsByCategoryId?categoryId&pageSize[&lastId]},
 * {@code proxy/mobile/getBlogsByUserId?userId}, {@code proxy/mobile/getSubBlogsByUserId[?userId]}
 * (the logged-in user's subscriptions) (→ BlogInfoBo): data.list [{blogId, sourceId, id, blogTitle,
 * blogDesc, blogImg, blogRank, latestArticleTitle, userId, userName}]; lastId pages after that
 * blog.</li>
 * <li>{@code proxy/mobile/getBlogByBlogId?blogId} (→ BlogDetailInfo): data {bloginfo{blogId,
 * blogTitle, blogDesc, rankId, subcribeCount, admin[{userId, userName, balance}]}, isSub}.</li>
 * <li>{@code proxy/mobile/getUpdateContents?sourceId&type[&pageSize][&includePostTime][&lastTime]}
 * and {@code proxy/mobile/getHistoryContents?sourceId&pageNo&pageSize[&lastId][&lastTime]}
 * (→ BlogItem): data.list of the blog's posts, newest first [{contentId, entitySourceId,
 * entityType 1, title, contnet (sic), postTimeLong, url}]; with lastTime, includePostTime=1 gives
 * the posts from it on (the one posted at it included), otherwise those before it.</li>
 * <li>{@code proxy/blog/getPostContent?postId&pageNo} (→ NoteContentList) and
 * {@code ?blogId&postId&pageNo} (→ BlogContentList): the post (id, title, author, authorId,
 * composeTime, blogId, postId, category, clickCount, replyCount, pageCount, pageIndex) with
 * data.list of its body (replyId 0) and replies (replyId, authorId, author, content, replyTime,
 * stepNumber).</li>
 * <li>{@code proxy/blog/reply} (POST blogId, postId, content, userId; logged in): adds a reply.</li>
 * <li>{@code proxy/mobile/addWireSub?type&sourceId}, {@code proxy/mobile/delWireSub},
 * {@code proxy/mobile/onWireSub}, {@code proxy/mobile/offWireSub} (logged in): subscribe or not
 * (type 1 = a blog, type 8 = a public account, kept by PublicAccountEndpoints, other types other
 * sources); {@code proxy/mobile/isWireSub?type&sourceId}:
 * data {isSub 1|0}.</li>
 * <li>{@code proxy/mobile/clearUpdateCount?type&sourceId}: marks the source read (ok);
 * {@code proxy/mobile/getHelp}: data.list of help items (none).</li>
 * </ul>
 */
final class BlogEndpoints implements Routes.Feature {

    private static final long HOUR = 3600_000L;

    static final class Blog {
        final int id;
        final int userId;
        final String userName;
        final String title;
        final String desc;
        final String categoryId;
        final int rank;

        Blog(int id, int userId, String userName, String title, String desc, String categoryId, int rank) {
            this.id = id;
            this.userId = userId;
            this.userName = userName;
            this.title = title;
            this.desc = desc;
            this.categoryId = categoryId;
            this.rank = rank;
        }
    }

    static final class Post {
        final int id;
        final int blogId;
        final String title;
        final String content;
        final long time;
        int clickCount;
        final List<Object[]> replies = new ArrayList<>();   // {id, userId, userName, content, time}

        Post(int id, int blogId, String title, String content, long time) {
            this.id = id;
            this.blogId = blogId;
            this.title = title;
            this.content = content;
            this.time = time;
        }
    }

    static final class Store {
        final Map<String, String> categories = new LinkedHashMap<>();
        final Map<Integer, Blog> blogs = new LinkedHashMap<>();
        final Map<Integer, Post> posts = new LinkedHashMap<>();
        /** userId → "type:sourceId" subscriptions. */
        final Map<Integer, Set<String>> subs = new LinkedHashMap<>();
        int nextBlog = 5001;
        int nextPost = 6001;
        int nextReply = 8001;

        synchronized Blog addBlog(UserStore.User u, String title, String desc, String cat, int rank) {
            Blog b = new Blog(nextBlog++, u.id, u.name, title, desc, cat, rank);
            blogs.put(b.id, b);
            return b;
        }

        synchronized Post addPost(Blog b, String title, String content, long time) {
            Post p = new Post(nextPost++, b.id, title, content, time);
            posts.put(p.id, p);
            return p;
        }

        synchronized void reply(Post p, UserStore.User u, String content, long time) {
            p.replies.add(new Object[]{nextReply++, u.id, u.name, content, time});
        }

        synchronized boolean subscribed(int userId, String key) {
            Set<String> s = subs.get(userId);
            return s != null && s.contains(key);
        }

        synchronized void subscribe(int userId, String key, boolean on) {
            Set<String> s = subs.computeIfAbsent(userId, k -> new LinkedHashSet<>());
            if (on) {
                s.add(key);
            } else {
                s.remove(key);
            }
        }

        synchronized int subscribers(String key) {
            int c = 0;
            for (Set<String> s : subs.values()) {
                if (s.contains(key)) {
                    c++;
                }
            }
            return c;
        }

        synchronized List<Post> posts(int blogId) {
            List<Post> list = new ArrayList<>();
            for (Post p : posts.values()) {
                if (p.blogId == blogId) {
                    list.add(p);
                }
            }
            list.sort(Comparator.comparingLong((Post p) -> -p.time).thenComparing(p -> -p.id));
            return list;
        }
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, BlogEndpoints::seed);
    }

    /** The key of a blog subscription (type 1). */
    static String blogKey(int blogId) {
        return "1:" + blogId;
    }

    private static Store seed(State s) {
        Store st = new Store();
        st.categories.put("1", "文化");
        st.categories.put("2", "生活");
        long now = System.currentTimeMillis();
        UserStore us = s.users();
        UserStore.User alice = us.byName("alice");
        UserStore.User bob = us.byName("bob");
        UserStore.User carol = us.byName("carol");
        if (alice == null || bob == null || carol == null) {
            return st;
        }
        Blog notes = st.addBlog(alice, "读书笔记", "读过的书，记下来的话。", "1", 2);
        Blog code = st.addBlog(bob, "代码与咖啡", "写代码时想到的事。", "1", 1);
        Blog trips = st.addBlog(carol, "旅行日记", "走过的地方。", "2", 3);
        Post p1 = st.addPost(notes, "一本讲城市历史的书", "读完再走老街，感觉完全不同。", now - 30 * HOUR);
        st.addPost(notes, "薄而实用的写作书", "每章只讲一件事，读起来不累。", now - 5 * HOUR);
        st.addPost(code, "调试网络请求", "本地起一个假的服务，请求一目了然。", now - 20 * HOUR);
        Post p3 = st.addPost(trips, "海边的三天", "第一天看日出，第二天去渔港，第三天什么也不做。", now - 50 * HOUR);
        st.addPost(trips, "山里的小镇", "雨后的石板路很滑，但很好看。", now - 2 * HOUR);
        st.reply(p1, carol, "这本书我也想读。", now - 29 * HOUR);
        st.reply(p3, alice, "照片呢？", now - 49 * HOUR);
        st.subscribe(alice.id, blogKey(trips.id), true);
        return st;
    }

    @Override
    public void register(Routes routes) {
        routes.add("blogStand/selectexpertblogNumBatch", BlogEndpoints::categories);
        routes.add("proxy/mobile/getBlogsByCategoryId", BlogEndpoints::byCategory);
        routes.add("proxy/mobile/getBlogsByUserId", BlogEndpoints::byUser);
        routes.add("proxy/mobile/getSubBlogsByUserId", BlogEndpoints::subscribed);
        routes.add("proxy/mobile/getBlogByBlogId", BlogEndpoints::detail);
        routes.add("proxy/mobile/getUpdateContents", BlogEndpoints::updates);
        routes.add("proxy/mobile/getHistoryContents", BlogEndpoints::history);
        routes.add("proxy/blog/getPostContent", BlogEndpoints::postContent);
        routes.add("proxy/blog/reply", BlogEndpoints::reply);
        routes.add("proxy/mobile/addWireSub", ex -> subscribe(ex, true));
        routes.add("proxy/mobile/onWireSub", ex -> subscribe(ex, true));
        routes.add("proxy/mobile/delWireSub", ex -> subscribe(ex, false));
        routes.add("proxy/mobile/offWireSub", ex -> subscribe(ex, false));
        routes.add("proxy/mobile/isWireSub", BlogEndpoints::isSub);
        routes.add("proxy/mobile/clearUpdateCount", ex -> Reply.ok(Json.obj()));
        routes.add("proxy/mobile/getHelp", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
    }

    private static Reply categories(Exchange ex) {
        Store st = store(ex.state());
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (Map.Entry<String, String> c : st.categories.entrySet()) {
                int n = 0;
                for (Blog b : st.blogs.values()) {
                    if (b.categoryId.equals(c.getKey())) {
                        n++;
                    }
                }
                list.add(Json.obj("categoryId", c.getKey(), "categoryName", c.getValue(), "categoryNum", n));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Map<String, Object> blogItem(Store st, Blog b) {
        List<Post> posts = st.posts(b.id);
        return Json.obj(
                "blogId", b.id,
                "sourceId", String.valueOf(b.id),
                "id", b.id,
                "blogTitle", b.title,
                "blogDesc", b.desc,
                "blogImg", "",
                "blogRank", b.rank,
                "latestArticleTitle", posts.isEmpty() ? b.desc : posts.get(0).title,
                "userId", String.valueOf(b.userId),
                "userName", b.userName);
    }

    private static Reply blogList(Exchange ex, List<Blog> blogs) {
        Store st = store(ex.state());
        int lastId = ex.intParam("lastId", 0);
        List<Blog> rest = blogs;
        if (lastId > 0) {
            rest = new ArrayList<>();
            boolean after = false;
            for (Blog b : blogs) {
                if (after) {
                    rest.add(b);
                }
                after = after || b.id == lastId;
            }
        }
        List<Object> list = new ArrayList<>();
        for (Blog b : ForumStore.page(rest, 1, ex.intParam("pageSize", 20))) {
            list.add(blogItem(st, b));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static List<Blog> blogs(Store st, java.util.function.Predicate<Blog> filter) {
        synchronized (st) {
            List<Blog> list = new ArrayList<>();
            for (Blog b : st.blogs.values()) {
                if (filter.test(b)) {
                    list.add(b);
                }
            }
            return list;
        }
    }

    private static Reply byCategory(Exchange ex) {
        String cat = ex.param("categoryId", "");
        Store st = store(ex.state());
        List<Blog> list = blogs(st, b -> cat.isEmpty() || cat.equals(b.categoryId));
        list.sort(Comparator.comparingInt((Blog b) -> -b.rank).thenComparing(b -> b.id));
        return blogList(ex, list);
    }

    private static Reply byUser(Exchange ex) {
        int userId = ex.intParam("userId", 0);
        return blogList(ex, blogs(store(ex.state()), b -> b.userId == userId));
    }

    private static Reply subscribed(Exchange ex) {
        UserStore.User u = ex.user();
        int userId = u != null ? u.id : ex.intParam("userId", 0);
        if (userId <= 0) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        return blogList(ex, blogs(st, b -> st.subscribed(userId, blogKey(b.id))));
    }

    private static Blog blog(Exchange ex, String param) {
        Store st = store(ex.state());
        synchronized (st) {
            return st.blogs.get(ex.intParam(param, 0));
        }
    }

    private static Reply detail(Exchange ex) {
        Blog b = blog(ex, "blogId");
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "博客不存在");
        }
        Store st = store(ex.state());
        UserStore.User u = ex.user();
        List<Object> admin = new ArrayList<>();
        admin.add(Json.obj("userId", b.userId, "userName", b.userName, "balance", 0));
        return Reply.ok(Json.obj(
                "bloginfo", Json.obj(
                        "blogId", String.valueOf(b.id),
                        "blogTitle", b.title,
                        "blogDesc", b.desc,
                        "rankId", b.rank,
                        "subcribeCount", st.subscribers(blogKey(b.id)),
                        "admin", admin),
                "isSub", u != null && st.subscribed(u.id, blogKey(b.id)) ? 1 : 0));
    }

    private static Map<String, Object> postItem(Post p) {
        return Json.obj(
                "contentId", String.valueOf(p.id),
                "entitySourceId", String.valueOf(p.blogId),
                "entityType", 1,
                "title", p.title,
                "contnet", ForumStore.summary(p.content),
                "postTimeLong", p.time,
                "url", "");
    }

    private static Reply updates(Exchange ex) {
        Store st = store(ex.state());
        List<Post> all = st.posts(ex.intParam("sourceId", 0));
        long lastTime = parseLong(ex.param("lastTime", ""));
        boolean newer = ex.intParam("includePostTime", 0) == 1;
        List<Post> kept = new ArrayList<>();
        for (Post p : all) {
            if (lastTime <= 0 || (newer ? p.time >= lastTime : p.time < lastTime)) {
                kept.add(p);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Post p : ForumStore.page(kept, 1, ex.intParam("pageSize", 20))) {
            list.add(postItem(p));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply history(Exchange ex) {
        Store st = store(ex.state());
        List<Post> all = st.posts(ex.intParam("sourceId", 0));
        long lastTime = parseLong(ex.param("lastTime", ""));
        int lastId = ex.intParam("lastId", 0);
        List<Post> kept = new ArrayList<>();
        boolean after = lastId <= 0;
        for (Post p : all) {
            if ((lastTime <= 0 || p.time < lastTime) && after) {
                kept.add(p);
            }
            if (!after && p.id == lastId) {
                after = true;
            }
        }
        int pageNo = lastId > 0 || lastTime > 0 ? 1 : ex.intParam("pageNo", 1);
        List<Object> list = new ArrayList<>();
        for (Post p : ForumStore.page(kept, pageNo, ex.intParam("pageSize", 20))) {
            list.add(postItem(p));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Reply postContent(Exchange ex) {
        Store st = store(ex.state());
        Post p;
        Blog b;
        List<Object[]> replies;
        synchronized (st) {
            p = st.posts.get(ex.intParam("postId", 0));
            if (p == null) {
                return Reply.fail(Reply.NOTE_NOT_FOUND, "博文不存在");
            }
            p.clickCount++;
            b = st.blogs.get(p.blogId);
            replies = new ArrayList<>(p.replies);
        }
        int per = ForumStore.REPLIES_PER_PAGE;
        int pageNo = Math.max(1, ex.intParam("pageNo", 1));
        List<Object> list = new ArrayList<>();
        if (pageNo == 1) {
            list.add(Json.obj("replyId", 0, "id", 0, "authorId", b.userId, "author", b.userName,
                    "content", p.content, "replyTime", ForumStore.time(p.time), "stepNumber", 0, "floor", 0));
        }
        int floor = (pageNo - 1) * per;
        for (Object[] r : ForumStore.page(replies, pageNo, per)) {
            floor++;
            list.add(Json.obj("replyId", r[0], "id", r[0], "authorId", r[1], "author", r[2],
                    "content", r[3], "replyTime", ForumStore.time((Long) r[4]), "stepNumber", floor, "floor", floor));
        }
        Map<String, Object> data = Json.obj(
                "id", p.id,
                "postId", p.id,
                "blogId", b.id,
                "categoryId", String.valueOf(b.id),
                "categoryName", b.title,
                "category", st.categories.get(b.categoryId),
                "title", p.title,
                "authorId", b.userId,
                "userId", b.userId,
                "author", b.userName,
                "composeTime", ForumStore.time(p.time),
                "createTime", ForumStore.time(p.time),
                "replyTime", ForumStore.time(replies.isEmpty() ? p.time : (Long) replies.get(replies.size() - 1)[4]),
                "clickCount", p.clickCount,
                "replyCount", replies.size(),
                "pageCount", Math.max(1, (replies.size() + per - 1) / per),
                "pageIndex", pageNo,
                "allowReply", true);
        if (pageNo == 1) {
            data.put("content", p.content);
        }
        data.put("list", list);
        return Reply.ok(data);
    }

    private static Reply reply(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        Post p;
        synchronized (st) {
            p = st.posts.get(ex.intParam("postId", 0));
        }
        if (p == null || (ex.param("blogId", null) != null && ex.intParam("blogId", 0) != p.blogId)) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "博文不存在");
        }
        String content = ex.param("content", "");
        if (content.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "回复内容不能为空");
        }
        st.reply(p, u, content, System.currentTimeMillis());
        return Reply.ok("回复成功", Json.obj("postId", p.id, "blogId", p.blogId));
    }

    private static Reply subscribe(Exchange ex, boolean on) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String type = ex.param("type", "1");
        String source = ex.param("sourceId", "");
        if (source.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "参数错误");
        }
        if (PublicAccountEndpoints.TYPE.equals(type)) {
            return PublicAccountEndpoints.subscribe(ex.state(), u, ex.intParam("sourceId", 0), on);
        }
        Store st = store(ex.state());
        if ("1".equals(type)) {
            synchronized (st) {
                if (!st.blogs.containsKey(ex.intParam("sourceId", 0))) {
                    return Reply.fail(Reply.NOT_FOUND, "博客不存在");
                }
            }
        }
        st.subscribe(u.id, type + ":" + source, on);
        return Reply.ok(on ? "订阅成功" : "已取消订阅", Json.obj("isSub", on ? 1 : 0));
    }

    private static Reply isSub(Exchange ex) {
        UserStore.User u = ex.user();
        String key = ex.param("type", "1") + ":" + ex.param("sourceId", "");
        boolean sub = u != null && store(ex.state()).subscribed(u.id, key);
        return Reply.ok(Json.obj("isSub", sub ? "1" : "0"));
    }

    /** Whether the user subscribes to the source (for other feature areas and tests). */
    static boolean subscribed(State s, int userId, String type, String sourceId) {
        return store(s).subscribed(userId, type + ":" + sourceId);
    }
}
