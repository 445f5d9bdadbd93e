/*
 * Stand-in for the app's server (see README): not the real service. The recommend tab: its
 * classify list, the recommended threads and the hot ranking.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * <ul>
 * <li>{@code forumStand/getRecommendItem} (TYRecommendFragment → ClassifyUtil, PreferConnector →
 * RecommendClassifyBo): data.list[{itemName, categoryId}], the boards (not the groups).</li>
 * <li>{@code forumStand/getRecommendArt?pageSize&pageNo[&lastTime][&hasActivity]} (TYRecommendRequest
 * → ForumNote, PreferConnector's "list" reader, PreferApi): the threads marked recommended, latest
 * reply first (with lastTime, "yyyy-MM-dd HH:mm:ss": only those whose latest reply is in a later
 * second), as data.list with total. With hasActivity (PreferConnector.getUserLikeList, whose
 * reader reads "items" and "live") the threads are data.items and the running live rooms (as
 * proxy/live/getAvailableRoomList gives them) data.live.</li>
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

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static Reply recommended(Exchange ex) {
        ForumStore f = ex.state().forum();
        String lastTime = ex.param("lastTime", "").trim();
        long since = Long.MIN_VALUE;
        if (!lastTime.isEmpty()) {
            try {
                since = LocalDateTime.parse(lastTime.length() > 19 ? lastTime.substring(0, 19) : lastTime, TIME)
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 1000;
            } catch (DateTimeParseException e) {
                return Reply.fail(Reply.BAD_PARAMETER, "lastTime");
            }
        }
        final long after = since;
        List<Note> all = f.notes(n -> n.recommended && (after == Long.MIN_VALUE || n.replyTime / 1000 > after),
                Comparator.comparingLong((Note n) -> n.replyTime).reversed().thenComparing(n -> -n.id));
        if (ex.param("hasActivity", null) == null) {
            return page(ex, f, all, 10);
        }
        LiveEndpoints.Store st = LiveEndpoints.store(ex.state());
        List<Object> live = new ArrayList<>();
        synchronized (st) {
            for (LiveEndpoints.Room r : st.rooms.values()) {
                if (r.liveStatus == 1) {
                    live.add(LiveEndpoints.roomItem(ex, st, r));
                }
            }
        }
        int pageSize = ex.intParam("pageSize", 10);
        int pageNo = Math.max(1, ex.intParam("pageNo", 1));
        List<Object> items = new ArrayList<>();
        for (Note n : ForumStore.page(all, pageNo, pageSize <= 0 ? 10 : pageSize)) {
            items.add(f.listItem(n));
        }
        return Reply.ok(Json.obj("items", items, "live", live, "total", all.size(), "pageNo", pageNo));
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
