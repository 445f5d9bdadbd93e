/*
 * Stand-in for the app's server (see README): not the real service. "My Q&A": the question
 * threads a user asked, and those the user answered.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * <ul>
 * <li>{@code forumStand/getUserPostList?userId&nextId&pageSize&type&kindId=3} (ForumConnector.getQAList →
 * MyQAList of ForumNote; the path itself is ProfileEndpoints', which hands kindId 3, the Q&A zone,
 * to {@link #myQa}): data {list, nextId} of the user's question threads (sub-section 问答), newest
 * first, below nextId (the answer's nextId is the last one listed). The type's digits pick what
 * is listed: 1 the questions asked, 2 the questions answered (replied to), 3 comments (none here).</li>
 * </ul>
 */
final class ReadingEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
    }

    static Reply myQa(Exchange ex) {
        UserStore.User u = ex.state().users().byId(ex.intParam("userId", 0));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        String type = ex.param("type", "0");
        boolean asked = type.contains("1");
        boolean answered = type.contains("2");
        int nextId = ex.intParam("nextId", 0);
        int pageSize = ex.intParam("pageSize", 20);
        ForumStore f = ex.state().forum();
        List<Object> list = new ArrayList<>();
        int last = 0;
        for (Note n : f.notes(n -> QaEndpoints.QA_SUB.equals(n.subItem), Comparator.comparingInt((Note n) -> n.id).reversed())) {
            if (list.size() >= (pageSize <= 0 ? 20 : pageSize)) {
                break;
            }
            if (nextId > 0 && n.id >= nextId) {
                continue;
            }
            boolean mine = asked && n.authorId == u.id;
            if (!mine && answered) {
                for (ForumStore.ReplyRec r : f.replies(n)) {
                    mine |= r.authorId == u.id;
                }
            }
            if (mine) {
                list.add(f.listItem(n));
                last = n.id;
            }
        }
        return Reply.ok(Json.obj("list", list, "nextId", last));
    }
}
