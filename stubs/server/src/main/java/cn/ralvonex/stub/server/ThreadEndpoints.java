/*
 * Stand-in for the app's server (see README): not the real service. A thread: reading it page by
 * page, and replying to it.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.ForumStore.ReplyRec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code forumStand/content?categoryId&noteId&pageNo[&sourceAddress][&reflash=1][&sub]
 * [&bReadFoldReply=false][&richHtml=1]} (NoteContentController → ForumConnector.getNoteContent →
 * NoteContentList): the thread's fields (id, categoryId, categoryName, itemType, title, authorId,
 * author, composeTime, replyTime, clickCount, replyCount, pageCount, pageIndex, allowReply, url,
 * mobileUrl, media, grade, subItem) and data.list of its posts, 100 replies a page. Page 1 starts
 * with the thread's own post (replyId 0, floor 0; its text also as the top-level content, which
 * the app copies into that first item). Replies: replyId, authorId, author, replyTime, floor,
 * content, upCount, commentCount, and extend{voiceId, voiceTime} for a voice reply. On every page
 * likeReplyList: the hot replies (those with likes, most liked first, at most 5), same fields;
 * lzhShang: the rewards paid to the thread (see WalletEndpoints.noteRewards). A
 * thread composed with a short video also has sVideo: its videos (see ThreadxEndpoints.videos). A
 * thread with a bounty has extend{post_reward}: the bounty's JSON text (see ForumStore.Note.postReward).</li>
 * <li>{@code forumStand/reply} (POST; IssueReplyService → ForumConnector.replyNote), form
 * categoryId, noteId, userId, userName, key, content, payment, loginip, cstr, [voiceId,
 * voiceTime, lbs], Cookie: needs a logged-in user (the login cookie); the reply is stored as the
 * thread's next floor and is in the next forumStand/content. cstr is not checked. The app reads only
 * the envelope; data carries replyId and floor.</li>
 * <li>forumStand/content's hongbao: the thread's red packet while it lasts (see RedPacketEndpoints).</li>
 * </ul>
 */
final class ThreadEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/content", ThreadEndpoints::content);
        routes.add("forumStand/reply", ThreadEndpoints::reply);
    }

    /** The thread named by noteId (and categoryId, when given), or null. */
    private static Note note(Exchange ex) {
        Note n = ex.state().forum().note(ex.intParam("noteId", 0));
        String categoryId = ex.param("categoryId", null);
        if (n == null || (categoryId != null && !categoryId.equals(n.boardId))) {
            return null;
        }
        return n;
    }

    private static Reply content(Exchange ex) {
        ForumStore f = ex.state().forum();
        Note n = note(ex);
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        Board board = f.board(n.boardId);
        List<ReplyRec> replies = f.replies(n);
        int per = ForumStore.REPLIES_PER_PAGE;
        int pageCount = Math.max(1, (replies.size() + per - 1) / per);
        int pageNo = Math.max(1, ex.intParam("pageNo", 1));

        List<Object> list = new ArrayList<>();
        if (pageNo == 1) {
            list.add(Json.obj(
                    "replyId", 0,
                    "authorId", n.authorId,
                    "author", n.author,
                    "replyTime", ForumStore.time(n.composeTime),
                    "floor", 0,
                    "content", n.content,
                    "upCount", n.upCount,
                    "commentCount", 0));
        }
        for (ReplyRec r : ForumStore.page(replies, pageNo, per)) {
            Map<String, Object> item = Json.obj(
                    "replyId", r.id,
                    "authorId", r.authorId,
                    "author", r.author,
                    "replyTime", ForumStore.time(r.time),
                    "floor", r.floor,
                    "content", r.content,
                    "upCount", r.upCount,
                    "commentCount", 0);
            if (r.voiceId != null) {
                item.put("extend", Json.obj("voiceId", r.voiceId, "voiceTime", r.voiceTime));
            }
            list.add(item);
        }

        Map<String, Object> data = Json.obj(
                "id", n.id,
                "categoryId", n.boardId,
                "categoryName", board == null ? "" : board.name,
                "itemType", board == null || board.type == null ? "" : board.type,
                "title", n.title,
                "authorId", n.authorId,
                "author", n.author,
                "composeTime", ForumStore.time(n.composeTime),
                "replyTime", ForumStore.time(n.replyTime),
                "clickCount", n.clickCount,
                "replyCount", replies.size(),
                "pageCount", pageCount,
                "pageIndex", pageNo,
                "allowReply", n.allowReply,
                "url", "",
                "mobileUrl", "",
                "media", 0,
                "grade", "",
                "subItem", n.subItem);
        if (pageNo == 1) {
            data.put("content", n.content);
        }
        if (n.postReward != null) {
            data.put("extend", Json.obj("post_reward", n.postReward));
        }
        ComposeVoteEndpoints.media(ex.state(), n, data);
        data.put("list", list);
        data.put("likeReplyList", hotReplies(replies));
        data.put("lzhShang", WalletEndpoints.noteRewards(ex.state(), n, ex.user()));
        data.put("hongbao", RedPacketEndpoints.onNote(ex.state(), n));
        List<Object> videos = ThreadxEndpoints.videos(ex, n);
        if (!videos.isEmpty()) {
            data.put("sVideo", videos);
        }
        return Reply.ok(data);
    }

    /** The thread's hot replies: those with likes, most liked first (ties: earlier floor), at most 5. */
    private static List<Object> hotReplies(List<ReplyRec> replies) {
        List<ReplyRec> liked = new ArrayList<>();
        for (ReplyRec r : replies) {
            if (r.upCount > 0) {
                liked.add(r);
            }
        }
        liked.sort((a, b) -> a.upCount != b.upCount ? b.upCount - a.upCount : a.floor - b.floor);
        List<Object> hot = new ArrayList<>();
        for (ReplyRec r : liked.subList(0, Math.min(5, liked.size()))) {
            hot.add(Json.obj("replyId", r.id, "authorId", r.authorId, "author", r.author,
                    "replyTime", ForumStore.time(r.time), "floor", r.floor, "content", r.content,
                    "upCount", r.upCount, "commentCount", 0));
        }
        return hot;
    }

    private static Reply reply(Exchange ex) {
        UserStore.User user = ex.user();
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        String userId = ex.param("userId", null);
        if (userId != null && !userId.equals(String.valueOf(user.id))) {
            return Reply.fail(Reply.FORBIDDEN, "用户信息不符，请重新登录");
        }
        Note n = note(ex);
        if (n == null) {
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
        ReplyRec r = ex.state().forum().addReply(n, user, ex.param("content") == null ? "" : ex.param("content"), voiceId,
                ex.intParam("voiceTime", 0), System.currentTimeMillis());
        return Reply.ok("回复成功", Json.obj(
                "replyId", r.id,
                "floor", r.floor,
                "noteId", n.id,
                "categoryId", n.boardId,
                "replyTime", ForumStore.time(r.time)));
    }
}
