/*
 * Stand-in for the app's server (see README): not the real service. All of its state for one
 * run: built fresh at each start and seeded with the sample data (Seed), kept in memory only.
 */
package cn.ralvonex.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each feature area keeps its data in its own store; a part that adds endpoints with data of its
 * own adds its store here.
 */
public final class State {

    private final UserStore users = new UserStore();
    private final ForumStore forum = new ForumStore();
    /**
     * The server's settings that the app reads at start: the feature switches of the switch config
     * and the splash plan. Values are changed through {@link #setSetting}.
     */
    private final Map<String, Object> settings = new LinkedHashMap<>();

    State() {
    }

    /** A new state holding the sample data. */
    public static State seeded() {
        State s = new State();
        Seed.fill(s);
        return s;
    }

    public UserStore users() {
        return users;
    }

    public ForumStore forum() {
        return forum;
    }

    public synchronized Object setting(String name) {
        return settings.get(name);
    }

    public synchronized void setSetting(String name, Object value) {
        settings.put(name, value);
    }

    /** The settings whose names start with the prefix, the prefix cut off. */
    public synchronized Map<String, Object> settings(String prefix) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : settings.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                m.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        return m;
    }
}
