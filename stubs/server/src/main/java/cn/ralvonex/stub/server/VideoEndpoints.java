/*
 * Stand-in for the app's server (see README): not the real service. Short videos: the videos a
 * user has published (a thread composed with a short video), listed by user.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The app asks for an upload ticket (getToken: a new video id, a token and the URL to put the
 * file to), puts the file there, then composes a thread whose "shortVideo" form field is
 * {"sVideoType":…, "sVideoIds":["<id>"]}. ComposeEndpoints hands that to {@link #published}, which
 * records the video for the user with the thread. Sample data: one video by carol (posted in no thread).
 * <ul>
 * <li>{@code proxy/sVideo/getToken?type} (VideoConnector.getToken → UploadEntity), Cookie: needs a
 * logged-in user: data {videoId, token, put_url}. Short videos are posted to the board "665"
 * (短视频, the app's VideoConstant.VIDEO_PUBLISH_CATEGORY_ID), opened here on the first ticket.</li>
 * <li>{@code proxy/sVideo/upload?videoId&token} (PUT, the put_url; body: the file): stores the
 * file's size for the ticket and answers HTTP 200, as a storage service does; an unknown ticket
 * is refused with HTTP 404, an empty body with 400.</li>
 * <li>{@code proxy/sVideo/listByUser?userId&pageNo&pageSize} (VideoConnector.getUserVideoList →
 * EntityBoList of LiveVideoEntity): data {total, list [{videoId, title, userId, userName,
 * createTime, duration, fsize, thumbUrl, videoUrl, viewCount}]}, newest first.</li>
 * <li>{@code q/read/getFeed?pageSize&pageNo&filterSourceName=天涯视界} (VisionConnector.getFollowVideoList →
 * VisionFollowVideoBo; MoodEndpoints hands it here): the threads with a short video of the login user and of
 * the users they follow, newest first: data {total, list [{categoryId, noteId, title, userId, userName,
 * clickCount, replyCount, postTime, url, body, image [], videoInfo {the listByUser item}}]}.</li>
 * </ul>
 */
final class VideoEndpoints implements Routes.Feature {

    static final class Video {
        final String id;
        final int userId;
        final String userName;
        final String title;
        final long time;
        /** The thread it was posted in, or null. */
        final ForumStore.Note note;

        Video(String id, int userId, String userName, String title, long time, ForumStore.Note note) {
            this.id = id;
            this.userId = userId;
            this.userName = userName;
            this.title = title;
            this.time = time;
            this.note = note;
        }
    }

    static final class Store {
        final List<Video> videos = new ArrayList<>();
        /** videoId → token of the tickets given out. */
        final java.util.Map<String, String> tickets = new java.util.HashMap<>();
        /** videoId → size of the uploaded file. */
        final java.util.Map<String, Integer> sizes = new java.util.HashMap<>();
        int nextId = 2001;
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, st -> {
            Store x = new Store();
            UserStore.User carol = st.users().byName("carol");
            if (carol != null) {
                x.videos.add(new Video("sv1001", carol.id, carol.name, "海边的日出", System.currentTimeMillis() - 48 * 3600_000L, null));
            }
            return x;
        });
    }

    /** Records the videos named in a composed thread's shortVideo field (JSON text), if any. */
    static void published(State s, UserStore.User u, String shortVideo, ForumStore.Note n) {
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
                    st.videos.add(new Video(String.valueOf(id), u.id, u.name, n.title, System.currentTimeMillis(), n));
                }
            }
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add("proxy/sVideo/listByUser", VideoEndpoints::listByUser);
        routes.add("proxy/sVideo/getToken", VideoEndpoints::getToken);
        routes.add("proxy/sVideo/upload", VideoEndpoints::upload);
    }

    private static Reply getToken(Exchange ex) {
        if (ex.user() == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        ForumStore f = ex.state().forum();
        if (f.board("665") == null) {
            f.addBoard("665", "短视频", "视频", "", "短视频。");
        }
        Store st = store(ex.state());
        String id;
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        synchronized (st) {
            id = "sv" + st.nextId++;
            st.tickets.put(id, token);
        }
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        return Reply.ok(Json.obj("videoId", id, "token", token,
                "put_url", base + "proxy/sVideo/upload?videoId=" + id + "&token=" + token));
    }

    private static Reply upload(Exchange ex) {
        String id = ex.param("videoId", "");
        Store st = store(ex.state());
        synchronized (st) {
            String token = st.tickets.get(id);
            if (token == null || !token.equals(ex.param("token", ""))) {
                return Reply.envelope(404, false, Reply.NOT_FOUND, "上传地址无效", Json.obj());
            }
            if (ex.body().length == 0) {
                return Reply.envelope(400, false, Reply.BAD_PARAMETER, "文件为空", Json.obj());
            }
            st.sizes.put(id, ex.body().length);
        }
        return Reply.ok(Json.obj("videoId", id));
    }

    private static Reply listByUser(Exchange ex) {
        int userId = ex.intParam("userId", 0);
        return page(ex, v -> v.userId == userId, (v, item) -> item);
    }

    static Reply feed(Exchange ex, UserStore.User me, List<Integer> following) {
        ForumStore f = ex.state().forum();
        return page(ex, v -> v.note != null && (v.userId == me.id || following.contains(v.userId)),
                (v, item) -> Json.obj("categoryId", v.note.boardId, "noteId", v.note.id, "title", v.title,
                        "userId", v.userId, "userName", v.userName, "clickCount", v.note.clickCount,
                        "replyCount", f.replyCount(v.note), "postTime", v.time, "url", "", "body", v.note.content,
                        "image", new ArrayList<>(), "videoInfo", item));
    }

    /** A page (pageNo, pageSize) of the videos that pass, newest first, each as its listByUser item made into an answer's. */
    private static Reply page(Exchange ex, java.util.function.Predicate<Video> pass,
            java.util.function.BiFunction<Video, Object, Object> answer) {
        Store st = store(ex.state());
        List<Video> mine = new ArrayList<>();
        synchronized (st) {
            for (int i = st.videos.size() - 1; i >= 0; i--) {
                if (pass.test(st.videos.get(i))) {
                    mine.add(st.videos.get(i));
                }
            }
        }
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        List<Object> list = new ArrayList<>();
        for (Video v : ForumStore.page(mine, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(answer.apply(v, Json.obj("videoId", v.id, "title", v.title, "userId", v.userId, "userName", v.userName,
                    "createTime", v.time, "duration", 0, "fsize", st.sizes.getOrDefault(v.id, 0), "thumbUrl", "",
                    "videoUrl", base + "sVideo/" + v.id + ".mp4", "viewCount", 0)));
        }
        return Reply.ok(Json.obj("total", mine.size(), "list", list));
    }
}
