/*
 * Stand-in for the app's server (see README): not the real service. The search for threads in a
 * board, and the forwards of a mood (its forward trail), read from the threads and moods it holds.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.MoodEndpoints.Mood;
import cn.ralvonex.stub.server.MoodEndpoints.MoodStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * <ul>
 * <li>{@code search/bbs?word[&categoryId]&pageSize&pageNo&f&s} (SearchConnector.searchNoteInModule →
 * ForumNoteList, SearchModuleActivity): data {total, list} of the threads (of board categoryId when
 * given) where the word stands in what f names (1 the text, 2 the thread author's name, 3 the title;
 * other values: title or text), newest first. Thread items are those of forumStand/list.</li>
 * <li>{@code proxy/qing/selectShareNote?id&userId&pageSize&pageNo} (TwitterConnector
 * .getTwitterForwardTrail → TwitterForwardTrailList): data {total, items[{id, userId, userName, word,
 * wordOrigin, parentActId, parentActUserId, rootActId, rootActUserId, star, stardesc, starurl,
 * time (epoch ms), from}]}: the moods that forward mood id (of user userId), newest first.</li>
 * </ul>
 */
final class BrowseEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("search/bbs", BrowseEndpoints::searchInBoard);
        routes.add("proxy/qing/selectShareNote", BrowseEndpoints::forwardTrail);
    }

    private static boolean holds(String text, String word) {
        return text != null && text.toLowerCase().contains(word);
    }

    private static Reply searchInBoard(Exchange ex) {
        ForumStore f = ex.state().forum();
        String word = ex.param("word", "").toLowerCase();
        String categoryId = ex.param("categoryId", "");
        int field = ex.intParam("f", 0);
        List<Note> all = f.notes(n -> !word.isEmpty() && (categoryId.isEmpty() || categoryId.equals(n.boardId))
                && (field == 1 ? holds(n.content, word) : field == 2 ? holds(n.author, word)
                        : field == 3 ? holds(n.title, word) : holds(n.title, word) || holds(n.content, word)),
                Comparator.comparingInt((Note n) -> n.id).reversed());
        List<Object> list = new ArrayList<>();
        for (Note n : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            list.add(f.listItem(n));
        }
        return Reply.ok(Json.obj("total", all.size(), "list", list));
    }

    private static Reply forwardTrail(Exchange ex) {
        MoodStore st = MoodStore.of(ex.state());
        Mood m;
        synchronized (st) {
            m = st.moods.get(ex.intParam("id", 0));
        }
        if (m == null || m.userId != ex.intParam("userId", m.userId)) {
            return Reply.fail(Reply.NOT_FOUND, "内容不存在或已被删除");
        }
        List<Mood> all = st.moods(f -> f.sharedId == m.id);
        List<Object> items = new ArrayList<>();
        for (Mood f : ForumStore.page(all, Math.max(1, ex.intParam("pageNo", 1)), ex.intParam("pageSize", 20))) {
            items.add(Json.obj(
                    "id", String.valueOf(f.id),
                    "userId", String.valueOf(f.userId),
                    "userName", f.userName,
                    "word", f.title,
                    "wordOrigin", f.title,
                    "parentActId", String.valueOf(m.id),
                    "parentActUserId", String.valueOf(m.userId),
                    "rootActId", String.valueOf(m.id),
                    "rootActUserId", String.valueOf(m.userId),
                    "star", "0",
                    "stardesc", "",
                    "starurl", "",
                    "time", String.valueOf(f.postTime),
                    "from", ""));
        }
        return Reply.ok(Json.obj("total", all.size(), "items", items));
    }
}
