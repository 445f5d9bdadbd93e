/*
 * Stand-in for the app's server (see README): not the real service. The third-party live list
 * that YingKeLiveList shows (it reads the stand-in's address from yingke_server_url).
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.LiveEndpoints.Room;
import cn.ralvonex.stub.server.LiveEndpoints.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>{@code api/live/gettop?…&count} (YingKeLiveList → YingKeListBo): the running live rooms of
 * the live feature (LiveEndpoints), newest first, at most count (default 5), in the app's envelope
 * as data.list [{id, creator {nick, portrait}, stream_addr}]; creator is the anchor (name,
 * picture), stream_addr the room's stream on this stand-in (where nothing is streamed).</li>
 * </ul>
 */
final class YingKeEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("api/live/gettop", YingKeEndpoints::top);
    }

    private static Reply top(Exchange ex) {
        Store st = LiveEndpoints.store(ex.state());
        int count = ex.intParam("count", 5);
        if (count <= 0) {
            count = 5;
        }
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            List<Room> running = new ArrayList<>();
            for (Room r : st.rooms.values()) {
                if (r.liveStatus == 1) {
                    running.add(r);
                }
            }
            running.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
            for (Room r : running.subList(0, Math.min(count, running.size()))) {
                list.add(Json.obj(
                        "id", r.id,
                        "creator", Json.obj("nick", r.anchorName, "portrait", st.anchor(r.anchorId).image),
                        "stream_addr", base + "live/" + r.id + ".flv"));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }
}
