/*
 * Stand-in for the app's server (see README): not the real service. A user's photo albums: the
 * albums, the photos of one album (or of all), and deleting photos.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every call needs the login cookie; the albums are the login user's. Sample data: alice has one
 * album of three photos (the server's plain pictures).
 * <ul>
 * <li>{@code proxy/album/getGalleries?pageNo&pageSize} (AlbumConnector.getGalleryPhotos →
 * PhotoGalleryBo): data.list [{gid, caption, cover, count}].</li>
 * <li>{@code proxy/album/getPhotos?gid&pageNo&pageSize} (getPhotos → PhotoBo): data.list [{id, s, m,
 * l}] of that album, newest first; gid 0 gives the photos of all the user's albums.</li>
 * <li>{@code proxy/album/deletePhoto?photoId} (deletePhoto; ids comma-separated): removes the
 * user's photos of those ids.</li>
 * </ul>
 */
final class AlbumEndpoints implements Routes.Feature {

    static final class Photo {
        final int id;
        final int gid;
        final int userId;
        final String url;

        Photo(int id, int gid, int userId, String url) {
            this.id = id;
            this.gid = gid;
            this.userId = userId;
            this.url = url;
        }
    }

    static final class Store {
        final List<Photo> photos = new ArrayList<>();
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, AlbumEndpoints::seed);
    }

    private static Store seed(State s) {
        Store st = new Store();
        User alice = s.users().byName("alice");
        for (int i = 0; alice != null && i < 3; i++) {
            st.photos.add(new Photo(9001 + i, 1, alice.id, ThreadxEndpoints.pictureUrl(ThreadxEndpoints.FIRST_PICTURE + 10 + i)));
        }
        return st;
    }

    @Override
    public void register(Routes routes) {
        routes.add("proxy/album/getGalleries", AlbumEndpoints::galleries);
        routes.add("proxy/album/getPhotos", AlbumEndpoints::photos);
        routes.add("proxy/album/deletePhoto", AlbumEndpoints::delete);
    }

    private static List<Photo> mine(Exchange ex, int gid) {
        List<Photo> out = new ArrayList<>();
        Store st = store(ex.state());
        synchronized (st) {
            for (Photo p : st.photos) {
                if (p.userId == ex.user().id && (gid == 0 || p.gid == gid)) {
                    out.add(0, p);
                }
            }
        }
        return out;
    }

    private static Reply galleries(Exchange ex) {
        if (ex.user() == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        List<Photo> photos = mine(ex, 1);
        List<Object> list = new ArrayList<>();
        if (!photos.isEmpty()) {
            list.add(Json.obj("gid", 1, "caption", "日常", "cover", photos.get(0).url, "count", photos.size()));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply photos(Exchange ex) {
        if (ex.user() == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        List<Object> list = new ArrayList<>();
        for (Photo p : ForumStore.page(mine(ex, ex.intParam("gid", 0)), ex.intParam("pageNo", 1), ex.intParam("pageSize", 20))) {
            list.add(Json.obj("id", String.valueOf(p.id), "s", p.url, "m", p.url, "l", p.url));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply delete(Exchange ex) {
        if (ex.user() == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        List<String> ids = Arrays.asList(ex.param("photoId", "").split(","));
        Store st = store(ex.state());
        synchronized (st) {
            st.photos.removeIf(p -> p.userId == ex.user().id && ids.contains(String.valueOf(p.id)));
        }
        return Reply.ok(Json.obj());
    }
}
