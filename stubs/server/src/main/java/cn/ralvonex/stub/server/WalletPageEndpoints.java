/*
 * Stand-in for the app's server (see README): not the real service. The wallet's web pages that
 * the app opens in its browser: plain HTML made from the login user's wallet (WalletEndpoints).
 */
package cn.ralvonex.stub.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The browser (WebViewActivity, type WEB) sends the login cookie, which it sets for the app's site
 * (the setting web_cookie_domain), as its Cookie header.
 * <ul>
 * <li>{@code wallet_record_url} (WalletActivity's records row): the user's orders, newest first
 * (all unpaid), and the rewards the user received and gave.</li>
 * <li>{@code wallet_manange_url} (WalletActivity's settings button): the account's email and
 * whether a wallet password is set.</li>
 * <li>{@code wallet_detail_url} (the coin screen's query): the coin balance and the coin
 * recharges.</li>
 * </ul>
 * Without a login a page says so.
 */
final class WalletPageEndpoints implements Routes.Feature {

    private static final Map<String, String> KINDS = Map.of("deposit", "充值", "recharge", "充值",
            "diamond", "购钻", "reward", "打赏", "redpacket", "红包", "pin", "置顶");

    private interface Body {
        void write(StringBuilder html, Exchange ex, UserStore.User u, WalletEndpoints.Wallet w);
    }

    @Override
    public void register(Routes routes) {
        routes.add("wallet_record_url", ex -> page(ex, "钱包记录", WalletPageEndpoints::records));
        routes.add("wallet_manange_url", ex -> page(ex, "钱包管理", WalletPageEndpoints::manage));
        routes.add("wallet_detail_url", ex -> page(ex, "明细", WalletPageEndpoints::detail));
    }

    private static Reply page(Exchange ex, String title, Body body) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        UserStore.User u = ex.user();
        if (u == null) {
            html.append("<p>请先登录</p>");
        } else {
            html.append("<p>用户：").append(esc(u.name)).append("</p>");
            body.write(html, ex, u, WalletEndpoints.store(ex.state()).wallet(u.id));
        }
        html.append("</body></html>");
        return Reply.raw(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void records(StringBuilder html, Exchange ex, UserStore.User u, WalletEndpoints.Wallet w) {
        orders(html, WalletEndpoints.orders(ex.state(), u.id), false);
        WalletEndpoints.Store st = WalletEndpoints.store(ex.state());
        List<String[]> rows = new ArrayList<>();
        synchronized (st) {
            for (WalletEndpoints.Paid p : st.paid) {
                if (p.toId == u.id || p.fromId == u.id) {
                    rows.add(0, new String[] {time(p.time), p.toId == u.id ? "收到" : "打赏", p.fromName, p.toName,
                            WalletEndpoints.money(p.amount), p.boardId + "-" + p.noteId});
                }
            }
        }
        html.append("<h2>打赏</h2>");
        table(html, new String[] {"时间", "类别", "打赏人", "收款人", "金额", "帖子"}, rows);
    }

    private static void manage(StringBuilder html, Exchange ex, UserStore.User u, WalletEndpoints.Wallet w) {
        synchronized (w) {
            html.append("<p>邮箱：").append(w.email.isEmpty() ? "未填写" : esc(w.email)).append("</p><p>钱包密码：")
                    .append(w.password == null ? "未设置" : "已设置").append("</p>");
        }
    }

    private static void detail(StringBuilder html, Exchange ex, UserStore.User u, WalletEndpoints.Wallet w) {
        synchronized (w) {
            html.append("<p>余额：").append(WalletEndpoints.money(w.coinBalance)).append("</p>");
        }
        orders(html, WalletEndpoints.orders(ex.state(), u.id), true);
    }

    /** The orders, newest first; only the coin recharges when coinsOnly. */
    private static void orders(StringBuilder html, List<WalletEndpoints.Order> orders, boolean coinsOnly) {
        List<String[]> rows = new ArrayList<>();
        for (WalletEndpoints.Order o : orders) {
            if (!coinsOnly || "充值".equals(KINDS.get(o.kind))) {
                rows.add(0, new String[] {time(o.time), o.id, KINDS.getOrDefault(o.kind, o.kind), o.amount,
                        o.target, "unpaid".equals(o.state) ? "未支付" : o.state});
            }
        }
        html.append("<h2>订单</h2>");
        table(html, new String[] {"时间", "订单号", "类别", "金额", "对象", "状态"}, rows);
    }

    private static void table(StringBuilder html, String[] head, List<String[]> rows) {
        if (rows.isEmpty()) {
            html.append("<p>暂无记录</p>");
            return;
        }
        html.append("<table border=\"1\"><tr>");
        for (String h : head) {
            html.append("<th>").append(h).append("</th>");
        }
        html.append("</tr>");
        for (String[] row : rows) {
            html.append("<tr>");
            for (String cell : row) {
                html.append("<td>").append(esc(cell)).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table>");
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
