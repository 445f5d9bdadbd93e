/*
 * Stand-in for the app's server (see README): not the real service. The users and their login
 * sessions, kept in memory while the stand-in runs.
 */
package cn.ralvonex.stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A session is named by a random token. The login cookie that the app keeps and sends back has
 * the form {@code user=id=<userId>;temp=k=<token>&t=<issued, epoch s>&et=<expiry, epoch s>}:
 * the app's UserCookieUtil reads "et" of the item "temp" as an absolute expiry (isCookieExpired)
 * and also as a duration from "t" (isCookieValid), and an expiry 30 days ahead passes both;
 * WebViewActivityWithShareButton reads "id" of "user" and "k" of "temp". Items are joined by ';'
 * with no space, as that code splits on ";" and matches "temp=" at the start of an item. The
 * cookie holds no "ac=1" (which would mark the account as not activated).
 */
public final class UserStore {

    /** How long a login lasts, in seconds. */
    public static final long SESSION_SECONDS = 30L * 24 * 3600;

    public static final class User {
        public final int id;
        public final String name;
        private final String password;
        public volatile String mobile;
        /** The login key the app sends back as "key" on its posts. */
        public final String key;
        /** 1 = ordinary account (the app's USER_NOSSO_TYPE). */
        public volatile int userType = 1;
        public final long createdAt;

        User(int id, String name, String password, String mobile, String key, long createdAt) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.mobile = mobile;
            this.key = key;
            this.createdAt = createdAt;
        }

        public boolean passwordIs(String candidate) {
            return password != null && password.equals(candidate);
        }
    }

    public static final class Session {
        public final String token;
        public final int userId;
        public final long issued;
        public final long expires;

        Session(String token, int userId, long issued, long expires) {
            this.token = token;
            this.userId = userId;
            this.issued = issued;
            this.expires = expires;
        }

        public String cookie() {
            return "user=id=" + userId + ";temp=k=" + token + "&t=" + issued + "&et=" + expires;
        }
    }

    private final Map<Integer, User> byId = new LinkedHashMap<>();
    private final Map<String, User> byName = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100001;

    /** Adds a user; null when the name is taken or blank. */
    public synchronized User add(String name, String password, String mobile) {
        if (name == null || name.trim().isEmpty() || byName.containsKey(name)) {
            return null;
        }
        User u = new User(nextId++, name, password, mobile, token(16), System.currentTimeMillis());
        byId.put(u.id, u);
        byName.put(u.name, u);
        return u;
    }

    public synchronized User byId(int id) {
        return byId.get(id);
    }

    public synchronized User byName(String name) {
        return name == null ? null : byName.get(name);
    }

    /** Opens a new session for the user. */
    public synchronized Session open(User u) {
        long now = System.currentTimeMillis() / 1000;
        Session s = new Session(token(16), u.id, now, now + SESSION_SECONDS);
        sessions.put(s.token, s);
        return s;
    }

    /** The live session a cookie names, or null (no cookie, unknown token, or expired). */
    public synchronized Session sessionOf(String cookie) {
        String token = tokenOf(cookie);
        if (token == null) {
            return null;
        }
        Session s = sessions.get(token);
        if (s == null) {
            return null;
        }
        if (s.expires <= System.currentTimeMillis() / 1000) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    public synchronized User userOfCookie(String cookie) {
        Session s = sessionOf(cookie);
        return s == null ? null : byId.get(s.userId);
    }

    /** The "k" sub-item of the cookie item "temp", or null. */
    static String tokenOf(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String item : cookie.split(";")) {
            String it = item.trim();
            if (!it.startsWith("temp=")) {
                continue;
            }
            for (String sub : it.substring(5).split("&")) {
                if (sub.startsWith("k=")) {
                    String t = sub.substring(2).trim();
                    return t.isEmpty() ? null : t;
                }
            }
        }
        return null;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** The user's fields as the app's User.parse reads them, with the session's cookie. */
    public static Map<String, Object> loginData(User u, Session s) {
        Map<String, Object> m = Json.obj(
                "userId", u.id,
                "userName", u.name,
                "key", u.key,
                "cookie", s.cookie(),
                "userType", u.userType,
                "firstMapping", 0,
                "totleMessageCount", 0,
                "systemMessageCount", 0,
                "userMessageCount", 0);
        if (u.mobile != null && !u.mobile.isEmpty()) {
            m.put("mobile", u.mobile);
        }
        return m;
    }

    /** Users by id, in the given order, skipping unknown ids. */
    public synchronized List<User> byIds(Collection<Integer> ids) {
        List<User> list = new ArrayList<>();
        for (Integer id : ids) {
            User u = byId.get(id);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }
    /**
     * Gives the user another name (the account keeps its id, password, mobile and sessions);
     * returns the user under the new name, or null when the name is blank or taken.
     */
    public synchronized User rename(User u, String newName) {
        if (newName == null || newName.trim().isEmpty() || byName.containsKey(newName)) {
            return null;
        }
        User n = new User(u.id, newName, u.password, u.mobile, u.key, u.createdAt);
        n.userType = u.userType;
        byName.remove(u.name);
        byId.put(n.id, n);
        byName.put(n.name, n);
        return n;
    }

    /** Sets a new password for the user; returns the user as stored afterwards. */
    public synchronized User changePassword(User u, String newPassword) {
        User n = new User(u.id, u.name, newPassword, u.mobile, u.key, u.createdAt);
        n.userType = u.userType;
        byId.put(n.id, n);
        byName.put(n.name, n);
        return n;
    }

    /** The users whose mobile number is the given one, oldest first. */
    public synchronized List<User> byMobile(String mobile) {
        List<User> list = new ArrayList<>();
        if (mobile == null || mobile.isEmpty()) {
            return list;
        }
        for (User u : byId.values()) {
            if (mobile.equals(u.mobile)) {
                list.add(u);
            }
        }
        return list;
    }

    /** All users, in the order they were added. */
    public synchronized List<User> all() {
        return new ArrayList<>(byId.values());
    }

    /** Whether the user has a live (unexpired) login session. */
    public synchronized boolean hasSession(int userId) {
        long now = System.currentTimeMillis() / 1000;
        for (Session s : sessions.values()) {
            if (s.userId == userId && s.expires > now) {
                return true;
            }
        }
        return false;
    }
    /** Ends the session a cookie names (logging out); false when there was none. */
    public synchronized boolean closeSession(String cookie) {
        String token = tokenOf(cookie);
        return token != null && sessions.remove(token) != null;
    }

    /** [number of logins, the last one's time in epoch ms (0 if none)] of the user. */
    public synchronized long[] logins(int userId) {
        long count = 0;
        long last = 0;
        for (Session s : sessions.values()) {
            if (s.userId == userId) {
                count++;
                last = Math.max(last, s.issued * 1000);
            }
        }
        return new long[] {count, last};
    }
}
