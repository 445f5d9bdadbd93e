/*
 * Stand-in for the app's server (see README): not the real service. Forum browsing beyond the
 * board list: the boards a user follows, a board's pinned, essence and weekly hot threads, the
 * recommend tab's per-board lists, the Q&A tab, the hot and focus lists, and searching boards and
 * threads.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Thread items are those of forumStand/list (ForumStore.listItem); board items those of
 * getAppNavList (ForumStore.moduleItem, with isAdd for the viewer).
 * <ul>
 * <li>{@code group/getUserBlockAndGroup?groupType=0&pageNo&pageSize} (ForumBaseFragment.loadFollow,
 * MarkConnector.getFollows → ForumModule): data.list of the boards and groups the logged-in user
 * (or userId) follows, with total. Following and leaving (proxy/qing/addWeilun, quitWeilun) and
 * proxy/qing/getUserBlock are served by MicrobbsEndpoints on the same relation.</li>
 * <li>{@code forumStand/getBbsTopData?itemId} (FocusConnector.getForumStickNote): data.list of
 * the board's pinned threads: its recommended ones, with isTop 1.</li>
 * <li>{@code forumStand/grade?categoryId&pageSize&orderBy&sub&author&nextId&nextTime}
 * (ForumConnector.getModuleNote, essence list): the board's recommended threads, newest first,
 * paged by nextId (the last thread's id) like forumStand/list.</li>
 * <li>{@code forumStand/getHotArticleInWeek?itemId&pageSize&pageNo} (FocusConnector.getWeekHotNote):
 * the board's threads with a post in the last 7 days, most replies first.</li>
 * <li>{@code top/itemRanking?itemId} (FocusConnector.getForumStickDiamond): threads whose top spot
 * was bought with diamonds; the stand-in sells none, so the list is empty.</li>
 * <li>{@code cms/getHotBbs?itemName&pageSize&order&type&upCount[&nextId][&firstId][&lastUpdateTime]}
 * (TYRecommendRequest.loadClassifyData, PreferConnector.getRecommendNewList → RecommendClassifyListBo):
 * the threads of the board named itemName (a board id works too), latest reply first (order=1: most
 * replies first), after nextId when given, as data {item, total, nextId (the last one's id: the
 * next page's cursor), firstId (the first one's id)}.</li>
 * <li>{@code forumStand/getUserWendaHotArticleList?sectionId&pageSize&richHtml[&userId][&userName]}
 * (TYQAFragment): the question threads (sub-section 问答) of all boards, most replies first.</li>
 * <li>{@code forumStand/getUserWendaRewardArticleList?pageNo&pageSize} (ForumConnector.getRewardQuestionList
 * → AnswerBo, AnswersActivity): data.list of the answered question threads, most replies first, each
 * with its latest answer {title, noteId, categoryId, categoryName, replyCount, replyUserId,
 * replyUserName, replyContent, reward (0: the stand-in pays no bounty)}.</li>
 * <li>{@code forumStand/search?word} (SearchConnector.searchForum → ForumModule): data.list of the
 * boards and groups whose name or description holds the word.</li>
 * <li>{@code forumStand/bbs?word&type&pageSize&pageNo&order} (SearchConnector.searchNote):
 * data {total, list} of the threads whose title or text holds the word, newest first
 * ({@code search/bbs}: BrowseEndpoints).</li>
 * <li>{@code focusStand/fx?[categoryIds=id|weight…][&cityName][&provice]&pageNo} (FocusConnector.getHotNote,
 * HotArticleActivity): the hottest threads (of those boards when given), 20 a page. categoryIds are the
 * boards the user visited, each as its id, "|" and a one-digit weight, back to back ("books|6food|2").
 * {@code focusStand/getCmsPic?pageSize} (FocusConnector.getCmsPics → CmsPictureBo, the hot list's header):
 * data.list of the first pageSize editor-picked threads, newest first, as {appId "bbs", noteId,
 * categoryId, categoryName, title, author, authorId, content, pic (the post's first picture, else ""),
 * time, clickCount}.
 * {@code focusStand/fs?type=<hot|…>} (getFocusByType, FocusArticleActivity): the editor-picked
 * (recommended) threads, hottest first for "hot", else newest first.</li>
 * <li>{@code forumStand/getItem?categoryId} (ForumConnector.getModuleInfo → ModuleInfo): data {id,
 * name, type, permission 0, permission_status, describe, reply_count, member_counter (followers),
 * article_count, create_time, pic, first_letter}.</li>
 * </ul>
 */
final class ForumTabEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("group/getUserBlockAndGroup", ForumTabEndpoints::followed);
        routes.add("forumStand/getBbsTopData", ForumTabEndpoints::stick);
        routes.add("forumStand/grade", ForumTabEndpoints::essence);
        routes.add("forumStand/getHotArticleInWeek", ForumTabEndpoints::weekHot);
        routes.add("top/itemRanking", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
        routes.add("cms/getHotBbs", ForumTabEndpoints::boardHot);
        routes.add("forumStand/getUserWendaHotArticleList", ForumTabEndpoints::questions);
        routes.add("forumStand/getUserWendaRewardArticleList", ForumTabEndpoints::answers);
        routes.add("forumStand/search", ForumTabEndpoints::searchBoards);
        routes.add("forumStand/bbs", ForumTabEndpoints::searchThreads);
        routes.add("forumStand/getItem", ForumTabEndpoints::boardInfo);
        routes.add("focusStand/fx", ForumTabEndpoints::hotNotes);
        routes.add("focusStand/fs", ForumTabEndpoints::focusNotes);
        routes.add("focusStand/getCmsPic", ForumTabEndpoints::headerPictures);
    }

    private static final Comparator<Note> NEWEST = Comparator.comparingInt((Note n) -> n.id).reversed();

    private static Reply followed(Exchange ex) {
        ForumStore f = ex.state().forum();
        User viewer = ex.user();
        User who = viewer;
        int userId = ex.intParam("userId", 0);
        if (userId > 0) {
            who = ex.state().users().byId(userId);
            if (who == null) {
                return Reply.fail(Reply.NOT_FOUND, "用户不存在");
            }
        }
        if (who == null) {
            return FriendEndpoints.notLoggedIn();
        }
        List<Board> all = f.followedBoards(who.id);
        int pageSize = ex.intParam("pageSize", 30);
        List<Object> list = new ArrayList<>();
        for (Board b : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)), pageSize)) {
            list.add(f.moduleItem(b, viewer));
        }
        return Reply.ok(Json.obj("total", all.size(), "list", list));
    }

    private static Reply stick(Exchange ex) {
        ForumStore f = ex.state().forum();
        Board b = f.board(ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Note n : f.notes(n -> n.boardId.equals(b.id) && n.recommended, NEWEST)) {
            java.util.Map<String, Object> item = f.listItem(n);
            item.put("isTop", 1);
            list.add(item);
        }
        return Reply.ok(Json.obj("list", list));
    }

    /** The threads after the one named nextId (by the list's order), or older than nextTime. */
    private static List<Note> after(Exchange ex, List<Note> all) {
        int nextId = ex.intParam("nextId", 0);
        if (nextId > 0) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id == nextId) {
                    return all.subList(i + 1, all.size());
                }
            }
            List<Note> rest = new ArrayList<>();
            for (Note n : all) {
                if (n.id < nextId) {
                    rest.add(n);
                }
            }
            return rest;
        }
        String nextTime = ex.param("nextTime", "");
        if (!nextTime.isEmpty()) {
            List<Note> rest = new ArrayList<>();
            for (Note n : all) {
                if (ForumStore.time(n.composeTime).compareTo(nextTime) < 0) {
                    rest.add(n);
                }
            }
            return rest;
        }
        return all;
    }

    private static Reply listOf(ForumStore f, List<Note> notes, int pageNo, int pageSize, boolean total) {
        List<Object> list = new ArrayList<>();
        for (Note n : ForumStore.page(notes, pageNo, pageSize)) {
            list.add(f.listItem(n));
        }
        return Reply.ok(total ? Json.obj("total", notes.size(), "list", list) : Json.obj("list", list));
    }

    private static Reply essence(Exchange ex) {
        ForumStore f = ex.state().forum();
        Board b = f.board(ex.param("categoryId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        String sub = ex.param("sub", "");
        String author = ex.param("author", "");
        List<Note> all = f.notes(n -> n.boardId.equals(b.id) && n.recommended
                && (sub.isEmpty() || sub.equals(n.subItem))
                && (author.isEmpty() || author.equals(n.author)),
                Comparator.comparingLong((Note n) -> n.composeTime).reversed().thenComparing(n -> -n.id));
        return listOf(f, after(ex, all), 1, ex.intParam("pageSize", 20), false);
    }

    private static Comparator<Note> hottest(ForumStore f) {
        return Comparator.comparingInt((Note n) -> f.replyCount(n)).reversed()
                .thenComparing(Comparator.comparingInt((Note n) -> n.clickCount).reversed())
                .thenComparing(NEWEST);
    }

    private static Reply weekHot(Exchange ex) {
        ForumStore f = ex.state().forum();
        Board b = f.board(ex.param("itemId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        long since = System.currentTimeMillis() - 7 * 24 * 3600_000L;
        List<Note> all = f.notes(n -> n.boardId.equals(b.id) && n.replyTime >= since, hottest(f));
        return listOf(f, all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20), true);
    }

    private static Reply boardHot(Exchange ex) {
        ForumStore f = ex.state().forum();
        String name = ex.param("itemName", "");
        List<Board> named = f.boards(b -> b.name.equals(name) || b.id.equals(name));
        if (named.isEmpty()) {
            return Reply.ok(Json.obj("item", new ArrayList<>()));
        }
        Board b = named.get(0);
        Comparator<Note> order = ex.intParam("order", 0) == 1 ? hottest(f)
                : Comparator.comparingLong((Note n) -> n.replyTime).reversed().thenComparing(NEWEST);
        List<Note> all = f.notes(n -> n.boardId.equals(b.id), order);
        List<Note> page = ForumStore.page(after(ex, all), 1, ex.intParam("pageSize", 20));
        List<Object> item = new ArrayList<>();
        for (Note n : page) {
            item.add(f.listItem(n));
        }
        return Reply.ok(Json.obj("item", item, "total", all.size(),
                "nextId", page.isEmpty() ? 0 : page.get(page.size() - 1).id, "firstId", page.isEmpty() ? 0 : page.get(0).id));
    }

    private static Reply questions(Exchange ex) {
        ForumStore f = ex.state().forum();
        List<Note> all = f.notes(n -> "问答".equals(n.subItem), hottest(f));
        return listOf(f, all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20), true);
    }

    private static boolean holds(String text, String word) {
        return text != null && text.toLowerCase().contains(word);
    }

    private static Reply searchBoards(Exchange ex) {
        ForumStore f = ex.state().forum();
        String word = ex.param("word", "").toLowerCase();
        List<Object> list = new ArrayList<>();
        if (!word.isEmpty()) {
            for (Board b : f.boards(b -> holds(b.name, word) || holds(b.describe, word))) {
                list.add(f.moduleItem(b, ex.user()));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply searchThreads(Exchange ex) {
        ForumStore f = ex.state().forum();
        String word = ex.param("word", "").toLowerCase();
        String categoryId = ex.param("categoryId", "");
        Predicate<Note> match = n -> !word.isEmpty() && (holds(n.title, word) || holds(n.content, word))
                && (categoryId.isEmpty() || categoryId.equals(n.boardId));
        List<Note> all = f.notes(match, NEWEST);
        return listOf(f, all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20), true);
    }

    private static Reply boardInfo(Exchange ex) {
        ForumStore f = ex.state().forum();
        Board b = f.board(ex.param("categoryId", null));
        if (b == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        return Reply.ok(Json.obj(
                "id", b.id,
                "name", b.name,
                "type", b.type == null ? "" : b.type,
                "permission", 0,
                "permission_status", "",
                "describe", b.describe,
                "reply_count", f.replyCount(b),
                "member_counter", f.followerCount(b.id),
                "article_count", f.articleCount(b),
                "create_time", ForumStore.time(b.createdAt),
                "pic", "",
                "first_letter", b.id.isEmpty() ? "" : b.id.substring(0, 1).toUpperCase()));
    }

    private static Reply hotNotes(Exchange ex) {
        ForumStore f = ex.state().forum();
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        java.util.regex.Matcher m = VISITED.matcher(ex.param("categoryIds", ""));
        while (m.find()) {
            ids.add(m.group(1));
        }
        List<Note> all = f.notes(n -> ids.isEmpty() || ids.contains(n.boardId), hottest(f));
        return listOf(f, all, Math.max(1, ex.intParam("pageNo", 1)), 20, false);
    }

    /** One visited board in focusStand/fx's categoryIds: its id, "|" and its weight (one digit). */
    private static final java.util.regex.Pattern VISITED = java.util.regex.Pattern.compile("([^|]+)\\|\\d");

    private static Reply headerPictures(Exchange ex) {
        ForumStore f = ex.state().forum();
        List<Object> list = new ArrayList<>();
        for (Note n : ForumStore.page(f.notes(n -> n.recommended, NEWEST), 1, ex.intParam("pageSize", 3))) {
            Board b = f.board(n.boardId);
            list.add(Json.obj("appId", "bbs", "noteId", String.valueOf(n.id), "categoryId", n.boardId,
                    "categoryName", b == null ? "" : b.name, "title", n.title, "author", n.author,
                    "authorId", n.authorId, "content", ForumStore.summary(n.content),
                    "pic", ThreadxEndpoints.firstPicture(n.content), "time", ForumStore.time(n.composeTime),
                    "clickCount", n.clickCount));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply focusNotes(Exchange ex) {
        ForumStore f = ex.state().forum();
        Comparator<Note> order = "hot".equals(ex.param("type", "hot")) ? hottest(f) : NEWEST;
        return listOf(f, f.notes(n -> n.recommended, order), 1, 50, false);
    }

    private static Reply answers(Exchange ex) {
        ForumStore f = ex.state().forum();
        List<Object> list = new ArrayList<>();
        for (Note n : ForumStore.page(f.notes(n -> "问答".equals(n.subItem) && f.replyCount(n) > 0, hottest(f)),
                Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            List<ForumStore.ReplyRec> replies = f.replies(n);
            ForumStore.ReplyRec answer = replies.get(replies.size() - 1);
            Board b = f.board(n.boardId);
            list.add(Json.obj("title", n.title, "noteId", n.id, "categoryId", n.boardId, "categoryName", b == null ? "" : b.name,
                    "replyCount", replies.size(), "replyUserId", answer.authorId, "replyUserName", answer.author,
                    "replyContent", answer.content, "reward", 0));
        }
        return Reply.ok(Json.obj("list", list));
    }
}
