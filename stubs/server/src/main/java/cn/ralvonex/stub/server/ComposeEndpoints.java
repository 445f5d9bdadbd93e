/*
 * Stand-in for the app's server (see README): not the real service. Composing a new thread in a
 * board or a group.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.Map;

/**
 * <ul>
 * <li>{@code forumStand/compose} (POST; IssueReplyService → ForumConnector.newNote → ForumNote),
 * form categoryId, userId, userName, key, title, content, kind, loginip, cstr, bWeibo, [subitem,
 * articleKind, funcInfo, sourceAddress, forwardURL, voiceId, voiceTime, shortVideo, voteIds, lbs,
 * tag], Cookie: needs a logged-in user. The thread is stored at once and is the newest one in the
 * board's forumStand/list (and readable with forumStand/content); subitem becomes its
 * sub-section. data is the thread as the lists give it (noteId, categoryId, title, author, …).</li>
 * <li>{@code group/insertArticle} (POST; ForumConnector.insertArticle), form itemId, userId, key,
 * title, content, comeFrom, loginip, cstr, [voiceId, voiceTime]: the same for a group.</li>
 * <li>{@code group/insertGroupReply} (POST; ForumConnector.replyBuluNote), form itemId, articleId,
 * content, userId, key, loginip, cstr, [voiceId, voiceTime]: a reply to a group's thread, stored as
 * its next floor (forumStand/content shows it); data {replyId, floor, articleId, itemId}.</li>
 * </ul>
 * A request without a live login cookie is refused with code 201 and the message
 * "account login failed", the text the app looks for before it logs in again and retries.
 */
final class ComposeEndpoints implements Routes.Feature {

    /** The app's R.string.account_login_failed: its posting service re-logs in when it sees it. */
    static final String LOGIN_FAILED = "account login failed";

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/compose", ex -> compose(ex, ex.param("categoryId", null)));
        routes.add("group/insertArticle", ex -> compose(ex, ex.param("itemId", null)));
        routes.add("group/insertGroupReply", ComposeEndpoints::groupReply);
    }

    /** A reply to a group's thread: stored as the thread's next floor, as forumStand/reply does. */
    private static Reply groupReply(Exchange ex) {
        UserStore.User user = ex.user();
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, LOGIN_FAILED);
        }
        ForumStore f = ex.state().forum();
        Note n = f.note(ex.intParam("articleId", 0));
        String itemId = ex.param("itemId", null);
        if (n == null || (itemId != null && !itemId.equals(n.boardId))) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        if (!n.allowReply) {
            return Reply.fail(Reply.FORBIDDEN, "该帖已禁止回复");
        }
        String content = ex.param("content", "");
        String voiceId = ex.param("voiceId", null);
        if (content.isEmpty() && voiceId == null) {
            return Reply.fail(Reply.BAD_PARAMETER, "回复内容不能为空");
        }
        ForumStore.ReplyRec r = f.addReply(n, user, ex.param("content") == null ? "" : ex.param("content"), voiceId,
                ex.intParam("voiceTime", 0), System.currentTimeMillis());
        return Reply.ok("回复成功", Json.obj("replyId", r.id, "floor", r.floor, "articleId", n.id, "itemId", n.boardId));
    }

    private static Reply compose(Exchange ex, String boardId) {
        UserStore.User user = ex.user();
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, LOGIN_FAILED);
        }
        String userId = ex.param("userId", null);
        if (userId != null && !userId.equals(String.valueOf(user.id))) {
            return Reply.fail(Reply.FORBIDDEN, "用户信息不符，请重新登录");
        }
        ForumStore f = ex.state().forum();
        Board board = f.board(boardId);
        if (board == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        String title = ex.param("title", "");
        String content = ex.param("content", "");
        if (title.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "标题不能为空");
        }
        if (title.length() > 100) {
            return Reply.fail(Reply.BAD_PARAMETER, "标题不能超过100个字");
        }
        if (content.isEmpty() && ex.param("voiceId", null) == null && ex.param("shortVideo", null) == null) {
            return Reply.fail(Reply.BAD_PARAMETER, "内容不能为空");
        }
        Note n = f.addNote(board.id, user, title, ex.param("content") == null ? "" : ex.param("content"),
                ex.param("subitem", ex.param("subItem", "")), System.currentTimeMillis());
        if (n == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        QaEndpoints.questionPosted(ex.state(), n, ex.param("tag", null));
        ComposeVoteEndpoints.attached(ex.state(), n, ex.param("voteIds", null));
        VideoEndpoints.published(ex.state(), user, ex.param("shortVideo", null), n);
        Map<String, Object> data = f.listItem(n);
        data.put("id", n.id);
        data.put("articleId", n.id);
        data.put("itemId", n.boardId);
        return Reply.ok("发帖成功", data);
    }
}
