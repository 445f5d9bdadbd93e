/*
 * Stand-in for the app's server (see README): not the real service. The pictures of a thread, as
 * the thread screen's picture viewer pages through them, and the picture files themselves.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.ForumStore.ReplyRec;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A picture stands in a post or reply as {@code [imgstart]url[imgend]} (several sizes of one picture
 * separated by ";", smallest first); its id is the number its file is named by
 * ({@code …/7003.png} is picture 7003), as the app reads it.
 * <ul>
 * <li>{@code proxy/qing/bbsPicSlide?itemId&articleId[&userId][&isAuthor=1]&pageSize[&returnTotal]
 * [&pageNo][&pagingId]} (QingConnecor.getNotePicSlide → NoteSlidePictureList; NewPhotosViewActivity
 * opened from a thread): the thread's pictures in floor order (the post first; isAuthor=1: the
 * author's only), pageSize a page (50 if not given): data {page{total, pageNo, pageSize},
 * list[{picId, picUrl (the tag's second size, else its only one), userId, userName}]}. Without
 * pageNo, pagingId names a picture and the page that holds it is answered (the first page when no
 * picture has that id); no pageNo nor pagingId: page 1. An unknown thread: total 0.</li>
 * <li>{@code proxy/qing/pic/7001.png} … {@code 7020.png}, and {@code 8101.png} … {@code 8104.png}
 * (the seeded picture thread's, Seed.pictureThread): the picture files, small PNGs of one colour
 * each.</li>
 * </ul>
 */
final class ThreadxEndpoints implements Routes.Feature {

    static final int FIRST_PICTURE = 7001;
    static final int PICTURES = 20;
    /** The seeded picture thread's pictures: 8101 … 8104. */
    static final int SEEDED_PICTURE = 8101;
    static final int SEEDED_PICTURES = 4;

    private static final Pattern IMAGE = Pattern.compile("\\[imgstart\\]([^\\[\\]]+)\\[imgend\\]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern NAMED_ID = Pattern.compile("/(\\d+)\\.[A-Za-z]+$");

    @Override
    public void register(Routes routes) {
        routes.add("proxy/qing/bbsPicSlide", ThreadxEndpoints::slide);
        pictures(routes, FIRST_PICTURE, PICTURES);
        pictures(routes, SEEDED_PICTURE, SEEDED_PICTURES);
    }

    /** Serves the picture files first … first + count - 1. */
    private static void pictures(Routes routes, int first, int count) {
        for (int id = first; id < first + count; id++) {
            final int n = id;
            routes.add("proxy/qing/pic/" + id + ".png", ex -> Reply.raw(200, "image/png", picture(n)));
        }
    }

    /** The URL of a picture the server holds, as a post names it. */
    static String pictureUrl(int id) {
        return "http://127.0.0.1:" + StubServer.port() + "/proxy/qing/pic/" + id + ".png";
    }

    /**
     * The short videos of a thread: those its author published with it (VideoEndpoints keeps them
     * under the thread's title), as forumStand/content's sVideo: [{videoId, title, userId, userName,
     * createTime, duration, fsize, thumbUrl, videoUrl, viewCount, width, height}].
     */
    static List<Object> videos(Exchange ex, Note n) {
        VideoEndpoints.Store st = VideoEndpoints.store(ex.state());
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (VideoEndpoints.Video v : st.videos) {
                if (v.userId == n.authorId && v.title.equals(n.title)) {
                    list.add(Json.obj("videoId", v.id, "title", v.title, "userId", v.userId, "userName", v.userName,
                            "createTime", v.time, "duration", 0, "fsize", st.sizes.getOrDefault(v.id, 0), "thumbUrl", "",
                            "videoUrl", base + "sVideo/" + v.id + ".mp4", "viewCount", 0, "width", 0, "height", 0));
                }
            }
        }
        return list;
    }

    private static Reply slide(Exchange ex) {
        Note n = ex.state().forum().note(ex.intParam("articleId", 0));
        String itemId = ex.param("itemId", null);
        if (n != null && itemId != null && !itemId.equals(n.boardId)) {
            n = null;
        }
        boolean authorOnly = "1".equals(ex.param("isAuthor", ""));
        List<Map<String, Object>> pictures = new ArrayList<>();
        if (n != null) {
            addPictures(pictures, n.content, n.authorId, n.author);
            for (ReplyRec r : ex.state().forum().replies(n)) {
                if (!authorOnly || r.authorId == n.authorId) {
                    addPictures(pictures, r.content, r.authorId, r.author);
                }
            }
        }
        int pageSize = Math.max(1, ex.intParam("pageSize", 50));
        int pageNo = ex.intParam("pageNo", 0);
        if (pageNo < 1) {
            pageNo = 1;
            int pagingId = ex.intParam("pagingId", 0);
            for (int i = 0; i < pictures.size(); i++) {
                if (((Integer) pictures.get(i).get("picId")) == pagingId) {
                    pageNo = i / pageSize + 1;
                    break;
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(pictures.size(), pageNo * pageSize); i++) {
            list.add(pictures.get(i));
        }
        return Reply.ok(Json.obj(
                "page", Json.obj("total", pictures.size(), "pageNo", pageNo, "pageSize", pageSize),
                "list", list));
    }

    /** The URL of the first picture a post holds (its tag's second size, else its only one); "" for none. */
    static String firstPicture(String content) {
        List<Map<String, Object>> pictures = new ArrayList<>();
        addPictures(pictures, content, 0, "");
        return pictures.isEmpty() ? "" : (String) pictures.get(0).get("picUrl");
    }

    private static void addPictures(List<Map<String, Object>> into, String content, int userId, String userName) {
        Matcher m = IMAGE.matcher(content == null ? "" : content);
        while (m.find()) {
            String[] sizes = m.group(1).split(";");
            String url = sizes.length > 1 ? sizes[1] : sizes[0];
            Matcher id = NAMED_ID.matcher(url);
            int picId = id.find() ? Integer.parseInt(id.group(1)) : into.size() + 1;
            into.add(Json.obj("picId", picId, "picUrl", url, "userId", userId, "userName", userName));
        }
    }

    private static byte[] picture(int id) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id - FIRST_PICTURE) / (float) PICTURES, 0.6f, 0.9f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
