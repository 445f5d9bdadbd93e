/*
 * Stand-in for the app's server (see README): not the real service. What the thread screen asks
 * besides the thread itself: counting a view, the replies the reader liked, the thread's
 * managers and paid-protection info, and the comments on a reply.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.ForumStore.ReplyRec;
import cn.ralvonex.stub.server.ReadingStore.Comment;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code forumStand/addClick?item&articleId} (ForumConnector.addForumNoteClick): one more
 * view; data {clickCount}.</li>
 * <li>{@code proxy/forum/getUserLikeReplyIdList?item&articleId&pageNum} (NoteContentController →
 * ZanList): data.list of the ids of the replies on that page (100 a page) that the logged-in
 * reader liked; empty without a login.</li>
 * <li>{@code proxy/userVas/protectArticle.getArticleInfoAll?articleId&itemId} (ForumConnector
 * .getArtInfo → ArticleInfoBo): data {info{createTime (ms), userName, userId (the author),
 * permission 0, availableTime 0, itemId, articleId, protectCount 0}, managers[{createTime,
 * managerName, managerId}] (the board's managers), protectors[] (nobody has bought protection)}.</li>
 * <li>{@code forumStand/comment} (POST; ForumConnector.commentNote) form categoryId, noteId,
 * replyId, userId, userName, key, content, loginip, cstr, funcId, and {@code group/insertGroupComment}
 * (POST; commentBuluNote) form itemId, articleId, replyId, content, …: a comment on the reply,
 * needs the login cookie; data {id, time}.</li>
 * <li>{@code forumStand/getCommentList?categoryId&articleId&replyId[&pageNum]}
 * (ForumConnector.getNoteCommentList, data is the array) and {@code proxy/group/getCommentByPage
 * ?articleId&replyId&itemId&pageNo} (getCommentByPage, data.list): the reply's comments, oldest
 * first, 20 a page: [{id, author_id, author_name, content, comment_time}]. The app sends the reply
 * id as articleId and the thread id as replyId on the first of these, so either order is
 * taken.</li>
 * <li>{@code api/call.do?method=tyf.api.vote&merNum=boardId-noteId-replyId&token} (FenUtil.doVote, at the
 * setting fen_api_url; the route and the token method tyf.api.getVoteToken stand in WalletEndpoints): a like
 * of the reply, once a user; tyf.api.getDetailStatus?voteDetailId answers its result. Success is code 1.</li>
 * <li>{@code forumStand/updateArtLimit?item&artId&limit} (ForumConnector.closeNote; a manager of
 * the board): limit=true closes the thread to replies, false opens it again (forumStand/reply then
 * refuses / takes replies). {@code proxy/forumActionPrx/updateArtGrade?item&artId&grade}
 * (valueNote; a manager): grade 1 marks the thread recommended (it then stands in the recommend
 * tab, the board's essence list and pinned list), 0 takes that back.</li>
 * <li>{@code forumStand/getItemPower?item} (AnthorityConnector.getItemPower → ItemPowerList, the
 * thread screen's manage items): data {needsms false, list[{id}]}, the login user's powers on the
 * board: for its managers 117 (grading, updateArtGrade) and 119 (closing, updateArtLimit), for
 * anyone else none.</li>
 * </ul>
 */
final class ThreadExtraEndpoints implements Routes.Feature {

    private static final int COMMENTS_PER_PAGE = 20;

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/addClick", ThreadExtraEndpoints::addClick);
        routes.add("proxy/forum/getUserLikeReplyIdList", ThreadExtraEndpoints::likedReplies);
        routes.add("proxy/userVas/protectArticle.getArticleInfoAll", ThreadExtraEndpoints::articleInfo);
        routes.add("forumStand/comment", ex -> comment(ex, "categoryId", "noteId"));
        routes.add("group/insertGroupComment", ex -> comment(ex, "itemId", "articleId"));
        routes.add("forumStand/getCommentList", ex -> comments(ex, "categoryId", "pageNum", true));
        routes.add("proxy/group/getCommentByPage", ex -> comments(ex, "itemId", "pageNo", false));
        routes.add("forumStand/updateArtLimit", ThreadExtraEndpoints::closeNote);
        routes.add("proxy/forumActionPrx/updateArtGrade", ThreadExtraEndpoints::gradeNote);
        routes.add("forumStand/getItemPower", ThreadExtraEndpoints::powers);
    }

    private static Note note(Exchange ex, String boardParam, String noteParam) {
        Note n = ex.state().forum().note(ex.intParam(noteParam, 0));
        String board = ex.param(boardParam, null);
        if (n == null || (board != null && !board.equals(n.boardId))) {
            return null;
        }
        return n;
    }

    private static ReplyRec reply(ForumStore f, Note n, int replyId) {
        for (ReplyRec r : f.replies(n)) {
            if (r.id == replyId) {
                return r;
            }
        }
        return null;
    }

    private static Reply addClick(Exchange ex) {
        Note n = note(ex, "item", "articleId");
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        synchronized (n) {
            n.clickCount++;
        }
        return Reply.ok(Json.obj("clickCount", n.clickCount));
    }

    private static Reply likedReplies(Exchange ex) {
        Note n = note(ex, "item", "articleId");
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        User me = ex.user();
        List<Object> list = new ArrayList<>();
        if (me != null) {
            ReadingStore rs = ReadingStore.of(ex.state());
            int page = Math.max(1, ex.intParam("pageNum", 1));
            for (ReplyRec r : ForumStore.page(ex.state().forum().replies(n), page, ForumStore.REPLIES_PER_PAGE)) {
                if (rs.likes(me.id, r.id)) {
                    list.add(r.id);
                }
            }
        }
        return Reply.ok(Json.obj("total", list.size(), "list", list));
    }

    private static Reply articleInfo(Exchange ex) {
        Note n = note(ex, "itemId", "articleId");
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        ForumStore f = ex.state().forum();
        Board b = f.board(n.boardId);
        List<Object> managers = new ArrayList<>();
        if (b != null) {
            for (User u : ex.state().users().byIds(b.managers)) {
                managers.add(Json.obj("createTime", b.createdAt, "managerName", u.name, "managerId", u.id));
            }
        }
        return Reply.ok(Json.obj(
                "info", Json.obj(
                        "createTime", n.composeTime,
                        "userName", n.author,
                        "userId", n.authorId,
                        "permission", 0,
                        "availableTime", 0,
                        "itemId", n.boardId,
                        "articleId", String.valueOf(n.id),
                        "protectCount", 0),
                "managers", managers,
                "protectors", new ArrayList<>()));
    }

    private static Reply comment(Exchange ex, String boardParam, String noteParam) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        String userId = ex.param("userId", null);
        if (userId != null && !userId.equals(String.valueOf(me.id))) {
            return Reply.fail(Reply.FORBIDDEN, "用户信息不符，请重新登录");
        }
        Note n = note(ex, boardParam, noteParam);
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        ReplyRec r = reply(ex.state().forum(), n, ex.intParam("replyId", 0));
        if (r == null) {
            return Reply.fail(Reply.NOT_FOUND, "回复不存在");
        }
        String content = ex.param("content", "");
        if (content.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "评论内容不能为空");
        }
        Comment c = ReadingStore.of(ex.state()).addComment(n.id, r.id, me, content, System.currentTimeMillis());
        return Reply.ok("评论成功", Json.obj("id", c.id, "time", ForumStore.time(c.time)));
    }

    /**
     * A like of a floor (FenUtil.doVote, at the setting fen_api_url: api/call.do?method=tyf.api.vote): merNum
     * boardId-noteId-replyId and the token the user was just handed; a user likes a floor once. Success is code 1.
     */
    static Reply likeFloor(Exchange ex, User me) {
        ReadingStore rs = ReadingStore.of(ex.state());
        if (!rs.takeVoteToken(me.id, ex.param("token", ""))) {
            return Reply.fail(-204, "投票凭证无效");
        }
        String[] num = ex.param("merNum", "").split("-");
        Note n = num.length == 3 ? ex.state().forum().note(Integer.parseInt(num[1])) : null;
        ReplyRec r = n != null && n.boardId.equals(num[0]) ? reply(ex.state().forum(), n, Integer.parseInt(num[2])) : null;
        if (r == null) {
            return Reply.fail(-204, "回复不存在");
        }
        if (!rs.like(me.id, r.id)) {
            return Reply.fail(-1, "您已经赞过");
        }
        synchronized (r) {
            r.upCount++;
        }
        return Reply.envelope(200, true, 1, "", Json.obj("token", "", "voteDetailId", me.id + "-" + r.id));
    }

    /** The result of a like (tyf.api.getDetailStatus?voteDetailId, sent with no cookie); the stand-in keeps no scores. */
    static Reply likeResult(Exchange ex) {
        String[] id = ex.param("voteDetailId", "").split("-");
        if (id.length != 2 || !ReadingStore.of(ex.state()).likes(Integer.parseInt(id[0]), Integer.parseInt(id[1]))) {
            return Reply.fail(-204, "投票不存在");
        }
        return Reply.envelope(200, true, 1, "", Json.obj("userId", Integer.parseInt(id[0]), "doUserScore", 0, "getUserScore", 0));
    }

    private static Reply comments(Exchange ex, String boardParam, String pageParam, boolean bareArray) {
        ForumStore f = ex.state().forum();
        String board = ex.param(boardParam, null);
        int a = ex.intParam("articleId", 0);
        int b = ex.intParam("replyId", 0);
        Note n = f.note(a);
        ReplyRec r = n == null ? null : reply(f, n, b);
        if (r == null) {
            n = f.note(b);
            r = n == null ? null : reply(f, n, a);
        }
        if (r == null || (board != null && !board.equals(n.boardId))) {
            return Reply.fail(Reply.NOT_FOUND, "回复不存在");
        }
        int page = Math.max(1, ex.intParam(pageParam, 1));
        List<Object> list = new ArrayList<>();
        for (Comment c : ForumStore.page(ReadingStore.of(ex.state()).comments(n.id, r.id), page, COMMENTS_PER_PAGE)) {
            Map<String, Object> item = Json.obj(
                    "id", c.id,
                    "author_id", c.userId,
                    "author_name", c.userName,
                    "content", c.content,
                    "comment_time", ForumStore.time(c.time));
            list.add(item);
        }
        return bareArray ? Reply.ok(list) : Reply.ok(Json.obj("list", list));
    }

    /** The thread named by item/artId when the login user manages its board; else the refusal. */
    private static Object managed(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Note n = note(ex, "item", "artId");
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        Board b = ex.state().forum().board(n.boardId);
        if (b == null || !b.managers.contains(me.id)) {
            return Reply.fail(Reply.FORBIDDEN, "只有版主可以这样做");
        }
        return n;
    }

    private static Reply powers(Exchange ex) {
        User me = ex.user();
        Board b = ex.state().forum().board(ex.param("item", null));
        List<Object> list = new ArrayList<>();
        if (me != null && b != null && b.managers.contains(me.id)) {
            list.add(Json.obj("id", "117"));
            list.add(Json.obj("id", "119"));
        }
        return Reply.ok(Json.obj("needsms", false, "list", list));
    }

    private static Reply closeNote(Exchange ex) {
        Object o = managed(ex);
        if (o instanceof Reply) {
            return (Reply) o;
        }
        Note n = (Note) o;
        n.allowReply = !"true".equals(ex.param("limit", "true"));
        return Reply.ok(n.allowReply ? "已开放回复" : "已关闭回复", Json.obj("allowReply", n.allowReply));
    }

    private static Reply gradeNote(Exchange ex) {
        Object o = managed(ex);
        if (o instanceof Reply) {
            return (Reply) o;
        }
        Note n = (Note) o;
        n.recommended = ex.intParam("grade", 0) == 1;
        return Reply.ok("操作成功", Json.obj("grade", n.recommended ? 1 : 0));
    }
}
