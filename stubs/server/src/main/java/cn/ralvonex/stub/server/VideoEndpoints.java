/*
 * Stand-in for the app's server (see README): not the real service. Short videos: the videos a
 * user has published (a thread composed with a short video), listed by user.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's file goes to the video cloud's upload SDK (a stand-in), which gives the app a video
 * id; the app then composes a thread whose "shortVideo" form field is {"sVideoType":…,
 * "sVideoIds":["<id>"]}. ComposeEndpoints hands that to {@link #published}, which records the
 * video for the user with the thread's title. Sample data: one video by carol.
 * <ul>
 * <li>{@code proxy/sVideo/listByUser?userId&pageNo&pageSize} (VideoConnector.getUserVideoList →
 * EntityBoList of LiveVideoEntity): data {total, list [{videoId, title, userId, userName,
 * createTime, duration, fsize, thumbUrl, videoUrl, viewCount}]}, newest first.</li>
 * </ul>
 */
final class VideoEndpoints implements Routes.Feature {

    static final class Video {
        final String id;
        final int userId;
        final String userName;
        final String title;
        final long time;

        Video(String id, int userId, String userName, String title, long time) {
            this.id = id;
            this.userId = userId;
            this.userName = userName;
            this.title = title;
            this.time = time;
        }
    }

    static final class Store {
        final List<Video> videos = new ArrayList<>();
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, st -> {
            Store x = new Store();
            UserStore.User carol = st.users().byName("carol");
            if (carol != null) {
                x.videos.add(new Video("sv1001", carol.id, carol.name, "海边的日出", System.currentTimeMillis() - 48 * 3600_000L));
            }
            return x;
        });
    }

    /** Records the videos named in a composed thread's shortVideo field (JSON text), if any. */
    static void published(State s, UserStore.User u, String shortVideo, String title) {
        if (shortVideo == null || shortVideo.isEmpty()) {
            return;
        }
        Object ids;
        try {
            Object parsed = Json.read(shortVideo);
            ids = parsed instanceof java.util.Map ? ((java.util.Map<?, ?>) parsed).get("sVideoIds") : null;
        } catch (IllegalArgumentException e) {
            return;
        }
        if (!(ids instanceof List)) {
            return;
        }
        Store st = store(s);
        synchronized (st) {
            for (Object id : (List<?>) ids) {
                if (id != null) {
                    st.videos.add(new Video(String.valueOf(id), u.id, u.name, title, System.currentTimeMillis()));
                }
            }
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add("proxy/sVideo/listByUser", VideoEndpoints::listByUser);
    }

    private static Reply listByUser(Exchange ex) {
        int userId = ex.intParam("userId", 0);
        Store st = store(ex.state());
        List<Video> mine = new ArrayList<>();
        synchronized (st) {
            for (int i = st.videos.size() - 1; i >= 0; i--) {
                if (st.videos.get(i).userId == userId) {
                    mine.add(st.videos.get(i));
                }
            }
        }
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        List<Object> list = new ArrayList<>();
        for (Video v : ForumStore.page(mine, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(Json.obj("videoId", v.id, "title", v.title, "userId", v.userId, "userName", v.userName,
                    "createTime", v.time, "duration", 0, "fsize", 0, "thumbUrl", "",
                    "videoUrl", base + "sVideo/" + v.id + ".mp4", "viewCount", 0));
        }
        return Reply.ok(Json.obj("total", mine.size(), "list", list));
    }
}
