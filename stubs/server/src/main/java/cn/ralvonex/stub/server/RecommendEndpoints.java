/*
 * Stand-in for the app's server (see README): not the real service. The recommend tab: its
 * classify list, the recommended threads and the hot ranking.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * <ul>
 * <li>{@code forumStand/getRecommendItem} (TYRecommendFragment → ClassifyUtil, PreferConnector →
 * RecommendClassifyBo): data.list[{itemName, categoryId}], the boards (not the groups).</li>
 * <li>{@code forumStand/getRecommendArt?pageSize&pageNo} (TYRecommendRequest → ForumNote,
 * PreferConnector's "list" reader): the threads marked recommended, latest reply first, as
 * data.list with total.</li>
 * <li>{@code forumStand/hotw?type=<tech|pubtech|pub>&pageSize&pageNo} (TYHotRankingRequest,
 * ForumConnector.getForumHotNewNote → ForumNote): threads of the secondary boards (tech), the
 * primary ones (pub) or both (pubtech; any other type: all boards), hottest first (replies, then
 * clicks), as data.list with total.</li>
 * </ul>
 */
final class RecommendEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/getRecommendItem", RecommendEndpoints::classify);
        routes.add("forumStand/getRecommendArt", RecommendEndpoints::recommended);
        routes.add("forumStand/hotw", RecommendEndpoints::hot);
    }

    private static Reply classify(Exchange ex) {
        List<Object> list = new ArrayList<>();
        for (Board b : ex.state().forum().boards(b -> !b.group)) {
            list.add(Json.obj("itemName", b.name, "categoryId", b.id));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply recommended(Exchange ex) {
        ForumStore f = ex.state().forum();
        List<Note> all = f.notes(n -> n.recommended,
                Comparator.comparingLong((Note n) -> n.replyTime).reversed().thenComparing(n -> -n.id));
        return page(ex, f, all, 10);
    }

    private static Reply hot(Exchange ex) {
        ForumStore f = ex.state().forum();
        String type = ex.param("type", "");
        Predicate<Board> boards;
        if ("tech".equals(type)) {
            boards = b -> !b.group && !ForumStore.TYPE_PUBLIC.equals(b.type);
        } else if ("pub".equals(type)) {
            boards = b -> !b.group && ForumStore.TYPE_PUBLIC.equals(b.type);
        } else if ("pubtech".equals(type)) {
            boards = b -> !b.group;
        } else {
            boards = b -> true;
        }
        List<Note> all = f.notes(n -> {
            Board b = f.board(n.boardId);
            return b != null && boards.test(b);
        }, Comparator.comparingInt((Note n) -> f.replyCount(n)).reversed()
                .thenComparing(Comparator.comparingInt((Note n) -> n.clickCount).reversed())
                .thenComparing(n -> -n.id));
        return page(ex, f, all, 20);
    }

    private static Reply page(Exchange ex, ForumStore f, List<Note> all, int defaultSize) {
        int pageSize = ex.intParam("pageSize", defaultSize);
        if (pageSize <= 0) {
            pageSize = defaultSize;
        }
        int pageNo = Math.max(1, ex.intParam("pageNo", 1));
        List<Object> list = new ArrayList<>();
        for (Note n : ForumStore.page(all, pageNo, pageSize)) {
            list.add(f.listItem(n));
        }
        return Reply.ok(Json.obj("list", list, "total", all.size(), "pageNo", pageNo, "pageSize", pageSize));
    }
}
