/*
 * Stand-in for the app's server (see README): not the real service. A red packet put on a thread,
 * and the lottery that hands out its shares (at the app's setting lottery_api_url).
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seeded: carol's thread "今天的晚霞很好看" carries one red packet of 9.00 in 3 shares, handed out
 * by the lottery 55/1636/0.
 * <ul>
 * <li>forumStand/content (ThreadEndpoints) carries, while shares are left, hongbao: [{hbCode,
 * userId (who put it there)}] (NoteContentList → HongBaoContent).</li>
 * <li>{@code lucky/lotteryx/recv/55/1636/0.shtml?ver=2} (ForumConnector.doGradHongBao →
 * ResultOfGradHongBao), Cookie: a logged-in user takes the next share (what is left split evenly
 * over the shares left): data {status 0, msg, count (hundredths), subject (the amount, "3.00")}.
 * Refused with success 0 and data {status, msg}: not logged in (status 2), already taken by this
 * user or none left (status 3). ver is not read.</li>
 * </ul>
 */
final class RedPacketEndpoints implements Routes.Feature {

    /** The lottery that hands out the seeded red packet (the path the app asks for). */
    static final String LOTTERY = "55/1636/0";

    static final class Packet {
        final String hbCode;
        final int noteId;
        final int senderId;
        /** In hundredths. */
        long left;
        int sharesLeft;
        /** Who took a share, and how much. */
        final Map<Integer, Long> taken = new LinkedHashMap<>();

        Packet(String hbCode, Note n, long amount, int shares) {
            this.hbCode = hbCode;
            this.noteId = n.id;
            this.senderId = n.authorId;
            this.left = amount;
            this.sharesLeft = shares;
        }
    }

    static final class Store {
        final Map<String, Packet> byLottery = new LinkedHashMap<>();
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, RedPacketEndpoints::seed);
    }

    private static Store seed(State s) {
        Store st = new Store();
        List<Note> notes = s.forum().notes(n -> "今天的晚霞很好看".equals(n.title), (a, b) -> a.id - b.id);
        if (!notes.isEmpty()) {
            st.byLottery.put(LOTTERY, new Packet("HB1636", notes.get(0), 900, 3));
        }
        return st;
    }

    @Override
    public void register(Routes routes) {
        routes.add("lucky/lotteryx/recv/" + LOTTERY + ".shtml", ex -> grab(ex, LOTTERY));
    }

    /** The thread's red packets that still have shares, as forumStand/content's hongbao. */
    static List<Object> onNote(State s, Note n) {
        Store st = store(s);
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (Packet p : st.byLottery.values()) {
                if (p.noteId == n.id && p.sharesLeft > 0) {
                    list.add(Json.obj("hbCode", p.hbCode, "userId", p.senderId));
                }
            }
        }
        return list;
    }

    private static Reply grab(Exchange ex, String lottery) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录", Json.obj("status", 2, "msg", "请先登录"));
        }
        Store st = store(ex.state());
        synchronized (st) {
            Packet p = st.byLottery.get(lottery);
            if (p == null || p.sharesLeft <= 0) {
                return Reply.fail(Reply.FORBIDDEN, "红包已抢完", Json.obj("status", 3, "msg", "红包已抢完"));
            }
            if (p.taken.containsKey(u.id)) {
                return Reply.fail(Reply.FORBIDDEN, "您已经抢过这个红包", Json.obj("status", 3, "msg", "您已经抢过这个红包"));
            }
            long share = p.left / p.sharesLeft;
            p.left -= share;
            p.sharesLeft--;
            p.taken.put(u.id, share);
            return Reply.ok(Json.obj("status", 0, "msg", "抢到红包", "count", share,
                    "subject", WalletEndpoints.money(share)));
        }
    }
}
