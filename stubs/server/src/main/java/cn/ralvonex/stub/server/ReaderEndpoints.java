/*
 * Stand-in for the app's server (see README): not the real service. The book reader's server
 * (the app's reader_server_url, ".../webservice/app/", read with Retrofit and Gson): the store's
 * front page and channels, categories, book details and chapter lists, chapter texts, search,
 * and the user's shelf. Paid chapters are never bought: ordering answers unpaid.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Every answer is the reader's BaseBean {success 1|0, code, message} with its data. Sample data:
 * two channels (男生, 女生) with two categories each, three books; 《山城旧事》 has two free and two
 * paid chapters. A paid chapter's text is a preview (charge "0"); its price is 10 coins and the
 * user's balances are 0. The shelf needs the login cookie (the reader sends it as the Cookie header).
 * <ul>
 * <li>{@code webservice/app/index530} and {@code cat_sex530?cat_bigid} (→ BookStoreMainBean): data.list of
 * modules {showType 0 banner | 1 list | 2 grid, showtip, sectiontitle, list [{bookid, booktitle,
 * author, content, picname, click, link, showtypestr}]}.</li>
 * <li>{@code Home_cat} (→ AllCategoriesBean): data.list [{cat_bigid, cat_bigname, list [{cat_id,
 * cat_name}]}].</li>
 * <li>{@code cat_list?cat_id&showtype&feetype&sort&page&size}, {@code free?page&size},
 * {@code index_more_recommend?typeid&page&size}, {@code content_recommend?bookid&size}
 * (→ SubCategoryListBean, AuthorRecommandBean): data.list of BookSummary [{bookid, booktitle,
 * author, content, picname, showtypestr 连载|完本, ismark}]. As the app's BookListFilter sends them:
 * showtype 1 连载 / 0 完本, feetype 1 free / 0 or 2 paid, -1 any.</li>
 * <li>{@code bookinfo?bookid} (→ BookInfoBean): data {booktitle, author, content, picurl, click,
 * showtypestr, ismark (on the user's shelf)}. {@code dsdata?bookid} (→ DonationInfoBean): data
 * {merId, merNum, sign, getName, ext4} for rewarding the author (see daShang/placeOrder).</li>
 * <li>{@code bookdir?bookid&page&size} (→ BookContentsBean): data.list of ContentsUnit [{bookid,
 * chapterid, title, volumetitle, author, author_say, isfree 1|0, isorder 0}].</li>
 * <li>{@code bookcontent620?bookid&chapterid} (→ ChapterContentBean): data {bookinfo{charge "1"
 * (whole text) | "0" (preview), bookName, volumeName, lastChapterid, curChapterid, curChapterName,
 * nextChapterid, chapterTime, click, chapterContent, chapter_letters, book_letters, showtype,
 * page_count, book_page_count, cur_page, author_say, workType[]}, userinfo{cost_price,
 * curChapterYabi, user_ebookYabi 0, user_tianYabi 0, idwriter}}.</li>
 * <li>{@code orderchapter620?bookid&chapterid&autoorder}: buying a chapter: success 0, code -5,
 * unpaid (the balances are 0); a free chapter needs no order (success 1).</li>
 * <li>{@code search?k&size&page} (→ SearchResultBean): data.list [{bookid (number), booktitle,
 * author, category, content, picname, click, mark_count, isvip, showtypestr}] whose title, author
 * or summary holds k.</li>
 * <li>{@code addBookmark?bookid&chapterid}, {@code bookapi/getCenterShelfPage?doflag&pageSize&pageNumber}
 * (→ BookShelfListBean: data.dataList [{bookid, title, content, picname, showtypestr, ismark 1}]),
 * {@code bookapi/delCenterShelfData?flag&bookid} (ids joined by ","): the user's shelf.</li>
 * </ul>
 */
final class ReaderEndpoints implements Routes.Feature {

    static final String BASE = "webservice/app/";
    static final int CHAPTER_PRICE = 10;

    static final class Chapter {
        final int id;
        final String volume;
        final String title;
        final String text;
        final boolean free;
        final long time;

        Chapter(int id, String volume, String title, String text, boolean free, long time) {
            this.id = id;
            this.volume = volume;
            this.title = title;
            this.text = text;
            this.free = free;
            this.time = time;
        }
    }

    static final class Book {
        final String id;
        final String title;
        final String author;
        final int authorId;
        final String summary;
        final String channel;
        final String catId;
        final boolean finished;
        int clicks;
        final List<Chapter> chapters = new ArrayList<>();

        Book(String id, String title, String author, int authorId, String summary, String channel, String catId,
                boolean finished, int clicks) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.authorId = authorId;
            this.summary = summary;
            this.channel = channel;
            this.catId = catId;
            this.finished = finished;
            this.clicks = clicks;
        }

        boolean allFree() {
            for (Chapter c : chapters) {
                if (!c.free) {
                    return false;
                }
            }
            return true;
        }
    }

    static final class Store {
        final Map<String, String> channels = new LinkedHashMap<>();       // cat_bigid → name
        final Map<String, String[]> categories = new LinkedHashMap<>();   // cat_id → {name, cat_bigid}
        final Map<String, Book> books = new LinkedHashMap<>();
        final Map<Integer, Set<String>> shelves = new LinkedHashMap<>();
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, ReaderEndpoints::seed);
    }

    private static Store seed(State s) {
        Store st = new Store();
        st.channels.put("1", "男生");
        st.channels.put("2", "女生");
        st.categories.put("11", new String[]{"历史", "1"});
        st.categories.put("12", new String[]{"科幻", "1"});
        st.categories.put("21", new String[]{"都市", "2"});
        st.categories.put("22", new String[]{"古风", "2"});
        long now = System.currentTimeMillis();
        long day = 24 * 3600_000L;
        UserStore.User bob = s.users().byName("bob");
        UserStore.User carol = s.users().byName("carol");
        Book a = new Book("10001", "山城旧事", bob == null ? "bob" : bob.name, bob == null ? 0 : bob.id,
                "一座山城三代人的往事。", "1", "11", false, 1200);
        a.chapters.add(new Chapter(1, "第一卷", "第一章 雾", "清晨的雾从江面升起，整座城都在雾里。\n老街的石阶湿漉漉的。", true, now - 30 * day));
        a.chapters.add(new Chapter(2, "第一卷", "第二章 渡口", "渡口的船夫每天往返十几趟。\n他认得城里的每一张脸。", true, now - 29 * day));
        a.chapters.add(new Chapter(3, "第一卷", "第三章 老宅", "老宅的门已经很多年没有开过了。\n钥匙在祖母手里。\n她从不提起那间屋子。", false, now - 20 * day));
        a.chapters.add(new Chapter(4, "第二卷", "第四章 信", "箱底压着一封没有寄出的信。\n信封上的地址早已不存在。", false, now - 2 * day));
        Book b = new Book("10002", "星海拾光", carol == null ? "carol" : carol.name, carol == null ? 0 : carol.id,
                "一艘补给船在星际间的漫长航行。", "1", "12", true, 860);
        b.chapters.add(new Chapter(1, "正文", "第一章 启航", "补给船离开港口时，船长没有回头。", true, now - 60 * day));
        b.chapters.add(new Chapter(2, "正文", "第二章 信号", "第三十天，雷达上出现了一个陌生的信号。", true, now - 59 * day));
        Book c = new Book("10003", "花间小院", carol == null ? "carol" : carol.name, carol == null ? 0 : carol.id,
                "城里一个小院子四季的故事。", "2", "21", false, 430);
        c.chapters.add(new Chapter(1, "正文", "第一章 春", "院子里的海棠开了，邻居们都来看。", true, now - 10 * day));
        st.books.put(a.id, a);
        st.books.put(b.id, b);
        st.books.put(c.id, c);
        return st;
    }

    @Override
    public void register(Routes routes) {
        routes.add(BASE + "index530", ex -> storePage(ex, null));
        routes.add(BASE + "cover", ex -> Reply.raw(200, "image/png", COVER_PNG));
        routes.add(BASE + "cat_sex530", ex -> storePage(ex, ex.param("cat_bigid", "")));
        routes.add(BASE + "Home_cat", ReaderEndpoints::categories);
        routes.add(BASE + "cat_list", ReaderEndpoints::catList);
        routes.add(BASE + "free", ex -> bookList(ex, Book::allFree));
        routes.add(BASE + "index_more_recommend", ex -> bookList(ex, bk -> true));
        routes.add(BASE + "content_recommend", ReaderEndpoints::related);
        routes.add(BASE + "bookinfo", ReaderEndpoints::bookInfo);
        routes.add(BASE + "dsdata", ReaderEndpoints::donation);
        routes.add(BASE + "bookdir", ReaderEndpoints::contents);
        routes.add(BASE + "bookcontent620", ReaderEndpoints::chapter);
        routes.add(BASE + "orderchapter620", ReaderEndpoints::order);
        routes.add(BASE + "search", ReaderEndpoints::search);
        routes.add(BASE + "addBookmark", ReaderEndpoints::addToShelf);
        routes.add(BASE + "bookapi/getCenterShelfPage", ReaderEndpoints::shelf);
        routes.add(BASE + "bookapi/delCenterShelfData", ReaderEndpoints::removeFromShelf);
    }

    private static Reply ok(Object data) {
        return Reply.ok(data);
    }

    private static boolean onShelf(Store st, UserStore.User u, String bookId) {
        synchronized (st) {
            Set<String> s = u == null ? null : st.shelves.get(u.id);
            return s != null && s.contains(bookId);
        }
    }

    private static List<Book> books(Store st, Predicate<Book> filter) {
        synchronized (st) {
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                if (filter.test(b)) {
                    list.add(b);
                }
            }
            return list;
        }
    }

    /** A book's cover: one small grey PNG, served by this stand-in. */
    private static final byte[] COVER_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

    private static String cover(Book b) {
        return "http://127.0.0.1:" + StubServer.port() + "/" + BASE + "cover?bookid=" + b.id;
    }

    private static Map<String, Object> summary(Store st, Book b, UserStore.User u) {
        return Json.obj(
                "bookid", b.id,
                "booktitle", b.title,
                "author", b.author,
                "content", b.summary,
                "picname", cover(b),
                "showtypestr", b.finished ? "完本" : "连载",
                "ismark", onShelf(st, u, b.id) ? 1 : 0);
    }

    private static Map<String, Object> storeItem(Book b) {
        return Json.obj("bookid", b.id, "booktitle", b.title, "author", b.author, "content", b.summary,
                "picname", cover(b), "click", String.valueOf(b.clicks), "link", "", "showtypestr", b.finished ? "完本" : "连载");
    }

    private static Reply storePage(Exchange ex, String channel) {
        Store st = store(ex.state());
        List<Book> all = books(st, b -> channel == null || channel.isEmpty() || channel.equals(b.channel));
        List<Book> byClicks = new ArrayList<>(all);
        byClicks.sort((x, y) -> y.clicks - x.clicks);
        List<Object> banner = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        List<Object> fresh = new ArrayList<>();
        for (Book b : ForumStore.page(byClicks, 1, 3)) {
            banner.add(storeItem(b));
        }
        for (Book b : byClicks) {
            hot.add(storeItem(b));
        }
        List<Book> byUpdate = new ArrayList<>(all);
        byUpdate.sort((x, y) -> Long.compare(last(y), last(x)));
        for (Book b : byUpdate) {
            fresh.add(storeItem(b));
        }
        List<Object> modules = new ArrayList<>();
        modules.add(Json.obj("showType", 0, "showtip", 0, "sectiontitle", "", "list", banner));
        modules.add(Json.obj("showType", 1, "showtip", 1, "sectiontitle", "热门作品", "list", hot));
        modules.add(Json.obj("showType", 2, "showtip", 1, "sectiontitle", "最近更新", "list", fresh));
        return ok(Json.obj("list", modules));
    }

    private static long last(Book b) {
        long t = 0;
        for (Chapter c : b.chapters) {
            t = Math.max(t, c.time);
        }
        return t;
    }

    private static Reply categories(Exchange ex) {
        Store st = store(ex.state());
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (Map.Entry<String, String> ch : st.channels.entrySet()) {
                List<Object> cats = new ArrayList<>();
                for (Map.Entry<String, String[]> c : st.categories.entrySet()) {
                    if (c.getValue()[1].equals(ch.getKey())) {
                        cats.add(Json.obj("cat_id", c.getKey(), "cat_name", c.getValue()[0]));
                    }
                }
                list.add(Json.obj("cat_bigid", ch.getKey(), "cat_bigname", ch.getValue(), "list", cats));
            }
        }
        return ok(Json.obj("list", list));
    }

    private static Reply summaries(Exchange ex, List<Book> books) {
        Store st = store(ex.state());
        UserStore.User u = ex.user();
        List<Object> list = new ArrayList<>();
        for (Book b : ForumStore.page(books, ex.intParam("page", 1), ex.intParam("size", 20))) {
            list.add(summary(st, b, u));
        }
        return ok(Json.obj("list", list));
    }

    private static Reply bookList(Exchange ex, Predicate<Book> filter) {
        List<Book> list = books(store(ex.state()), filter);
        list.sort((x, y) -> y.clicks - x.clicks);
        return summaries(ex, list);
    }

    private static Reply catList(Exchange ex) {
        String cat = ex.param("cat_id", "");
        int show = ex.intParam("showtype", -1);
        int fee = ex.intParam("feetype", -1);
        List<Book> list = books(store(ex.state()), b -> (cat.isEmpty() || "0".equals(cat) || cat.equals(b.catId))
                && (show < 0 || (show == 0) == b.finished)
                && (fee < 0 || (fee == 1) == b.allFree()));
        String sort = ex.param("sort", "");
        if (sort.contains("time") || sort.contains("update")) {
            list.sort((x, y) -> Long.compare(last(y), last(x)));
        } else {
            list.sort((x, y) -> y.clicks - x.clicks);
        }
        return summaries(ex, list);
    }

    private static Book book(Exchange ex) {
        Store st = store(ex.state());
        synchronized (st) {
            return st.books.get(ex.param("bookid", ""));
        }
    }

    private static Reply notFound() {
        return Reply.fail(Reply.NOT_FOUND, "书籍不存在");
    }

    private static Reply related(Exchange ex) {
        Book b = book(ex);
        if (b == null) {
            return notFound();
        }
        List<Book> list = books(store(ex.state()), x -> x != b && (x.author.equals(b.author) || x.catId.equals(b.catId)));
        List<Object> out = new ArrayList<>();
        Store st = store(ex.state());
        for (Book x : ForumStore.page(list, 1, ex.intParam("size", 6))) {
            out.add(summary(st, x, ex.user()));
        }
        return ok(Json.obj("list", out));
    }

    private static Reply bookInfo(Exchange ex) {
        Book b = book(ex);
        if (b == null) {
            return notFound();
        }
        Store st = store(ex.state());
        synchronized (st) {
            b.clicks++;
        }
        return ok(Json.obj("booktitle", b.title, "author", b.author, "content", b.summary, "picurl", cover(b),
                "click", String.valueOf(b.clicks), "showtypestr", b.finished ? "完本" : "连载",
                "ismark", onShelf(st, ex.user(), b.id) ? 1 : 0));
    }

    private static Reply donation(Exchange ex) {
        Book b = book(ex);
        if (b == null) {
            return notFound();
        }
        return ok(Json.obj("merId", "读书", "merNum", b.id, "sign", "", "getName", b.author, "ext4", b.title));
    }

    private static Reply contents(Exchange ex) {
        Book b = book(ex);
        if (b == null) {
            return notFound();
        }
        List<Object> list = new ArrayList<>();
        for (Chapter c : ForumStore.page(b.chapters, ex.intParam("page", 1), ex.intParam("size", 100))) {
            list.add(Json.obj("bookid", b.id, "chapterid", c.id, "title", c.title, "volumetitle", c.volume,
                    "author", b.author, "author_say", "", "isfree", c.free ? 1 : 0, "isorder", 0));
        }
        return ok(Json.obj("list", list));
    }

    private static Reply chapter(Exchange ex) {
        Book b = book(ex);
        if (b == null) {
            return notFound();
        }
        int id = ex.intParam("chapterid", 0);
        int at = -1;
        for (int i = 0; i < b.chapters.size(); i++) {
            if (b.chapters.get(i).id == id) {
                at = i;
            }
        }
        if (at < 0) {
            return Reply.fail(Reply.NOT_FOUND, "章节不存在");
        }
        Chapter c = b.chapters.get(at);
        String text = c.free ? c.text : c.text.substring(0, Math.min(c.text.length(), Math.max(1, c.text.indexOf('\n'))));
        int bookLetters = 0;
        for (Chapter x : b.chapters) {
            bookLetters += x.text.length();
        }
        Map<String, Object> info = Json.obj(
                "charge", c.free ? "1" : "0",
                "bookName", b.title,
                "volumeName", c.volume,
                "lastChapterid", at > 0 ? b.chapters.get(at - 1).id : 0,
                "curChapterid", c.id,
                "curChapterName", c.title,
                "nextChapterid", at + 1 < b.chapters.size() ? b.chapters.get(at + 1).id : 0,
                "chapterTime", ForumStore.time(c.time),
                "click", String.valueOf(b.clicks),
                "chapterContent", text,
                "chapter_letters", c.text.length(),
                "book_letters", bookLetters,
                "showtype", b.finished ? 2 : 1,
                "page_count", 1,
                "book_page_count", b.chapters.size(),
                "cur_page", at + 1,
                "author_say", "",
                "workType", new ArrayList<>());
        Map<String, Object> user = Json.obj(
                "cost_price", c.free ? 0 : CHAPTER_PRICE,
                "curChapterYabi", c.free ? 0 : CHAPTER_PRICE,
                "user_ebookYabi", 0,
                "user_tianYabi", 0,
                "idwriter", b.authorId);
        return ok(Json.obj("bookinfo", info, "userinfo", user));
    }

    private static Reply order(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Book b = book(ex);
        if (b == null) {
            return notFound();
        }
        for (Chapter c : b.chapters) {
            if (String.valueOf(c.id).equals(ex.param("chapterid", ""))) {
                if (c.free) {
                    return Reply.ok("免费章节", Json.obj());
                }
                return Reply.fail(WalletEndpoints.UNPAID, "余额不足，订阅未完成");
            }
        }
        return Reply.fail(Reply.NOT_FOUND, "章节不存在");
    }

    private static Reply search(Exchange ex) {
        String k = ex.param("k", "").toLowerCase();
        Store st = store(ex.state());
        List<Book> found = books(st, b -> !k.isEmpty() && (b.title.toLowerCase().contains(k)
                || b.author.toLowerCase().contains(k) || b.summary.toLowerCase().contains(k)));
        List<Object> list = new ArrayList<>();
        for (Book b : ForumStore.page(found, ex.intParam("page", 1), ex.intParam("size", 20))) {
            int marks = 0;
            synchronized (st) {
                for (Set<String> s : st.shelves.values()) {
                    marks += s.contains(b.id) ? 1 : 0;
                }
            }
            String[] cat = st.categories.get(b.catId);
            list.add(Json.obj("bookid", Integer.parseInt(b.id), "booktitle", b.title, "author", b.author,
                    "category", cat == null ? "" : cat[0], "content", b.summary, "picname", cover(b),
                    "click", String.valueOf(b.clicks), "mark_count", String.valueOf(marks),
                    "isvip", !b.allFree(), "showtypestr", b.finished ? "完本" : "连载"));
        }
        return ok(Json.obj("list", list));
    }

    private static Reply addToShelf(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Book b = book(ex);
        if (b == null) {
            return notFound();
        }
        Store st = store(ex.state());
        synchronized (st) {
            st.shelves.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(b.id);
        }
        return Reply.ok("已加入书架", Json.obj());
    }

    private static Reply shelf(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        List<String> ids;
        synchronized (st) {
            ids = new ArrayList<>(st.shelves.getOrDefault(u.id, new LinkedHashSet<>()));
        }
        List<Object> list = new ArrayList<>();
        for (String id : ForumStore.page(ids, ex.intParam("pageNumber", 1), ex.intParam("pageSize", 20))) {
            Book b;
            synchronized (st) {
                b = st.books.get(id);
            }
            if (b != null) {
                list.add(Json.obj("bookid", b.id, "title", b.title, "content", b.summary, "picname", cover(b),
                        "showtypestr", b.finished ? "完本" : "连载", "ismark", 1));
            }
        }
        return ok(Json.obj("dataList", list));
    }

    private static Reply removeFromShelf(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        int removed = 0;
        synchronized (st) {
            Set<String> s = st.shelves.get(u.id);
            for (String id : ex.param("bookid", "").split(",")) {
                if (s != null && s.remove(id.trim())) {
                    removed++;
                }
            }
        }
        if (removed == 0) {
            return Reply.fail(Reply.NOT_FOUND, "书架上没有这本书");
        }
        return Reply.ok("已移出书架", Json.obj("count", removed));
    }
}
