/*
 * Stand-in for the app's server (see README): not the real service. The post list of a microBBS
 * circle (a group of the forum, MicrobbsEndpoints) and its essence tab.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code proxy/group/getArticles?itemId&curPageNo&pageSize&orderType&searchType&getSummary}
 * (ForumConnector.getBuluNote, MicroBBSActivity's tabs through ArticleListActivityHelper →
 * ForumNote.parseBulu): data {list, total} of the circle's posts. orderType 0: latest reply
 * first, 1: newest post first; searchType 2: only the essence (recommended) posts, else all.
 * curPageNo is 1-based. Items: articleId (the post), groupId and itemId (the circle), title,
 * content (the summary), writerId, writerName, userId, userName, createTime and replyTime (epoch
 * milliseconds), replyCount, clickCount, grade ("1" for essence, else ""), media 0. A secret
 * circle's posts are for its members only; an empty list answers with the message the app takes
 * for "no posts" (本版暂未无帖子 / 本版暂未提供精华帖子, 请返回阅读).</li>
 * </ul>
 * Posting into a circle is group/insertArticle (ComposeEndpoints).
 */
final class CirclePostEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("proxy/group/getArticles", CirclePostEndpoints::articles);
    }

    private static Reply articles(Exchange ex) {
        State s = ex.state();
        ForumStore f = s.forum();
        Board b = f.board(ex.param("itemId", null));
        if (b == null || !b.group) {
            return Reply.fail(Reply.NOT_FOUND, "部落不存在");
        }
        MicrobbsEndpoints.Store st = MicrobbsEndpoints.store(s);
        int permission;
        synchronized (st) {
            permission = st.extra(b.id).permission;
        }
        if (permission == 3 && MicrobbsEndpoints.userState(s, b, ex.user()) < 0) {
            return Reply.fail(Reply.FORBIDDEN, "该部落仅限成员浏览");
        }
        boolean essence = ex.intParam("searchType", 1) == 2;
        Comparator<Note> order = ex.intParam("orderType", 0) == 1
                ? Comparator.comparingLong((Note n) -> n.composeTime).thenComparingInt(n -> n.id).reversed()
                : Comparator.comparingLong((Note n) -> n.replyTime).thenComparingInt(n -> n.id).reversed();
        List<Note> all = f.notes(n -> n.boardId.equals(b.id) && (!essence || n.recommended), order);
        if (all.isEmpty()) {
            return Reply.fail(Reply.NOT_FOUND, essence ? "本版暂未提供精华帖子，请返回阅读" : "本版暂未无帖子，请返回阅读");
        }
        List<Object> list = new ArrayList<>();
        for (Note n : ForumStore.page(all, ex.intParam("curPageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(item(f, n));
        }
        return Reply.ok(Json.obj("list", list, "total", all.size()));
    }

    /** A post as ForumNote.parseBulu reads it. */
    private static Map<String, Object> item(ForumStore f, Note n) {
        return Json.obj(
                "articleId", n.id,
                "groupId", n.boardId,
                "itemId", n.boardId,
                "title", n.title,
                "content", ForumStore.summary(n.content),
                "writerId", String.valueOf(n.authorId),
                "writerName", n.author,
                "userId", n.authorId,
                "userName", n.author,
                "createTime", n.composeTime,
                "replyTime", n.replyTime,
                "replyCount", f.replyCount(n),
                "clickCount", n.clickCount,
                "grade", n.recommended ? "1" : "",
                "media", 0);
    }
}
