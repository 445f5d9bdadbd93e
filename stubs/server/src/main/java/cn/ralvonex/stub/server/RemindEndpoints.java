/*
 * Stand-in for the app's server (see README): not the real service. The forum reminders: replies
 * to the user's threads and comments on the user's replies, read from the forum itself.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.ForumStore.ReplyRec;
import cn.ralvonex.stub.server.ReadingStore.Comment;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A reminder is not stored: it is a reply someone else posted in the user's thread (RemindBo
 * type 2, id = the reply id) or a comment someone else made on the user's reply (type 3, id = the
 * comment id). The user's read and deleted marks are kept per reminder id. "type" 20 keeps the
 * question threads (sub-section 问答) only, any other type takes all. Every call needs the login
 * cookie.
 * <ul>
 * <li>{@code proxy/forumUserPrx/getUserNoticeList?pageSize&pageNum[&bClear]&type}
 * (RemindConnector.getRemindList/getQARemindList → RemindList): data {page_count, rows[{id, type,
 * kind, categoryId, noteId, floor, title, message, forwardURL, sub_item, fromUserId, fromUserName,
 * replyUserId, replyUserName, replyCount, commentCount (1 while unread), permission, createTime}]},
 * newest first; bClear=true marks them all read after answering.</li>
 * <li>{@code proxy/forumUserPrx/getUserNoticeCount?type&bClear} (getUnreadRemindCount →
 * RemindCountBo {reply_notice_count, comment_notice_count, attention_notice_count};
 * getUnreadQARemindCount (type 20) → RemindQACountBo {wenda_reply_notice_count,
 * wenda_comment_notice_count, the other wenda_* counts 0}): the unread ones.</li>
 * <li>{@code proxy/forumUserPrx/clearUserNotice?ids[&type]&source} (clearRemindCountByIds,
 * clearUserNotice): those read; {@code proxy/forumUserPrx/clearUserNoticeCount?type}
 * (clearRemindCountByType): all read; {@code proxy/forumUserPrx/deleteUserNoticeList?type&ids}
 * (deleteUserNoticeList): those deleted.</li>
 * </ul>
 */
final class RemindEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("proxy/forumUserPrx/getUserNoticeList", RemindEndpoints::list);
        routes.add("proxy/forumUserPrx/getUserNoticeCount", RemindEndpoints::count);
        routes.add("proxy/forumUserPrx/clearUserNotice", RemindEndpoints::clearIds);
        routes.add("proxy/forumUserPrx/clearUserNoticeCount", RemindEndpoints::clearAll);
        routes.add("proxy/forumUserPrx/deleteUserNoticeList", RemindEndpoints::delete);
    }

    /** [id, type (2 or 3), time, row] of the user's live reminders, newest first. */
    private static List<Object[]> reminders(State s, User me, boolean questionsOnly) {
        ForumStore f = s.forum();
        ReadingStore rs = ReadingStore.of(s);
        List<Object[]> out = new ArrayList<>();
        for (Note n : f.notes(n -> n.authorId == me.id && (!questionsOnly || "问答".equals(n.subItem)),
                Comparator.comparingInt(n -> n.id))) {
            for (ReplyRec r : f.replies(n)) {
                if (r.authorId == me.id || rs.remindDeleted(me.id, r.id)) {
                    continue;
                }
                boolean unread = !rs.remindRead(me.id, r.id);
                Map<String, Object> row = row(r.id, 2, n, r.floor, r.content, r.authorId, r.author, r.time);
                row.put("replyCount", unread ? 1 : 0);
                out.add(new Object[] {r.id, 2, r.time, row, unread});
            }
        }
        for (Comment c : rs.allComments()) {
            Note n = f.note(c.noteId);
            if (n == null || c.userId == me.id || rs.remindDeleted(me.id, c.id)
                    || (questionsOnly && !"问答".equals(n.subItem))) {
                continue;
            }
            ReplyRec mine = null;
            for (ReplyRec r : f.replies(n)) {
                if (r.id == c.replyId && r.authorId == me.id) {
                    mine = r;
                }
            }
            if (mine == null) {
                continue;
            }
            boolean unread = !rs.remindRead(me.id, c.id);
            Map<String, Object> row = row(c.id, 3, n, mine.floor, c.content, c.userId, c.userName, c.time);
            row.put("commentCount", unread ? 1 : 0);
            out.add(new Object[] {c.id, 3, c.time, row, unread});
        }
        out.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        return out;
    }

    private static Map<String, Object> row(int id, int type, Note n, int floor, String message, int fromId,
            String fromName, long time) {
        return Json.obj(
                "id", id,
                "type", type,
                "kind", "",
                "categoryId", n.boardId,
                "noteId", n.id,
                "floor", floor,
                "title", n.title,
                "message", message,
                "forwardURL", "",
                "sub_item", n.subItem,
                "fromUserId", fromId,
                "fromUserName", fromName,
                "replyUserId", fromId,
                "replyUserName", fromName,
                "replyCount", 0,
                "commentCount", 0,
                "permission", 0,
                "createTime", ForumStore.time(time));
    }

    private static Set<Integer> idsOf(List<Object[]> reminders) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Object[] r : reminders) {
            ids.add((Integer) r[0]);
        }
        return ids;
    }

    private static Reply list(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        List<Object[]> all = reminders(ex.state(), me, ex.intParam("type", 0) == 20);
        int pageSize = ex.intParam("pageSize", 20);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        List<Object> rows = new ArrayList<>();
        for (Object[] r : ForumStore.page(all, Math.max(1, ex.intParam("pageNum", 1)), pageSize)) {
            rows.add(r[3]);
        }
        if ("true".equals(ex.param("bClear", "false"))) {
            ReadingStore.of(ex.state()).markRemindsRead(me.id, idsOf(all));
        }
        return Reply.ok(Json.obj("page_count", (all.size() + pageSize - 1) / pageSize, "rows", rows));
    }

    private static Reply count(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        boolean qa = ex.intParam("type", 0) == 20;
        List<Object[]> all = reminders(ex.state(), me, qa);
        int replies = 0;
        int comments = 0;
        for (Object[] r : all) {
            if ((Boolean) r[4]) {
                if ((Integer) r[1] == 2) {
                    replies++;
                } else {
                    comments++;
                }
            }
        }
        if ("true".equals(ex.param("bClear", "false"))) {
            ReadingStore.of(ex.state()).markRemindsRead(me.id, idsOf(all));
        }
        if (qa) {
            return Reply.ok(Json.obj(
                    "wenda_reply_notice_count", replies,
                    "wenda_comment_notice_count", comments,
                    "wenda_answer_income_notice_count", 0,
                    "wenda_be_invite_answer_notice_count", 0,
                    "wenda_attention_notice_count", 0,
                    "wenda_be_invite_notice_count", 0,
                    "wenda_refund_notice_count", 0,
                    "wenda_up_notice_count", 0));
        }
        return Reply.ok(Json.obj(
                "reply_notice_count", replies,
                "comment_notice_count", comments,
                "attention_notice_count", 0));
    }

    private static Reply clearIds(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        ReadingStore.of(ex.state()).markRemindsRead(me.id, SocialStore.ids(ex.param("ids")));
        return Reply.ok(Json.obj());
    }

    private static Reply clearAll(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        ReadingStore.of(ex.state()).markRemindsRead(me.id,
                idsOf(reminders(ex.state(), me, ex.intParam("type", 0) == 20)));
        return Reply.ok(Json.obj());
    }

    private static Reply delete(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        ReadingStore.of(ex.state()).deleteReminds(me.id, SocialStore.ids(ex.param("ids")));
        return Reply.ok("删除成功", Json.obj());
    }
}
