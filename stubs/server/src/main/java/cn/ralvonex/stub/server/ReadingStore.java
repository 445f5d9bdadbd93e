/*
 * Stand-in for the app's server (see README): not the real service. What users do around the
 * threads they read: bookmarks (marks), browsing history, liked replies and the comments on
 * replies, kept in memory while the stand-in runs.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.ForumStore.ReplyRec;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One store per State (fresh at each StubServer.start), made and seeded on first use.
 */
public final class ReadingStore {

    private static final Map<State, ReadingStore> STORES = new WeakHashMap<>();

    /** The store of this run's state, seeded on first use. */
    public static ReadingStore of(State s) {
        synchronized (STORES) {
            ReadingStore st = STORES.get(s);
            if (st == null) {
                st = new ReadingStore();
                st.seed(s);
                STORES.put(s, st);
            }
            return st;
        }
    }

    /** A bookmark of a thread. */
    public static final class Mark {
        public final int id;
        public final int userId;
        public final int noteId;
        public final String boardId;
        public volatile int markPage;
        public volatile int markFloor;
        /** The thread's reply count when the user last looked (q/mark/update, or when marked). */
        public volatile int seenReplies;
        public final long collectTime;
        public volatile boolean alert = true;

        Mark(int id, int userId, int noteId, String boardId, long collectTime) {
            this.id = id;
            this.userId = userId;
            this.noteId = noteId;
            this.boardId = boardId;
            this.collectTime = collectTime;
        }
    }

    /** One entry of the browsing history. */
    public static final class Visit {
        public final int userId;
        public final String boardId;
        public final int noteId;
        public final String author;
        public final String title;
        public volatile int floor;
        public volatile long time;

        Visit(int userId, String boardId, int noteId, String author, String title) {
            this.userId = userId;
            this.boardId = boardId;
            this.noteId = noteId;
            this.author = author;
            this.title = title;
        }
    }

    /** A comment on a reply (the floor-in-floor). */
    public static final class Comment {
        public final int id;
        public final int noteId;
        public final int replyId;
        public final int userId;
        public final String userName;
        public final String content;
        public final long time;

        Comment(int id, int noteId, int replyId, int userId, String userName, String content, long time) {
            this.id = id;
            this.noteId = noteId;
            this.replyId = replyId;
            this.userId = userId;
            this.userName = userName;
            this.content = content;
            this.time = time;
        }
    }

    private final List<Mark> marks = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    /** userId → the reply ids the user liked. */
    private final Map<Integer, Set<Integer>> likes = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    /** userId → ids of the reminders the user has read / deleted (forumUserPrx notices). */
    private final Map<Integer, Set<Integer>> remindsRead = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> remindsDeleted = new LinkedHashMap<>();
    private int nextMarkId = 800001;
    private int nextCommentId = 600001;
    /** userId → the one-use vote token last handed out for a like. */
    private final Map<Integer, String> voteTokens = new LinkedHashMap<>();
    private int nextVoteToken = 1;

    private ReadingStore() {
    }

    private void seed(State s) {
        User alice = s.users().byName("alice");
        User bob = s.users().byName("bob");
        if (alice == null || bob == null) {
            return;
        }
        ForumStore f = s.forum();
        long now = System.currentTimeMillis();
        // alice bookmarked the travel guide before its last two replies came in.
        List<Note> travel = f.notes(n -> n.boardId.equals("travel"), (a, b) -> a.id - b.id);
        if (!travel.isEmpty()) {
            Note n = travel.get(0);
            Mark m = addMark(alice.id, n, 1, 1, now - 60 * 3600_000L);
            m.seenReplies = Math.max(0, f.replyCount(n) - 2);
        }
        // bob bookmarked the reading thread, liked its first reply (alice's) and commented on it.
        List<Note> books = f.notes(n -> n.boardId.equals("books"), (a, b) -> a.id - b.id);
        if (!books.isEmpty()) {
            Note n = books.get(0);
            addMark(bob.id, n, 1, 0, now - 20 * 3600_000L);
            List<ReplyRec> rs = f.replies(n);
            if (!rs.isEmpty()) {
                like(bob.id, rs.get(0).id);
                addComment(n.id, rs.get(0).id, bob, "同感，老街走起来很有意思。", now - 40 * 3600_000L);
            }
        }
    }

    // ---- marks ----

    /** Adds or moves the user's bookmark of the thread. */
    public synchronized Mark addMark(int userId, Note n, int page, int floor, long when) {
        Mark m = mark(userId, n.id);
        if (m == null) {
            m = new Mark(nextMarkId++, userId, n.id, n.boardId, when);
            marks.add(m);
        }
        m.markPage = page;
        m.markFloor = floor;
        return m;
    }

    public synchronized Mark mark(int userId, int noteId) {
        for (Mark m : marks) {
            if (m.userId == userId && m.noteId == noteId) {
                return m;
            }
        }
        return null;
    }

    /** The user's bookmarks, newest first. */
    public synchronized List<Mark> marks(int userId) {
        List<Mark> l = new ArrayList<>();
        for (int i = marks.size() - 1; i >= 0; i--) {
            if (marks.get(i).userId == userId) {
                l.add(marks.get(i));
            }
        }
        return l;
    }

    /** Removes the user's bookmarks with these mark ids or thread ids; the number removed. */
    public synchronized int removeMarks(int userId, Set<Integer> ids) {
        int before = marks.size();
        marks.removeIf(m -> m.userId == userId && (ids.contains(m.id) || ids.contains(m.noteId)));
        return before - marks.size();
    }

    // ---- history ----

    /** Records that the user read the thread up to floor; the entry moves to the top. */
    public synchronized Visit visit(int userId, String boardId, int noteId, String author, String title, int floor,
            long when) {
        Visit v = null;
        for (Visit x : visits) {
            if (x.userId == userId && x.noteId == noteId && x.boardId.equals(boardId)) {
                v = x;
                break;
            }
        }
        if (v != null) {
            visits.remove(v);
            if (author != null && !author.isEmpty() && !author.equals(v.author)
                    || title != null && !title.isEmpty() && !title.equals(v.title)) {
                v = new Visit(userId, boardId, noteId, author == null || author.isEmpty() ? v.author : author,
                        title == null || title.isEmpty() ? v.title : title);
            }
        } else {
            v = new Visit(userId, boardId, noteId, author == null ? "" : author, title == null ? "" : title);
        }
        v.floor = floor;
        v.time = when;
        visits.add(v);
        return v;
    }

    /** The user's history, latest first. */
    public synchronized List<Visit> visits(int userId) {
        List<Visit> l = new ArrayList<>();
        for (int i = visits.size() - 1; i >= 0; i--) {
            if (visits.get(i).userId == userId) {
                l.add(visits.get(i));
            }
        }
        return l;
    }

    /** Removes one entry (boardId and noteId given) or all of the user's (both null). */
    public synchronized int removeVisits(int userId, String boardId, Integer noteId) {
        int before = visits.size();
        visits.removeIf(v -> v.userId == userId
                && (noteId == null || (v.noteId == noteId && (boardId == null || v.boardId.equals(boardId)))));
        return before - visits.size();
    }

    // ---- likes and comments ----

    public synchronized boolean like(int userId, int replyId) {
        return likes.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(replyId);
    }

    /** A new one-use token for the user's next like (it replaces any earlier one). */
    public synchronized String voteToken(int userId) {
        String token = "vt" + userId + "-" + nextVoteToken++;
        voteTokens.put(userId, token);
        return token;
    }

    /** Uses up the user's token: true when it is the one handed out. */
    public synchronized boolean takeVoteToken(int userId, String token) {
        return token.equals(voteTokens.remove(userId));
    }

    public synchronized boolean likes(int userId, int replyId) {
        Set<Integer> s = likes.get(userId);
        return s != null && s.contains(replyId);
    }

    public synchronized Comment addComment(int noteId, int replyId, User u, String content, long when) {
        Comment c = new Comment(nextCommentId++, noteId, replyId, u.id, u.name, content, when);
        comments.add(c);
        return c;
    }

    /** The comments on one reply, oldest first. */
    public synchronized List<Comment> comments(int noteId, int replyId) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments) {
            if (c.noteId == noteId && c.replyId == replyId) {
                l.add(c);
            }
        }
        return l;
    }

    public synchronized int commentCount(int noteId, int replyId) {
        return comments(noteId, replyId).size();
    }

    // ---- reminders ----

    public synchronized void markRemindsRead(int userId, Set<Integer> ids) {
        remindsRead.computeIfAbsent(userId, k -> new LinkedHashSet<>()).addAll(ids);
    }

    public synchronized boolean remindRead(int userId, int id) {
        Set<Integer> s = remindsRead.get(userId);
        return s != null && s.contains(id);
    }

    public synchronized void deleteReminds(int userId, Set<Integer> ids) {
        remindsDeleted.computeIfAbsent(userId, k -> new LinkedHashSet<>()).addAll(ids);
        markRemindsRead(userId, ids);
    }

    public synchronized boolean remindDeleted(int userId, int id) {
        Set<Integer> s = remindsDeleted.get(userId);
        return s != null && s.contains(id);
    }

    /** All comments, oldest first. */
    public synchronized List<Comment> allComments() {
        return new ArrayList<>(comments);
    }
}
