/*
 * Stand-in for the app's server (see README): not the real service. A board: its list of threads
 * and its information with its managers.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * <ul>
 * <li>{@code forumStand/list?categoryId&pageSize&orderBy&sub&author&nextId&nextTime[&hasZuan]}
 * (ArticleListActivityHelper → ForumConnector.getModuleNote → ForumNote): data.list of the
 * board's threads. orderBy 1 sorts by compose time, anything else by last reply time, newest
 * first. The app pages either by nextId (the last thread's id: the threads after it) or by
 * nextTime (the last thread's reply or compose time: the threads older than that). sub and author,
 * when not empty, keep only the threads of that sub-section or author.</li>
 * <li>{@code forumStand/getManagerList?categoryId} (ForumConnector.getForumModuleInfo →
 * ForumModuleInfoBo, getModuleManager → ModuleManager): data {name, describe, pic, type,
 * categoryId, articleCount, replyCount, list[{userId, userName, duty, level, createDate, friend,
 * follow}]}.</li>
 * </ul>
 */
final class BoardEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/list", BoardEndpoints::list);
        routes.add("forumStand/getManagerList", BoardEndpoints::managers);
    }

    private static Reply list(Exchange ex) {
        ForumStore f = ex.state().forum();
        Board board = f.board(ex.param("categoryId", null));
        if (board == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        int pageSize = ex.intParam("pageSize", 20);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        ToLongFunction<Note> key = ex.intParam("orderBy", 2) == 1 ? n -> n.composeTime : n -> n.replyTime;
        String sub = ex.param("sub", "");
        String author = ex.param("author", "");
        List<Note> all = f.notes(n -> n.boardId.equals(board.id)
                        && (sub.isEmpty() || sub.equals(n.subItem))
                        && (author.isEmpty() || author.equals(n.author)),
                Comparator.comparingLong(key).reversed().thenComparing(n -> -n.id));

        int nextId = ex.intParam("nextId", 0);
        String nextTime = ex.param("nextTime", "");
        List<Note> rest = all;
        if (nextId > 0) {
            int at = -1;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id == nextId) {
                    at = i;
                    break;
                }
            }
            if (at >= 0) {
                rest = all.subList(at + 1, all.size());
            } else {
                rest = new ArrayList<>();
                for (Note n : all) {
                    if (n.id < nextId) {
                        rest.add(n);
                    }
                }
            }
        } else if (!nextTime.isEmpty()) {
            rest = new ArrayList<>();
            for (Note n : all) {
                if (ForumStore.time(key.applyAsLong(n)).compareTo(nextTime) < 0) {
                    rest.add(n);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Note n : ForumStore.page(rest, 1, pageSize)) {
            list.add(f.listItem(n));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply managers(Exchange ex) {
        ForumStore f = ex.state().forum();
        Board board = f.board(ex.param("categoryId", null));
        if (board == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        List<Object> list = new ArrayList<>();
        boolean first = true;
        for (UserStore.User u : ex.state().users().byIds(board.managers)) {
            list.add(Json.obj(
                    "userId", u.id,
                    "userName", u.name,
                    "duty", board.group ? (first ? "首席" : "管理员") : "版主",
                    "level", board.group ? (first ? 5 : 4) : 1,
                    "createDate", ForumStore.time(board.createdAt),
                    "friend", 0,
                    "follow", 0));
            first = false;
        }
        return Reply.ok(Json.obj(
                "name", board.name,
                "describe", board.describe,
                "pic", "",
                "type", board.type == null ? "" : board.type,
                "categoryId", board.id,
                "articleCount", f.articleCount(board),
                "replyCount", f.replyCount(board),
                "list", list));
    }
}
