/*
 * Stand-in for the app's server (see README): not the real service. A user's bookmarks (marks) of
 * threads, with the count of replies since last looked, and the browsing history.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.ReadingStore.Mark;
import cn.ralvonex.stub.server.ReadingStore.Visit;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every call needs the login cookie; the marks and history are the login user's.
 * <ul>
 * <li>{@code q/mark/bbsMarkAdd?categoryId&title&noteId&userId&userName&markResId&markFloorId}
 * (MarkConnector.addMark; userId/userName name the thread's author): bookmarks the thread at that
 * page (markResId) and floor, or moves the existing bookmark there.</li>
 * <li>{@code q/mark/bbsMarkSelect?pageSize&pageNo&order&isNew} (getMarkList → MarkList): data
 * {total, pageSize, pageNo, list[{id, userId, title, content, author, noteId, categoryId,
 * categoryName, categoryUrl, markPageIndex, markResId, markFloorId, updateResId, updateFloorId,
 * updateResCount, updateCountSwitch, updateTime, collectTime, forwardURL, noteType}]}.
 * updateResCount is the replies posted since the user last looked; isNew=1 keeps the marks that
 * have some (and the alert on); order=1 sorts by the thread's last reply, else by when marked.</li>
 * <li>{@code q/mark/update?categoryId&noteId} (updateMarkCount): the user has seen the thread, its
 * new-reply count goes to 0. {@code proxy/qing/updateCountSwitch?blockId&articleId&open}
 * (NewMicrobbsConnector.markAlertSwitch): turns the mark's update alert on (1) or off (0).</li>
 * <li>{@code q/mark/bbsMarkDel?categoryId&noteId} (delMark), {@code q/mark/bbsMarkDelAll?ids}
 * (delMarkByIds; mark ids or thread ids, comma-separated): remove marks.</li>
 * <li>{@code proxy/viewLogPrx/update?author&articleId&item&title&floor} (HistoryConnector
 * .upDataHistoryInfo): records the visit, the entry moves to the top; data {count, list} with the
 * entry.</li>
 * <li>{@code proxy/viewLogPrx/getList?pageSize&pageNum} (getHistoryList): data {count,
 * list[{item, article_id, user_name, title, time, page_num, floor}]}, latest first.</li>
 * <li>{@code proxy/viewLogPrx/deleteViewLog?item&articleId}, {@code proxy/viewLogPrx
 * /deleteAllViewLog} (delItemHistory): remove one entry / all.</li>
 * </ul>
 */
final class MarkEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("q/mark/bbsMarkAdd", MarkEndpoints::addMark);
        routes.add("q/mark/bbsMarkSelect", MarkEndpoints::marks);
        routes.add("q/mark/update", MarkEndpoints::seen);
        routes.add("proxy/qing/updateCountSwitch", MarkEndpoints::alertSwitch);
        routes.add("q/mark/bbsMarkDel", MarkEndpoints::delMark);
        routes.add("q/mark/bbsMarkDelAll", MarkEndpoints::delMarks);
        routes.add("proxy/viewLogPrx/update", MarkEndpoints::visit);
        routes.add("proxy/viewLogPrx/getList", MarkEndpoints::history);
        routes.add("proxy/viewLogPrx/deleteViewLog", MarkEndpoints::deleteVisit);
        routes.add("proxy/viewLogPrx/deleteAllViewLog", MarkEndpoints::deleteAllVisits);
    }

    private static Note note(Exchange ex, String boardParam, String noteParam) {
        Note n = ex.state().forum().note(ex.intParam(noteParam, 0));
        String board = ex.param(boardParam, null);
        if (n == null || (board != null && !board.equals(n.boardId))) {
            return null;
        }
        return n;
    }

    private static Reply addMark(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Note n = note(ex, "categoryId", "noteId");
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        ReadingStore rs = ReadingStore.of(ex.state());
        boolean existed = rs.mark(me.id, n.id) != null;
        Mark m = rs.addMark(me.id, n, Math.max(1, ex.intParam("markResId", 1)), Math.max(0, ex.intParam("markFloorId", 0)),
                System.currentTimeMillis());
        m.seenReplies = ex.state().forum().replyCount(n);
        return Reply.ok(existed ? "书签已更新" : "收藏成功", Json.obj("id", String.valueOf(m.id)));
    }

    private static Map<String, Object> markItem(ForumStore f, Mark m, Note n) {
        Board b = f.board(n.boardId);
        int replies = f.replyCount(n);
        List<ForumStore.ReplyRec> rs = f.replies(n);
        ForumStore.ReplyRec last = rs.isEmpty() ? null : rs.get(rs.size() - 1);
        return Json.obj(
                "id", String.valueOf(m.id),
                "userId", n.authorId,
                "title", n.title,
                "content", ForumStore.summary(n.content),
                "author", n.author,
                "noteId", n.id,
                "categoryId", n.boardId,
                "categoryName", b == null ? "" : b.name,
                "categoryUrl", "",
                "markPageIndex", m.markPage,
                "markResId", m.markPage,
                "markFloorId", m.markFloor,
                "updateResId", last == null ? 0 : last.id,
                "updateFloorId", last == null ? 0 : last.floor,
                "updateResCount", Math.max(0, replies - m.seenReplies),
                "updateCountSwitch", m.alert ? 1 : 0,
                "updateTime", ForumStore.time(n.replyTime),
                "collectTime", ForumStore.time(m.collectTime),
                "forwardURL", "",
                "noteType", "");
    }

    private static Reply marks(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        ForumStore f = ex.state().forum();
        boolean onlyNew = ex.intParam("isNew", 0) == 1;
        List<Object[]> rows = new ArrayList<>();
        for (Mark m : ReadingStore.of(ex.state()).marks(me.id)) {
            Note n = f.note(m.noteId);
            if (n == null) {
                continue;
            }
            if (onlyNew && (!m.alert || f.replyCount(n) <= m.seenReplies)) {
                continue;
            }
            rows.add(new Object[] {m, n});
        }
        if (ex.intParam("order", 0) == 1) {
            rows.sort((a, b) -> Long.compare(((Note) b[1]).replyTime, ((Note) a[1]).replyTime));
        }
        int pageSize = ex.intParam("pageSize", 20);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        int pageNo = Math.max(1, ex.intParam("pageNo", 1));
        List<Object> list = new ArrayList<>();
        for (Object[] r : ForumStore.page(rows, pageNo, pageSize)) {
            list.add(markItem(f, (Mark) r[0], (Note) r[1]));
        }
        return Reply.ok(Json.obj("total", rows.size(), "pageSize", pageSize, "pageNo", pageNo, "list", list));
    }

    private static Reply seen(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Note n = note(ex, "categoryId", "noteId");
        Mark m = n == null ? null : ReadingStore.of(ex.state()).mark(me.id, n.id);
        if (m == null) {
            return Reply.fail(Reply.NOT_FOUND, "书签不存在");
        }
        m.seenReplies = ex.state().forum().replyCount(n);
        return Reply.ok(Json.obj());
    }

    private static Reply alertSwitch(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Note n = note(ex, "blockId", "articleId");
        Mark m = n == null ? null : ReadingStore.of(ex.state()).mark(me.id, n.id);
        if (m == null) {
            return Reply.fail(Reply.NOT_FOUND, "书签不存在");
        }
        m.alert = ex.intParam("open", 1) != 0;
        return Reply.ok(Json.obj("open", m.alert ? 1 : 0));
    }

    private static Reply delMark(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Note n = note(ex, "categoryId", "noteId");
        Mark m = n == null ? null : ReadingStore.of(ex.state()).mark(me.id, n.id);
        if (m == null) {
            return Reply.fail(Reply.NOT_FOUND, "书签不存在");
        }
        ReadingStore.of(ex.state()).removeMarks(me.id, java.util.Collections.singleton(m.id));
        return Reply.ok("已取消收藏", Json.obj());
    }

    private static Reply delMarks(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int n = ReadingStore.of(ex.state()).removeMarks(me.id, SocialStore.ids(ex.param("ids")));
        return Reply.ok("已删除", Json.obj("count", n));
    }

    private static Map<String, Object> visitItem(Visit v) {
        return Json.obj(
                "item", v.boardId,
                "article_id", v.noteId,
                "user_name", v.author,
                "title", v.title,
                "time", ForumStore.time(v.time),
                "page_num", v.floor / ForumStore.REPLIES_PER_PAGE + 1,
                "floor", v.floor);
    }

    private static Reply visit(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Note n = note(ex, "item", "articleId");
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        String title = ex.param("title", n.title);
        String author = ex.param("author", n.author);
        if ("null".equals(title)) {
            title = n.title;
        }
        if ("null".equals(author)) {
            author = n.author;
        }
        ReadingStore rs = ReadingStore.of(ex.state());
        Visit v = rs.visit(me.id, n.boardId, n.id, author, title, Math.max(0, ex.intParam("floor", 0)),
                System.currentTimeMillis());
        List<Object> list = new ArrayList<>();
        list.add(visitItem(v));
        return Reply.ok(Json.obj("count", rs.visits(me.id).size(), "list", list));
    }

    private static Reply history(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        List<Visit> all = ReadingStore.of(ex.state()).visits(me.id);
        List<Object> list = new ArrayList<>();
        for (Visit v : ForumStore.page(all, Math.max(1, ex.intParam("pageNum", 1)), ex.intParam("pageSize", 20))) {
            list.add(visitItem(v));
        }
        return Reply.ok(Json.obj("count", all.size(), "list", list));
    }

    private static Reply deleteVisit(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int n = ReadingStore.of(ex.state()).removeVisits(me.id, ex.param("item", null), ex.intParam("articleId", 0));
        if (n == 0) {
            return Reply.fail(Reply.NOT_FOUND, "记录不存在");
        }
        return Reply.ok("已删除", Json.obj("count", n));
    }

    private static Reply deleteAllVisits(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int n = ReadingStore.of(ex.state()).removeVisits(me.id, null, null);
        return Reply.ok("已清空", Json.obj("count", n));
    }
}
