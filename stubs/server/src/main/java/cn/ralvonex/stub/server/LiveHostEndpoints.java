/*
 * Stand-in for the app's server (see README): not the real service. The host's side of live
 * shows: the anchor certification state, picture uploads (a show's cover, the ID card photos of a
 * certification request) and the messages sent in a live room.
 */
package cn.ralvonex.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code live/authUser} (LiveConnector.getAuthUser → AuthObjBo; logged in): the user's anchor
 * certification: an anchor who has hosted a show is certified (status 1, userRight 1); a request
 * sent with {@code info/saveTyNOInfo} (LiveEndpoints) is being reviewed (status 3, with the typeId,
 * mark and qq sent and "true" for each ID photo received); else none (status 2).</li>
 * <li>{@code picture_upload_url?…&watermark} (FileUploadHelper.uploadPicture) and
 * {@code user_identity_picture_upload_url?&serverapp=tianyahao&key} (FileUploadHelper
 * .uploadRalvonexAuthPicture), POST multipart, the file in the part "picture" (logged in): keeps
 * the picture; answers as the picture server does, an HTML page whose body is
 * {@code {result 1, data {photo [{pid, url, mediumurl, bigurl}]}}}. {@code upload/pic?n} serves it.</li>
 * <li>{@code proxy/live/sendMsg?roomId&msg[&isPay=1]} (LiveConnector.sendMsg; logged in): a message
 * in the live room of the anchor roomId, while the show runs; kept in the room's messages.</li>
 * </ul>
 */
final class LiveHostEndpoints implements Routes.Feature {

    static final class Store {
        final List<byte[]> pictures = new ArrayList<>();
        final List<String[]> messages = new ArrayList<>();   // {roomId, userName, msg}
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, st -> new Store());
    }

    @Override
    public void register(Routes routes) {
        routes.add("live/authUser", LiveHostEndpoints::authUser);
        routes.add("picture_upload_url", LiveHostEndpoints::upload);
        routes.add("user_identity_picture_upload_url", LiveHostEndpoints::upload);
        routes.add("upload/pic", LiveHostEndpoints::picture);
        routes.add("proxy/live/sendMsg", LiveHostEndpoints::sendMsg);
    }

    private static Reply authUser(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        LiveEndpoints.Store live = LiveEndpoints.store(ex.state());
        boolean hosted = false;
        Map<String, String> auth;
        synchronized (live) {
            for (LiveEndpoints.Room r : live.rooms.values()) {
                hosted |= r.anchorId == u.id;
            }
            LiveEndpoints.Anchor a = live.anchors.get(u.id);
            auth = a == null ? null : a.auth;
        }
        if (hosted) {
            return Reply.ok(Json.obj("status", 1, "userRight", 1, "typeId", 1, "closeRightReason", ""));
        }
        if (auth == null) {
            return Reply.ok(Json.obj("status", 2, "userRight", 0));
        }
        return Reply.ok("审核中", Json.obj("status", 3, "userRight", 0,
                "typeId", parseInt(auth.get("typeId")),
                "mark", auth.getOrDefault("mark", ""),
                "qq", auth.getOrDefault("qq", ""),
                "idCardFrontImg", auth.containsKey("idCardFrontImg") ? "true" : "",
                "idCardBackImg", auth.containsKey("idCardBackImg") ? "true" : ""));
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Reply upload(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return page(Json.obj("result", 0, "error", "请先登录"));
        }
        byte[] file = filePart(ex.body());
        if (file == null || file.length == 0) {
            return page(Json.obj("result", 0, "error", "没有收到图片"));
        }
        Store st = store(ex.state());
        int n;
        synchronized (st) {
            st.pictures.add(file);
            n = st.pictures.size();
        }
        String host = ex.header("Host");
        String url = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/upload/pic?n=" + n;
        List<Object> photo = new ArrayList<>();
        photo.add(Json.obj("pid", String.valueOf(n), "url", url, "mediumurl", url, "bigurl", url));
        return page(Json.obj("result", 1, "data", Json.obj("photo", photo)));
    }

    private static Reply page(Map<String, Object> json) {
        String html = "<html><head><title>upload</title></head><body>" + Json.write(json) + "</body></html>";
        return Reply.raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the first part of a multipart body (the app sends one file part). */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        int start = text.indexOf("\r\n\r\n");
        if (lineEnd <= 0 || start < 0) {
            return null;
        }
        String boundary = text.substring(0, lineEnd);
        int end = text.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) {
            end = text.length();
        }
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Reply picture(Exchange ex) {
        Store st = store(ex.state());
        int n = ex.intParam("n", 0);
        synchronized (st) {
            if (n < 1 || n > st.pictures.size()) {
                return Reply.fail(Reply.NOT_FOUND, "图片不存在");
            }
            return Reply.raw(200, "image/jpeg", st.pictures.get(n - 1));
        }
    }

    private static Reply sendMsg(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String msg = ex.param("msg", "");
        if (msg.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "消息不能为空");
        }
        int roomId = ex.intParam("roomId", 0);
        LiveEndpoints.Store live = LiveEndpoints.store(ex.state());
        boolean running = false;
        synchronized (live) {
            for (LiveEndpoints.Room r : live.rooms.values()) {
                running |= r.anchorId == roomId && r.liveStatus == 1;
            }
        }
        if (!running) {
            return Reply.fail(Reply.NOT_FOUND, "直播已结束");
        }
        Store st = store(ex.state());
        synchronized (st) {
            st.messages.add(new String[]{String.valueOf(roomId), u.name, msg});
        }
        return Reply.ok("发送成功", Json.obj("roomId", roomId));
    }
}
