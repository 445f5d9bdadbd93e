/*
 * Stand-in for the app's server (see README): not the real service. The table of paths it
 * answers; each feature area registers its own endpoints.
 */
package cn.ralvonex.stub.server;

import java.util.Map;
import java.util.TreeMap;

/**
 * Paths are kept without a leading slash, as the app appends them to its base URL
 * ("forumStand/list", "ssl/login.do"). Every endpoint answers GET and POST alike: the app sends
 * many POSTs with their fields in the query.
 */
public final class Routes {

    /** One endpoint. */
    public interface Endpoint {
        Reply handle(Exchange ex) throws Exception;
    }

    /** A feature area: registers its endpoints. */
    public interface Feature {
        void register(Routes routes);
    }

    private final Map<String, Endpoint> endpoints = new TreeMap<>();

    /** Registers a path; a path registered twice is a mistake and fails at start. */
    public void add(String path, Endpoint endpoint) {
        String p = StubServer.normalise(path);
        if (endpoints.containsKey(p)) {
            throw new IllegalStateException("path registered twice: " + p);
        }
        endpoints.put(p, endpoint);
    }

    Endpoint find(String path) {
        return endpoints.get(path);
    }
}
