/*
 * Stand-in for the app's server (see README): not the real service. The host's side of live
 * shows: the anchor certification state, picture uploads (a show's cover, the ID card photos of a
 * certification request) and the messages sent in a live room.
 */
package cn.ralvonex.stub.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
 * in the live room of the anchor roomId, while the show runs; kept in the room's messages and pushed
 * to the room's other viewers ({@link Push}).</li>
 * </ul>
 */
final class LiveHostEndpoints implements Routes.Feature {

    static final class Store {
        final List<byte[]> pictures = new ArrayList<>();
        final List<String[]> messages = new ArrayList<>();   // {roomId, userName, msg, userId}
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
        String[] m = {String.valueOf(roomId), u.name, msg, String.valueOf(u.id)};
        synchronized (st) {
            st.messages.add(m);
        }
        Push.send(m);
        return Reply.ok("发送成功", Json.obj("roomId", roomId));
    }

    /**
     * The push channel of the live rooms' messages (the app's live/mtp frames), on TCP at the HTTP
     * port + 1 (the app's setting live_push_server). A viewer sends MTPPushRoom frames (16 bytes,
     * little-endian ints: type 0 subscribe | 1 heartbeat, length 4, roomId, userId). A subscriber is
     * sent the room's messages so far, then each new one from another user, as MTPPushVo frames: a
     * 20-byte header (meta "prolive" in 8 bytes; priority 3, version 1, state 0, type 0, one byte
     * each; roomId and the body's length, 4 bytes little-endian each), then the body, the UTF-8 JSON
     * {type 6 (chat), data {userId, userName, content}}.
     */
    static final class Push {
        private static ServerSocket listener;
        /** The thread that accepts on listener; the port is free again only once it has left accept. */
        private static Thread acceptor;
        private static State state;
        /** The open subscriptions: {roomId, userId} with their output. */
        private static final Map<OutputStream, int[]> subscribers = new HashMap<>();

        static synchronized void start(State s, int port) throws IOException {
            state = s;
            listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            ServerSocket l = listener;
            acceptor = daemon(() -> {
                while (!l.isClosed()) {
                    try {
                        Socket c = l.accept();
                        daemon(() -> serve(c));
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
        }

        static synchronized void stop() {
            try {
                if (listener != null) {
                    listener.close();
                }
                for (OutputStream out : subscribers.keySet()) {
                    out.close();
                }
            } catch (IOException ignored) {
                // closing anyway
            }
            subscribers.clear();
            listener = null;
            if (acceptor != null) {
                try {
                    acceptor.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                acceptor = null;
            }
        }

        private static Thread daemon(Runnable r) {
            Thread t = new Thread(r, "stub-live-push");
            t.setDaemon(true);
            t.start();
            return t;
        }

        private static void serve(Socket c) {
            OutputStream out = null;
            try (Socket socket = c) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                byte[] frame = new byte[16];
                while (true) {
                    in.readFully(frame);
                    ByteBuffer b = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
                    if (b.getInt(0) != 0) {
                        continue;   // a heartbeat
                    }
                    int[] sub = {b.getInt(8), b.getInt(12)};
                    Store st;
                    synchronized (Push.class) {
                        if (state == null) {
                            return;
                        }
                        st = store(state);
                        subscribers.put(out, sub);
                    }
                    List<String[]> so = new ArrayList<>();
                    synchronized (st) {
                        for (String[] m : st.messages) {
                            if (Integer.parseInt(m[0]) == sub[0]) {
                                so.add(m);
                            }
                        }
                    }
                    for (String[] m : so) {
                        write(out, m);
                    }
                }
            } catch (IOException gone) {
                // the viewer left
            } finally {
                synchronized (Push.class) {
                    subscribers.remove(out);
                }
            }
        }

        /** Pushes the message to the subscribers of its room but its sender. */
        static void send(String[] m) {
            Map<OutputStream, int[]> to;
            synchronized (Push.class) {
                to = new HashMap<>(subscribers);
            }
            for (Map.Entry<OutputStream, int[]> e : to.entrySet()) {
                if (e.getValue()[0] == Integer.parseInt(m[0]) && e.getValue()[1] != Integer.parseInt(m[3])) {
                    try {
                        write(e.getKey(), m);
                    } catch (IOException gone) {
                        synchronized (Push.class) {
                            subscribers.remove(e.getKey());
                        }
                    }
                }
            }
        }

        private static void write(OutputStream out, String[] m) throws IOException {
            byte[] body = Json.write(Json.obj("type", 6, "data", Json.obj("userId", Integer.parseInt(m[3]),
                    "userName", m[1], "content", m[2]))).getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(20 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.put(Arrays.copyOf("prolive".getBytes(StandardCharsets.UTF_8), 8));
            frame.put((byte) 3).put((byte) 1).put((byte) 0).put((byte) 0);
            frame.putInt(Integer.parseInt(m[0])).putInt(body.length).put(body);
            synchronized (out) {
                out.write(frame.array());
                out.flush();
            }
        }
    }
}
