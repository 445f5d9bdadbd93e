/*
 * Stand-in for the app's server (see README): not the real service. The forum's boards, the
 * group categories, threads and replies, kept in memory while the stand-in runs.
 */
package cn.ralvonex.stub.server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Board ids are text (the app keeps categoryId as a String), thread ids are ints (noteId), reply
 * ids are ints unique over the whole forum. Times are epoch milliseconds, written out as
 * "yyyy-MM-dd HH:mm:ss" (the app cuts its time fields to 19 characters).
 */
public final class ForumStore {

    /** Board types as the app's ModuleTypeEnum reads them. */
    public static final String TYPE_PUBLIC = "主版";
    public static final String TYPE_TECH = "副版";
    public static final String TYPE_CITY = "城市";

    /** Replies per page of a thread (the app's NoteContentList counts 100 a page). */
    public static final int REPLIES_PER_PAGE = 100;

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    public static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }

    public static final class Board {
        public final String id;
        public final String name;
        /** TYPE_PUBLIC, TYPE_TECH or TYPE_CITY for boards; null for groups. */
        public final String type;
        /** For secondary boards: the channel they are listed under; for groups: their category id. */
        public final String channel;
        public final boolean group;
        public final String describe;
        public final List<Integer> managers = new ArrayList<>();
        public final long createdAt;

        Board(String id, String name, String type, String channel, boolean group, String describe, long createdAt) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.channel = channel;
            this.group = group;
            this.describe = describe;
            this.createdAt = createdAt;
        }
    }

    public static final class Category {
        public final String id;
        public final String name;

        Category(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Note {
        public final int id;
        public final String boardId;
        public final String title;
        public final int authorId;
        public final String author;
        public final long composeTime;
        public final String content;
        public volatile long replyTime;
        public volatile int clickCount;
        public volatile int upCount;
        public volatile boolean recommended;
        public volatile boolean allowReply = true;
        /** The thread's bounty as the "post_reward" text of its extend (userName, time, reward, orderId, state); null for none. */
        public volatile String postReward;
        /** The board's sub-section (the list's "sub" filter); "" for none. */
        public final String subItem;
        final List<ReplyRec> replies = new ArrayList<>();

        Note(int id, String boardId, String title, int authorId, String author, long composeTime,
                String content, String subItem) {
            this.id = id;
            this.boardId = boardId;
            this.title = title;
            this.authorId = authorId;
            this.author = author;
            this.composeTime = composeTime;
            this.replyTime = composeTime;
            this.content = content;
            this.subItem = subItem == null ? "" : subItem;
        }
    }

    public static final class ReplyRec {
        public final int id;
        public final int noteId;
        /** 1 for the first reply; the thread's own post is floor 0. */
        public final int floor;
        public final int authorId;
        public final String author;
        public final long time;
        public final String content;
        public final String voiceId;
        public final int voiceTime;
        public volatile int upCount;

        ReplyRec(int id, int noteId, int floor, int authorId, String author, long time, String content,
                String voiceId, int voiceTime) {
            this.id = id;
            this.noteId = noteId;
            this.floor = floor;
            this.authorId = authorId;
            this.author = author;
            this.time = time;
            this.content = content;
            this.voiceId = voiceId;
            this.voiceTime = voiceTime;
        }
    }

    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final List<Category> groupCategories = new ArrayList<>();
    private final Map<Integer, Note> notes = new LinkedHashMap<>();
    /** userId → ids of the boards the user follows. */
    private final Map<Integer, Set<String>> follows = new LinkedHashMap<>();
    private int nextNoteId = 4000001;
    private int nextReplyId = 9000001;

    public synchronized Board addBoard(String id, String name, String type, String channel, String describe) {
        Board b = new Board(id, name, type, channel, false, describe, System.currentTimeMillis());
        boards.put(id, b);
        return b;
    }

    public synchronized Board addGroup(String id, String name, String categoryId, String describe) {
        Board b = new Board(id, name, null, categoryId, true, describe, System.currentTimeMillis());
        boards.put(id, b);
        return b;
    }

    public synchronized Category addGroupCategory(String id, String name) {
        Category c = new Category(id, name);
        groupCategories.add(c);
        return c;
    }

    public synchronized Board board(String id) {
        return id == null ? null : boards.get(id);
    }

    public synchronized List<Board> boards(Predicate<Board> filter) {
        List<Board> list = new ArrayList<>();
        for (Board b : boards.values()) {
            if (filter.test(b)) {
                list.add(b);
            }
        }
        return list;
    }

    public synchronized List<Category> groupCategories() {
        return new ArrayList<>(groupCategories);
    }

    /** Posts a new thread at the given time; null when the board is unknown. */
    public synchronized Note addNote(String boardId, UserStore.User author, String title, String content,
            String subItem, long when) {
        if (!boards.containsKey(boardId)) {
            return null;
        }
        Note n = new Note(nextNoteId++, boardId, title, author.id, author.name, when, content, subItem);
        notes.put(n.id, n);
        return n;
    }

    /** Adds a reply at the given time; it becomes the thread's last reply. */
    public synchronized ReplyRec addReply(Note n, UserStore.User author, String content, String voiceId,
            int voiceTime, long when) {
        ReplyRec r = new ReplyRec(nextReplyId++, n.id, n.replies.size() + 1, author.id, author.name, when,
                content, voiceId, voiceTime);
        n.replies.add(r);
        if (when > n.replyTime) {
            n.replyTime = when;
        }
        return r;
    }

    public synchronized Note note(int id) {
        return notes.get(id);
    }

    public synchronized List<ReplyRec> replies(Note n) {
        return new ArrayList<>(n.replies);
    }

    public synchronized int replyCount(Note n) {
        return n.replies.size();
    }

    /** Threads passing the filter, sorted by the comparator. */
    public synchronized List<Note> notes(Predicate<Note> filter, Comparator<Note> order) {
        List<Note> list = new ArrayList<>();
        for (Note n : notes.values()) {
            if (filter.test(n)) {
                list.add(n);
            }
        }
        list.sort(order);
        return list;
    }

    public synchronized int articleCount(Board b) {
        int c = 0;
        for (Note n : notes.values()) {
            if (n.boardId.equals(b.id)) {
                c++;
            }
        }
        return c;
    }

    public synchronized int replyCount(Board b) {
        int c = 0;
        for (Note n : notes.values()) {
            if (n.boardId.equals(b.id)) {
                c += n.replies.size();
            }
        }
        return c;
    }

    public synchronized void follow(int userId, String boardId) {
        follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(boardId);
    }

    public synchronized boolean follows(int userId, String boardId) {
        Set<String> s = follows.get(userId);
        return s != null && s.contains(boardId);
    }

    public synchronized int followerCount(String boardId) {
        int c = 0;
        for (Set<String> s : follows.values()) {
            if (s.contains(boardId)) {
                c++;
            }
        }
        return c;
    }

    /** A board as the app's ForumModule reads it; isAdd tells whether the viewer follows it. */
    public Map<String, Object> moduleItem(Board b, UserStore.User viewer) {
        Map<String, Object> m = Json.obj(
                "itemId", b.id,
                "itemName", b.name,
                "iconImageUrl", "",
                "replyCount", replyCount(b),
                "memberCount", followerCount(b.id),
                "articleCount", articleCount(b),
                "isAdd", viewer != null && follows(viewer.id, b.id) ? 1 : 0,
                "describe", b.describe);
        if (b.type != null) {
            m.put("type", b.type);
        }
        return m;
    }

    /** A board as the app's ForumSection (a child of getAppNavListByType) reads it. */
    public Map<String, Object> sectionItem(Board b) {
        return Json.obj(
                "id", b.id,
                "name", b.name,
                "article_count", String.valueOf(articleCount(b)),
                "reply_count", String.valueOf(replyCount(b)),
                "describe", b.describe,
                "iconImageUrl", "");
    }

    /** A thread as the app's ForumNote reads it in lists. */
    public Map<String, Object> listItem(Note n) {
        Board b = board(n.boardId);
        return Json.obj(
                "categoryId", n.boardId,
                "categoryName", b == null ? "" : b.name,
                "noteId", n.id,
                "title", n.title,
                "author", n.author,
                "authorId", n.authorId,
                "composetime", time(n.composeTime),
                "replytime", time(n.replyTime),
                "replyCount", replyCount(n),
                "clickCount", n.clickCount,
                "upCount", n.upCount,
                "summary", summary(n.content),
                "subItem", n.subItem,
                "isTop", 0,
                "media", 0,
                "grade", "");
    }

    static String summary(String content) {
        String s = content == null ? "" : content.replaceAll("\\s+", " ").trim();
        return s.length() > 60 ? s.substring(0, 60) : s;
    }

    /** One page (1-based) of a list. */
    public static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageSize <= 0) {
            pageSize = 20;
        }
        if (pageNo <= 0) {
            pageNo = 1;
        }
        int from = (int) Math.min((long) (pageNo - 1) * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    /** The user stops following the board; false when the user didn't follow it. */
    public synchronized boolean unfollow(int userId, String boardId) {
        Set<String> s = follows.get(userId);
        return s != null && s.remove(boardId);
    }

    /** The boards and groups the user follows, in the order followed. */
    public synchronized List<Board> followedBoards(int userId) {
        List<Board> list = new ArrayList<>();
        for (String id : follows.getOrDefault(userId, new LinkedHashSet<>())) {
            Board b = boards.get(id);
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }
}
