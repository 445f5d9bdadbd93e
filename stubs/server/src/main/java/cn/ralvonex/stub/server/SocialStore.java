/*
 * Stand-in for the app's server (see README): not the real service. The people side of the
 * stand-in: profile details, who follows whom, friends and friend requests, private and system
 * messages, and the unread counters, kept in memory while the stand-in runs.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * One store per State (so it is fresh at each StubServer.start), made and seeded with the sample
 * relations and messages on first use. Message and request ids are ints; times are epoch ms.
 */
public final class SocialStore {

    private static final Map<State, SocialStore> STORES = new WeakHashMap<>();

    /** The store of this run's state (State keeps identity equality), seeded on first use. */
    public static SocialStore of(State s) {
        synchronized (STORES) {
            SocialStore st = STORES.get(s);
            if (st == null) {
                st = new SocialStore();
                st.seed(s);
                STORES.put(s, st);
            }
            return st;
        }
    }

    /** Profile details that the user edits (userStand/updateUserInfo). */
    public static final class Profile {
        public volatile String sex = "";
        public volatile String birthday = "";
        public volatile String province = "";
        public volatile String city = "";
        public volatile String describe = "";
    }

    public static final class Message {
        public final int id;
        public final int fromId;
        public final String fromName;
        public final int toId;
        public final String toName;
        public final String content;
        public final int mediaFlag;
        public final long time;
        /** Read by the receiver. */
        public volatile boolean read;
        /** The picture / voice / pay-read object of a media message, by its key in MessageBo; set once. */
        public final Map<String, Object> media = new LinkedHashMap<>();
        /** Hidden from the sender's / the receiver's view (deleted there). */
        volatile boolean hiddenForFrom;
        volatile boolean hiddenForTo;

        Message(int id, int fromId, String fromName, int toId, String toName, String content, int mediaFlag,
                long time) {
            this.id = id;
            this.fromId = fromId;
            this.fromName = fromName;
            this.toId = toId;
            this.toName = toName;
            this.content = content;
            this.mediaFlag = mediaFlag;
            this.time = time;
        }

        public boolean visibleTo(int userId) {
            return (userId == fromId && !hiddenForFrom) || (userId == toId && !hiddenForTo);
        }

        public int otherOf(int userId) {
            return userId == fromId ? toId : fromId;
        }
    }

    public static final class SysMessage {
        public final int id;
        public final int userId;
        public final String content;
        public final long time;
        /** MessageBo's notifyType: 1 a plain system message; NoticeEndpoints gives 75, 76, 77. */
        public final int notifyType;
        public volatile boolean read;

        SysMessage(int id, int userId, String content, long time, int notifyType) {
            this.id = id;
            this.userId = userId;
            this.content = content;
            this.time = time;
            this.notifyType = notifyType;
        }
    }

    public static final class FriendRequest {
        public final int id;
        public final int fromId;
        public final String fromName;
        public final int toId;
        public final String content;
        public final long time;
        /** 0 waiting, 1 accepted, 2 ignored. */
        public volatile int status;

        FriendRequest(int id, int fromId, String fromName, int toId, String content, long time) {
            this.id = id;
            this.fromId = fromId;
            this.fromName = fromName;
            this.toId = toId;
            this.content = content;
            this.time = time;
        }
    }

    /** A shared position. */
    public static final class Location {
        public final double latitude;
        public final double longitude;
        public final String province;
        public final String city;
        public final String district;
        public final String poi;
        public final long time;

        Location(double latitude, double longitude, String province, String city, String district, String poi,
                long time) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.province = province;
            this.city = city;
            this.district = district;
            this.poi = poi;
            this.time = time;
        }

        /** The distance to another position in metres (haversine). */
        public int metresTo(double lat, double lon) {
            double r = 6371000.0;
            double dLat = Math.toRadians(lat - latitude);
            double dLon = Math.toRadians(lon - longitude);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
                    * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            return (int) Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        }
    }

    /** The unread counters of one user (what q/read/select answers). */
    public static final class Counters {
        public int newFans;
        public int newRequests;
        public int newReplies;
        public int newShares;
    }

    private final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    /** userId → the users they follow. */
    private final Map<Integer, Set<Integer>> following = new LinkedHashMap<>();
    /** userId → their friends (kept symmetric). */
    private final Map<Integer, Set<Integer>> friends = new LinkedHashMap<>();
    private final List<FriendRequest> requests = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<SysMessage> sysMessages = new ArrayList<>();
    private final Map<Integer, Counters> counters = new LinkedHashMap<>();
    /** userId → the push switches last set (remind/setRemind). */
    private final Map<Integer, Map<String, String>> pushSettings = new LinkedHashMap<>();
    /** userId → the users they blacklisted. */
    private final Map<Integer, Set<Integer>> blacks = new LinkedHashMap<>();
    /** userId → the place they last shared (locate/setLocate). */
    private final Map<Integer, Location> locations = new LinkedHashMap<>();
    /** userId → the profile cover image they chose. */
    private final Map<Integer, String> covers = new LinkedHashMap<>();
    private int nextMessageId = 7000001;
    private int nextRequestId = 500001;

    private SocialStore() {
    }

    private void seed(State s) {
        UserStore us = s.users();
        User alice = us.byName("alice");
        User bob = us.byName("bob");
        User carol = us.byName("carol");
        User dave = us.byName("dave");
        if (alice == null || bob == null || carol == null || dave == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        profile(alice.id, "女", "1995-03-12", "上海", "上海", "喜欢读书和跑步。");
        profile(bob.id, "男", "1992-08-01", "北京", "北京", "程序员，偶尔拍照。");
        profile(carol.id, "女", "1998-11-20", "浙江", "杭州", "到处走走。");
        profile(dave.id, "男", "1990-01-05", "广东", "广州", "养猫，玩桌游。");
        follow(alice.id, bob.id);
        follow(bob.id, alice.id);
        follow(carol.id, alice.id);
        follow(dave.id, bob.id);
        follow(alice.id, carol.id);
        makeFriends(alice.id, bob.id);
        for (Counters c : counters.values()) {
            c.newFans = 0;
        }
        addRequest(carol, alice.id, "你好，我是 carol，想加你为好友。", now - 5 * hour);
        addMessage(bob, alice, "周末一起去跑步吗？", 0, now - 30 * hour).read = true;
        addMessage(alice, bob, "好啊，周六早上七点老地方。", 0, now - 29 * hour).read = true;
        addMessage(bob, alice, "没问题，到时见！", 0, now - 2 * hour);
        addMessage(dave, bob, "你上次说的调试技巧能再讲讲吗？", 0, now - 3 * hour);
        setLocation(bob.id, new Location(31.2304, 121.4737, "上海", "上海", "黄浦区", "人民广场", now - 2 * hour));
        setLocation(carol.id, new Location(31.2397, 121.4998, "上海", "上海", "浦东新区", "陆家嘴", now - 6 * hour));
        setLocation(dave.id, new Location(30.2741, 120.1551, "浙江", "杭州", "西湖区", "西湖", now - 20 * hour));
        for (User u : new User[] {alice, bob, carol, dave}) {
            addSysMessage(u.id, "欢迎来到社区，" + u.name + "！在这里可以浏览版块、回帖和认识朋友。", now - 48 * hour);
        }
    }

    private void profile(int userId, String sex, String birthday, String province, String city, String describe) {
        Profile p = profile(userId);
        p.sex = sex;
        p.birthday = birthday;
        p.province = province;
        p.city = city;
        p.describe = describe;
    }

    public synchronized Profile profile(int userId) {
        return profiles.computeIfAbsent(userId, k -> new Profile());
    }

    public synchronized Counters counters(int userId) {
        return counters.computeIfAbsent(userId, k -> new Counters());
    }

    // ---- follows and friends ----

    /** userId starts following target; false when it already did (or is itself). */
    public synchronized boolean follow(int userId, int target) {
        if (userId == target) {
            return false;
        }
        boolean added = following.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(target);
        if (added) {
            counters(target).newFans++;
        }
        return added;
    }

    public synchronized boolean unfollow(int userId, int target) {
        Set<Integer> s = following.get(userId);
        return s != null && s.remove(target);
    }

    public synchronized boolean follows(int userId, int target) {
        Set<Integer> s = following.get(userId);
        return s != null && s.contains(target);
    }

    /** The ids userId follows, newest first. */
    public synchronized List<Integer> followingOf(int userId) {
        List<Integer> l = new ArrayList<>(following.getOrDefault(userId, Collections.emptySet()));
        Collections.reverse(l);
        return l;
    }

    /** The ids following userId. */
    public synchronized List<Integer> fansOf(int userId) {
        List<Integer> l = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
            if (e.getValue().contains(userId)) {
                l.add(e.getKey());
            }
        }
        Collections.reverse(l);
        return l;
    }

    public synchronized void makeFriends(int a, int b) {
        if (a == b) {
            return;
        }
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    public synchronized boolean unfriend(int a, int b) {
        Set<Integer> sa = friends.get(a);
        Set<Integer> sb = friends.get(b);
        boolean removed = sa != null && sa.remove(b);
        if (sb != null) {
            sb.remove(a);
        }
        return removed;
    }

    public synchronized boolean areFriends(int a, int b) {
        Set<Integer> s = friends.get(a);
        return s != null && s.contains(b);
    }

    public synchronized List<Integer> friendsOf(int userId) {
        return new ArrayList<>(friends.getOrDefault(userId, Collections.emptySet()));
    }

    // ---- friend requests ----

    /** Adds a waiting request; it counts as new for the receiver. */
    public synchronized FriendRequest addRequest(User from, int toId, String content, long when) {
        FriendRequest r = new FriendRequest(nextRequestId++, from.id, from.name, toId, content, when);
        requests.add(r);
        counters(toId).newRequests++;
        return r;
    }

    public synchronized FriendRequest request(int id) {
        for (FriendRequest r : requests) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    public synchronized boolean removeRequest(int id, int toId) {
        return requests.removeIf(r -> r.id == id && r.toId == toId);
    }

    /** The requests sent to userId that are still waiting, newest first. */
    public synchronized List<FriendRequest> requestsTo(int userId) {
        List<FriendRequest> l = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            FriendRequest r = requests.get(i);
            if (r.toId == userId && r.status == 0) {
                l.add(r);
            }
        }
        return l;
    }

    // ---- messages ----

    public synchronized Message addMessage(User from, User to, String content, int mediaFlag, long when) {
        return addMessage(from, to, content, mediaFlag, when, null);
    }

    /** A message with its media object (see Message.media), or none when media is null. */
    public synchronized Message addMessage(User from, User to, String content, int mediaFlag, long when,
            Map<String, Object> media) {
        Message m = new Message(nextMessageId++, from.id, from.name, to.id, to.name, content, mediaFlag, when);
        if (media != null) {
            m.media.putAll(media);
        }
        messages.add(m);
        return m;
    }

    /** The messages passing the filter, oldest first. */
    public synchronized List<Message> messages(Predicate<Message> filter) {
        List<Message> l = new ArrayList<>();
        for (Message m : messages) {
            if (filter.test(m)) {
                l.add(m);
            }
        }
        return l;
    }

    /** Hides the messages (by id) from userId's view; the number hidden. */
    public synchronized int hideMessages(int userId, Set<Integer> ids) {
        int n = 0;
        for (Message m : messages) {
            if (ids.contains(m.id) && m.visibleTo(userId)) {
                hide(m, userId);
                n++;
            }
        }
        return n;
    }

    /** Hides userId's whole conversation with other; the number hidden. */
    public synchronized int hideConversation(int userId, int other) {
        int n = 0;
        for (Message m : messages) {
            if (m.visibleTo(userId) && m.otherOf(userId) == other
                    && (m.fromId == userId || m.toId == userId)) {
                hide(m, userId);
                n++;
            }
        }
        return n;
    }

    private static void hide(Message m, int userId) {
        if (m.fromId == userId) {
            m.hiddenForFrom = true;
        }
        if (m.toId == userId) {
            m.hiddenForTo = true;
            m.read = true;
        }
    }

    /** Marks what other sent to userId as read; the number changed. */
    public synchronized int markRead(int userId, Predicate<Message> which) {
        int n = 0;
        for (Message m : messages) {
            if (m.toId == userId && !m.read && which.test(m)) {
                m.read = true;
                n++;
            }
        }
        return n;
    }

    public synchronized SysMessage addSysMessage(int userId, String content, long when) {
        return addSysMessage(userId, content, when, 1);
    }

    public synchronized SysMessage addSysMessage(int userId, String content, long when, int notifyType) {
        SysMessage m = new SysMessage(nextMessageId++, userId, content, when, notifyType);
        sysMessages.add(m);
        return m;
    }

    /** userId's system messages, newest first. */
    public synchronized List<SysMessage> sysMessages(int userId) {
        List<SysMessage> l = new ArrayList<>();
        for (int i = sysMessages.size() - 1; i >= 0; i--) {
            if (sysMessages.get(i).userId == userId) {
                l.add(sysMessages.get(i));
            }
        }
        return l;
    }

    public synchronized int removeSysMessages(int userId, Set<Integer> ids) {
        int before = sysMessages.size();
        sysMessages.removeIf(m -> m.userId == userId && ids.contains(m.id));
        return before - sysMessages.size();
    }

    public synchronized void setPush(int userId, Map<String, String> settings) {
        pushSettings.computeIfAbsent(userId, k -> new LinkedHashMap<>()).putAll(settings);
    }

    public synchronized Map<String, String> push(int userId) {
        return new LinkedHashMap<>(pushSettings.getOrDefault(userId, Collections.emptyMap()));
    }

    /** "1,2, x,3" → {1,2,3}. */
    static Set<Integer> ids(String csv) {
        Set<Integer> s = new LinkedHashSet<>();
        if (csv == null) {
            return s;
        }
        for (String p : csv.split(",")) {
            try {
                s.add(Integer.parseInt(p.trim()));
            } catch (NumberFormatException e) {
                // not an id: skipped
            }
        }
        return s;
    }

    // ---- blacklist, location, cover ----

    public synchronized boolean addBlack(int userId, int other) {
        return userId != other && blacks.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(other);
    }

    public synchronized int removeBlacks(int userId, Set<Integer> others) {
        Set<Integer> s = blacks.get(userId);
        if (s == null) {
            return 0;
        }
        int before = s.size();
        s.removeAll(others);
        return before - s.size();
    }

    /** Whether userId has blacklisted other. */
    public synchronized boolean blacklisted(int userId, int other) {
        Set<Integer> s = blacks.get(userId);
        return s != null && s.contains(other);
    }

    public synchronized void setLocation(int userId, Location l) {
        if (l == null) {
            locations.remove(userId);
        } else {
            locations.put(userId, l);
        }
    }

    public synchronized Location location(int userId) {
        return locations.get(userId);
    }

    public synchronized Map<Integer, Location> locations() {
        return new LinkedHashMap<>(locations);
    }

    public synchronized void setCover(int userId, String image) {
        covers.put(userId, image);
    }

    public synchronized String cover(int userId) {
        return covers.getOrDefault(userId, "");
    }
}
