/*
 * Stand-in for the app's server (see README): not the real service. The user's wallet: the coin
 * account, the reward account, the wallet password and payments. Every wallet starts empty, and
 * no payment ever completes: an order or deposit is recorded as unpaid and stays so.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code proxy/coinWallet/getTybAccountInfo} (TybConnector.getTybAccountInfo →
 * TybAccountInfoBo; the app's hard-coded host is wireless.forum.example/v/): data {userId,
 * userName, tybBalance "0", tybFreeze "0", status (-3, not opened, until the wallet password is set; then 1),
 * tybEmail, lastDepositTime, count}.</li>
 * <li>{@code api/getRecentProjectCount} (TybConnector.getCrowdInfo, at the setting crowd_info_url): data
 * {count 0}: no crowd-funding project exists.</li>
 * <li>{@code proxy/coinWallet/tybDetail}, {@code proxy/coinWallet/tybDetailForOther}: data.list of
 * the user's coin records (none, as nothing is ever paid) and total.</li>
 * <li>{@code proxy/coinWallet/toDeposit?receiveUserId&receiveUserName&depositTyb&payType&subPayType}
 * (TybConnector.depositGeneral → TybDepositBo): records an unpaid deposit order; data {paymentId,
 * depositOrderId, info, tn, timeStamp}. The payment itself goes to the pay SDK's stand-in, which
 * answers unpaid, so the balance stays 0.</li>
 * <li>{@code daShang/getAccountInfo?userId} (RewardConnector.getAccountInfoByUserId →
 * ShangJinAccountInfoBo): data {userId, userName, balance 0, freeze 0, incomeTotal 0, sentTotal 0,
 * rate, status 1, type, createTime, updateTime}.</li>
 * <li>{@code daShang/placeOrder} (RewardConnector.reward*Ex: merId, merNum, getName, channel,
 * amount, pwd, noPassword, …): a reward is paid from the balance; a wrong wallet password answers
 * code -2, and as every balance is 0 the order is refused as unpaid (code -5, "余额不足").
 * {@code daShang/getOrderState?orderId}: an order is never paid: code -5; without an orderId: the
 * reward limits {limit_money 10, limit_remainCount 3, remainMoney}.</li>
 * <li>{@code daShang/getProps?scene[&item&articleId]} (→ DaoJuBo): data.list of the props one can
 * reward with [{propId, propName, price, unit, shangAmount, defaultNum, defaultMsg, …}].</li>
 * <li>{@code proxy/qing/queryUserVipInfo?userId&opType} (VipConnector.isVipUser → VipInfoBo): data
 * {currentTime, vipInfo{isVas "0", availableTime 0, isOver 1}}: VIP is bought, so nobody is one.</li>
 * <li>{@code daShang/queryMsg?merIds…&userId} (MsgRewardConnector.refreshMessage): the rewards the
 * user received, newest first (MsgRewardBo: doUserId, doUserName, payTime, shang, title, merId, merNum);
 * {@code proxy/qing/updatedashangcount?count=0}: ok. {@code forumStand/taskInfoDetail?taskId}
 * (a reward task, 悬赏): none exists (a task is funded by a payment, which never completes): 404;
 * {@code forumStand/taskJoinList}, {@code forumStand/taskJoinBill}: data.list empty.</li>
 * <li>{@code daShang/getRewarderList} (→ RewarderRankList: data {list, total, dsCount, totalShang,
 * shangCount, shangAmount}): the rewarders of a thread, from the rewards paid (one is seeded: carol's
 * 5.00 to bob's thread "推荐几个好用的记事方法", held in bob's reward account).
 * {@code daShang/getDetail?userId&type&startDate&endDate}: the rewards the user received (type 1) or
 * gave (type 0) in those days. {@code daShang/getBigFansByPage},
 * {@code daShang/getZhiyinList}: empty. {@code daShang/getSendZuanCount}:
 * data {count 0}. {@code daShang/getLargeShang}: data {} (no recommendation).</li>
 * <li>{@code userStand/isMobileBinded} (WalletHelper.checkUserMobile → UserMobile, UserConnector
 * .isBindPhone → BindMobileBo): data {isMobile 1|0, mobile}; the wallet needs a bound mobile.</li>
 * <li>{@code api/call.do?method=…} (WalletConnector, at the setting wallet_api_url; the recharge at the setting
 * recharge_api_url): wallet.secure.self.getSetupInfo (code 1 with {no_pwd_flag, each_limits} once
 * a wallet password is set, else code -4), wallet.api.baseInfo ({allscoreBalance "0.00"}),
 * wallet.secure.base.hasSetWalletPassword, wallet.secure.mobile.sendMobileCode (the code goes to
 * standard output as "SMS to …"), wallet.secure.self.setAccountPwdAndEmail (mobileCode, payPwd,
 * tybEmail), wallet.secure.base.modifyPwd (oldpassword, newpassword),
 * wallet.secure.base.reSetPasswordByMobileCode (mobileCode, newpassword), wallet.secure.base
 * .reSetPassword (credit, newpassword: refused, no mail is sent), wallet.secure.self
 * .modifyPersonalSetting (pwd, pwdType), wallet.allscore.getBindBankCardsByAndroid (no cards),
 * paygame.dtoAction.toDepositForMG (a recharge: recorded unpaid, answered code -5); the diamond
 * methods (DiamondConnector, at the setting diamond_api_url): zuan.api.getZuanConfig and
 * zuan.api.getZaunPrice (no login; {id, zuan, bei, price, unitPrice, interval}; the config also the red
 * packets' switch hbZuan_android and limits hbLiveLimit 500, hbMsgSingleLimit, hbDailyLimit),
 * shang.props.getPropInfo?propId (no login; at the setting reward_api_url, MicrobbsConnector.getRewardApplyInfo:
 * {propId, propName, shangAmount (hundredths), unit, mobileIconURL}),
 * wallet.api.baseInfo&selType=zuan ({zuan 0}), zuan.api.transRecords (none), zuan.api.deposit
 * (unpaid, -5); the red packets (LiveRedpacketConnector, at the setting hongbao_api_url): hongbao.hbBuyOrder.placeOrder
 * (initAmount, initCount, payPwd, …: unpaid, -5), hongbao.query.getDetailHongBaoByHbCodeAndCreateTimeAndSerial
 * (none was ever sent: -1). All but the two config methods need the login cookie; success is
 * code 1, as the app checks (the diamond config: code 0).</li>
 * <li>{@code proxy/top/itemUnitPrice?itemId} (→ Diamond): data {unitPrice, zuan: 10 diamonds to pin
 * a thread for a day, interval}; {@code proxy/top/addOrder?userId&articleId&itemId…}: pinning is
 * paid in diamonds, which every user has 0 of: code -5, unpaid.</li>
 * </ul>
 * Passwords are compared as the app sends them (it may encode them; they are opaque here). The
 * wallet password methods (set, modify, reset, password-free setting), daShang/placeOrder and
 * hongbao.hbBuyOrder.placeOrder read theirs from the POST form alone, as the app posts them; one in
 * the query is not read.
 */
final class WalletEndpoints implements Routes.Feature {

    /** The answer code of an order that is not paid. */
    static final int UNPAID = -5;
    /** The app's code for a wrong wallet password (RewardWindowView.PWD_FALSE_ERRORCODE). */
    static final int WRONG_PASSWORD = -2;
    /** The coin account's status before its wallet password is set (TybAccountInfoBo: not opened). */
    static final int NOT_OPEN = -3;

    static final class Wallet {
        final int userId;
        final long createdAt = System.currentTimeMillis();
        String password;
        String email = "";
        int noPwdFlag;
        int eachLimits = 100;
        String mobileCode;
        /** Amounts in hundredths; there is no way to add money, so both stay 0. */
        long coinBalance;
        long rewardBalance;
        /** Diamonds (bought with money only, so 0 too). */
        int diamonds;

        Wallet(int userId) {
            this.userId = userId;
        }
    }

    static final class Order {
        final String id;
        final int userId;
        final String kind;
        final String amount;
        final String target;
        final long time = System.currentTimeMillis();
        final String state = "unpaid";

        Order(String id, int userId, String kind, String amount, String target) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
            this.amount = amount;
            this.target = target;
        }
    }

    /** A reward paid before the stand-in's own history (seeded): payments made here never complete. */
    static final class Paid {
        final int noteId;
        final String boardId;
        final int fromId;
        final String fromName;
        final int toId;
        final String toName;
        /** In hundredths. */
        final long amount;
        final long time;

        Paid(ForumStore.Note n, UserStore.User from, long amount, long time) {
            this.noteId = n.id;
            this.boardId = n.boardId;
            this.fromId = from.id;
            this.fromName = from.name;
            this.toId = n.authorId;
            this.toName = n.author;
            this.amount = amount;
            this.time = time;
        }
    }

    static final class Store {
        final Map<Integer, Wallet> wallets = new HashMap<>();
        final List<Paid> paid = new ArrayList<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        int nextOrder = 70000001;

        synchronized Wallet wallet(int userId) {
            return wallets.computeIfAbsent(userId, Wallet::new);
        }

        synchronized Order order(int userId, String kind, String amount, String target) {
            Order o = new Order(String.valueOf(nextOrder++), userId, kind, amount, target);
            orders.put(o.id, o);
            return o;
        }

        synchronized Order order(String id) {
            return id == null ? null : orders.get(id);
        }
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, WalletEndpoints::seeded);
    }

    /** One reward paid long ago: carol gave 5.00 to bob's thread "推荐几个好用的记事方法" (bob's reward account holds it). */
    private static Store seeded(State s) {
        Store st = new Store();
        UserStore.User carol = s.users().byName("carol");
        List<ForumStore.Note> notes = s.forum().notes(n -> "推荐几个好用的记事方法".equals(n.title), (a, b) -> a.id - b.id);
        if (carol != null && !notes.isEmpty()) {
            ForumStore.Note n = notes.get(0);
            st.paid.add(new Paid(n, carol, 500, System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
            st.wallet(n.authorId).rewardBalance += 500;
        }
        return st;
    }

    private interface Method {
        Reply handle(Exchange ex, UserStore.User u, Wallet w);
    }

    private final Map<String, Method> methods = new HashMap<>();
    /** Methods that need no login (configuration). */
    private final Map<String, Routes.Endpoint> publicMethods = new HashMap<>();

    /** Diamonds it costs to pin a thread to the top of its board for a day. */
    static final int PIN_PRICE = 10;
    /** The most diamonds one red packet in a live room may hold (zuan.api.getZuanConfig's hbLiveLimit). */
    static final int HB_LIVE_LIMIT = 500;

    @Override
    public void register(Routes routes) {
        routes.add("proxy/coinWallet/getTybAccountInfo", loggedIn(WalletEndpoints::tybAccount));
        routes.add("proxy/coinWallet/tybDetail", loggedIn(WalletEndpoints::emptyPage));
        routes.add("proxy/coinWallet/tybDetailForOther", loggedIn(WalletEndpoints::emptyPage));
        routes.add("proxy/coinWallet/toDeposit", loggedIn(WalletEndpoints::deposit));
        // Crowd-funding projects are funded by payments, which never complete here: none.
        routes.add("api/getRecentProjectCount", ex -> Reply.ok(Json.obj("count", 0)));
        routes.add("daShang/getAccountInfo", loggedIn(WalletEndpoints::rewardAccount));
        routes.add("daShang/placeOrder", loggedIn(WalletEndpoints::placeOrder));
        routes.add("daShang/getOrderState", loggedIn(WalletEndpoints::orderState));
        routes.add("daShang/getDetail", loggedIn(WalletEndpoints::rewardDetail));
        routes.add("daShang/getRewarderList", WalletEndpoints::rewarders);
        routes.add("daShang/getBigFansByPage", ex -> Reply.ok(Json.obj("list", new ArrayList<>(), "total", 0)));
        routes.add("daShang/getZhiyinList", ex -> Reply.ok(Json.obj("list", new ArrayList<>())));
        routes.add("daShang/getSendZuanCount", loggedIn((ex, u, w) -> Reply.ok(Json.obj("count", 0, "zuanCount", 0))));
        routes.add("daShang/getLargeShang", ex -> Reply.ok(Json.obj()));
        routes.add("daShang/getProps", WalletEndpoints::props);
        // VIP membership is bought, and no purchase completes here: nobody is a VIP.
        routes.add("proxy/qing/queryUserVipInfo", ex -> Reply.ok(Json.obj("currentTime", System.currentTimeMillis(),
                "vipInfo", Json.obj("isVas", "0", "availableTime", 0, "isOver", 1, "isReaded", 1,
                        "userId", ex.intParam("userId", 0)))));
        // Rewards received (the reward messages) and reward tasks (悬赏): none, as nothing is paid.
        routes.add("daShang/queryMsg", loggedIn(WalletEndpoints::rewardMessages));
        routes.add("proxy/qing/updatedashangcount", loggedIn((ex, u, w) -> Reply.ok(Json.obj("count", 0))));
        routes.add("forumStand/taskInfoDetail", ex -> Reply.fail(Reply.NOT_FOUND, "悬赏不存在"));
        routes.add("forumStand/taskJoinList", ex -> Reply.ok(Json.obj("list", new ArrayList<>(), "total", 0)));
        routes.add("forumStand/taskJoinBill", ex -> Reply.ok(Json.obj("list", new ArrayList<>(), "total", 0)));
        routes.add("userStand/isMobileBinded", loggedIn((ex, u, w) -> Reply.ok(Json.obj(
                "isMobile", u.mobile == null || u.mobile.isEmpty() ? 0 : 1,
                "mobile", u.mobile == null ? "" : u.mobile))));

        methods.put("wallet.secure.self.getSetupInfo", WalletEndpoints::setupInfo);
        methods.put("wallet.api.baseInfo", (ex, u, w) -> rpc(1, "", Json.obj("allscoreBalance", money(w.coinBalance),
                "zuan", w.diamonds, "bei", money(w.coinBalance))));
        methods.put("zuan.api.transRecords", (ex, u, w) -> rpc(1, "", Json.obj("list", new ArrayList<>(), "total", 0)));
        methods.put("zuan.api.deposit", (ex, u, w) -> {
            Order o = store(ex.state()).order(u.id, "diamond", ex.param("amount", "0"), ex.param("channel", ""));
            return rpc(UNPAID, "支付未完成", Json.obj("orderId", Integer.parseInt(o.id), "remainMoney", money(w.coinBalance)));
        });
        methods.put("hongbao.hbBuyOrder.placeOrder", WalletEndpoints::sendRedpacket);
        methods.put("hongbao.query.getDetailHongBaoByHbCodeAndCreateTimeAndSerial", (ex, u, w) -> rpc(-1, "红包不存在", Json.obj()));
        // Its one caller (LiveRedPacketSettingActivity) reads it with RxUtils.CodeType.NORMAL: success is code 0.
        publicMethods.put("zuan.api.getZuanConfig", ex -> rpc(0, "", Json.obj("id", 1, "zuan", 1, "bei", 10,
                "price", 1, "unitPrice", 1, "interval", 24, "hbZuan_android", "on", "hbLiveLimit", HB_LIVE_LIMIT,
                "hbMsgSingleLimit", 200, "hbDailyLimit", 1000)));
        // A prop's price (MicrobbsConnector.getRewardApplyInfo → MicrobbsRewardBo: shangAmount in hundredths).
        publicMethods.put("shang.props.getPropInfo", ex -> {
            for (String[] p : PROPS) {
                if (p[0].equals(ex.param("propId", ""))) {
                    return rpc(1, "", Json.obj("propId", Integer.parseInt(p[0]), "propName", p[1],
                            "shangAmount", Integer.parseInt(p[2]) * 100, "unit", p[3], "mobileIconURL", ""));
                }
            }
            return rpc(-1, "道具不存在", Json.obj());
        });
        publicMethods.put("zuan.api.getZaunPrice", ex -> rpc(1, "", Json.obj("id", 1, "price", 1, "unitPrice", 1)));
        routes.add("proxy/top/itemUnitPrice", ex -> Reply.ok(Json.obj("itemId", ex.param("itemId", ""),
                "unitPrice", PIN_PRICE, "zuan", PIN_PRICE, "interval", 24)));
        routes.add("proxy/top/addOrder", loggedIn(WalletEndpoints::pinThread));
        methods.put("wallet.secure.base.hasSetWalletPassword", (ex, u, w) -> w.password == null
                ? Reply.envelope(200, true, -4, "未设置钱包密码", Json.obj("hasSet", 0)) : rpc(1, "", Json.obj("hasSet", 1)));
        methods.put("wallet.secure.mobile.sendMobileCode", WalletEndpoints::sendMobileCode);
        methods.put("wallet.secure.self.setAccountPwdAndEmail", WalletEndpoints::setPassword);
        methods.put("wallet.secure.base.modifyPwd", WalletEndpoints::modifyPassword);
        methods.put("wallet.secure.base.reSetPasswordByMobileCode", WalletEndpoints::resetByMobile);
        methods.put("wallet.secure.base.reSetPassword", (ex, u, w) -> rpc(-1, "邮箱验证码错误", Json.obj()));
        methods.put("wallet.secure.self.modifyPersonalSetting", WalletEndpoints::noPasswordSetting);
        methods.put("wallet.allscore.getBindBankCardsByAndroid", (ex, u, w) -> rpc(1, "", Json.obj("list", new ArrayList<>())));
        methods.put("paygame.dtoAction.toDepositForMG", WalletEndpoints::recharge);
        // a like of a thread's floor (FenConnector, at the setting fen_api_url): a token, the vote, its result
        methods.put("tyf.api.getVoteToken", (ex, u, w) -> rpc(1, "", Json.obj("token", ReadingStore.of(ex.state()).voteToken(u.id))));
        methods.put("tyf.api.vote", (ex, u, w) -> ThreadExtraEndpoints.likeFloor(ex, u));
        publicMethods.put("tyf.api.getDetailStatus", ThreadExtraEndpoints::likeResult);
        routes.add("api/call.do", this::call);
    }

    private Reply call(Exchange ex) throws Exception {
        Routes.Endpoint p = publicMethods.get(ex.param("method", ""));
        if (p != null) {
            return p.handle(ex);
        }
        Method m = methods.get(ex.param("method", ""));
        if (m == null) {
            return Reply.envelope(404, false, Reply.NOT_FOUND, "no such method: " + ex.param("method"), Json.obj());
        }
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        return m.handle(ex, u, store(ex.state()).wallet(u.id));
    }

    private static Routes.Endpoint loggedIn(Method m) {
        return ex -> {
            UserStore.User u = ex.user();
            if (u == null) {
                return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
            }
            return m.handle(ex, u, store(ex.state()).wallet(u.id));
        };
    }

    /** A wallet answer: success with the given code (the app reads 1 as done). */
    private static Reply rpc(int code, String message, Object data) {
        return Reply.envelope(200, code >= 0, code, message, data);
    }

    static String money(long hundredths) {
        return String.format("%d.%02d", hundredths / 100, hundredths % 100);
    }

    private static Reply tybAccount(Exchange ex, UserStore.User u, Wallet w) {
        synchronized (w) {
            return Reply.ok(Json.obj(
                    "userId", u.id,
                    "userName", u.name,
                    "lastDepositTime", 0,
                    "tybBalance", money(w.coinBalance),
                    "status", w.password == null ? NOT_OPEN : 1,
                    "tybEmail", w.email,
                    "tybFreeze", "0",
                    "count", 0));
        }
    }

    private static Reply rewardAccount(Exchange ex, UserStore.User u, Wallet w) {
        int userId = ex.intParam("userId", u.id);
        if (userId != u.id) {
            return Reply.fail(Reply.FORBIDDEN, "只能查看自己的账户");
        }
        synchronized (w) {
            return Reply.ok(Json.obj(
                    "userId", u.id,
                    "userName", u.name,
                    "balance", w.rewardBalance / 100.0,
                    "freeze", 0.0,
                    "incomeTotal", 0.0,
                    "sentTotal", 0.0,
                    "rate", 0.0,
                    "status", 1,
                    "type", 0,
                    "createTime", w.createdAt,
                    "updateTime", w.createdAt));
        }
    }

    private static Reply emptyPage(Exchange ex, UserStore.User u, Wallet w) {
        return Reply.ok(Json.obj("list", new ArrayList<>(), "total", 0, "pageNo", ex.intParam("pageNo", 1)));
    }

    /**
     * The rewards the user received (type 1) or gave (type 0), paid between startDate and endDate
     * (yyyy-MM-dd, both days included), newest first: DaShangDetailBo's fields.
     */
    private static Reply rewardDetail(Exchange ex, UserStore.User u, Wallet w) {
        boolean received = ex.intParam("type", 1) == 1;
        long from = day(ex.param("startDate"), 0);
        long to = day(ex.param("endDate"), Long.MAX_VALUE - DAY) + DAY;
        Store st = store(ex.state());
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (st) {
            for (Paid p : st.paid) {
                if ((received ? p.toId : p.fromId) != u.id || p.time < from || p.time >= to) {
                    continue;
                }
                double shang = p.amount / 100.0;
                list.add(0, Json.obj("orderId", String.valueOf(p.time), "serialId", p.time, "createTime", p.time,
                        "payTime", p.time, "dealTime", p.time, "merId", "天涯论坛", "merNum", p.boardId + "-" + p.noteId,
                        "doUserId", String.valueOf(p.fromId), "doUserName", p.fromName, "getUserId", p.toId,
                        "getUserName", p.toName, "orderAmount", shang, "payAmount", shang, "shang", shang, "orderStatus", 1));
            }
        }
        return Reply.ok(Json.obj("list", list, "total", list.size()));
    }

    /** The rewards the user received, newest first, a page of them (MsgRewardBo's fields); total counts them all. */
    private static Reply rewardMessages(Exchange ex, UserStore.User u, Wallet w) {
        Store st = store(ex.state());
        List<Object> all = new ArrayList<>();
        synchronized (st) {
            for (Paid p : st.paid) {
                if (p.toId == u.id) {
                    ForumStore.Note n = ex.state().forum().note(p.noteId);
                    all.add(0, Json.obj("doUserId", p.fromId, "doUserName", p.fromName, "payTime", String.valueOf(p.time),
                            "shang", p.amount / 100, "title", n == null ? "" : n.title, "merId", "天涯论坛",
                            "merNum", p.boardId + "-" + p.noteId));
                }
            }
        }
        return Reply.ok(Json.obj("list", ForumStore.page(all, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20)),
                "total", all.size()));
    }

    private static final long DAY = 24L * 3600 * 1000;

    /** The start of a day given as yyyy-MM-dd (local time), or def. */
    private static long day(String date, long def) {
        try {
            return date == null ? def : new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (java.text.ParseException e) {
            return def;
        }
    }

    private static Reply deposit(Exchange ex, UserStore.User u, Wallet w) {
        int amount = ex.intParam("depositTyb", 0);
        if (amount <= 0) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入充值金额");
        }
        Order o = store(ex.state()).order(u.id, "deposit", String.valueOf(amount), ex.param("subPayType", ""));
        return Reply.ok("订单已创建，等待支付", Json.obj(
                "paymentId", o.id,
                "depositOrderId", o.id,
                "info", "",
                "tn", "",
                "timeStamp", String.valueOf(o.time / 1000),
                "state", o.state));
    }

    private static Reply placeOrder(Exchange ex, UserStore.User u, Wallet w) {
        double amount;
        try {
            amount = Double.parseDouble(ex.param("amount", "0"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 && ex.intParam("propNum", 0) <= 0) {
            return Reply.fail(Reply.BAD_PARAMETER, "请选择打赏金额");
        }
        synchronized (w) {
            if (w.password == null) {
                return Reply.fail(-4, "请先设置钱包密码");
            }
            boolean noPassword = ex.intParam("noPassword", 0) == 1 && w.noPwdFlag == 1;
            if (!noPassword && !w.password.equals(form(ex, "pwd"))) {
                return Reply.fail(WRONG_PASSWORD, "钱包密码错误");
            }
        }
        Order o = store(ex.state()).order(u.id, "reward", ex.param("amount", "0"),
                ex.param("merId", "") + ":" + ex.param("merNum", ""));
        return Reply.fail(UNPAID, "余额不足，订单未支付", Json.obj("orderId", Integer.parseInt(o.id), "remainMoney", "0"));
    }

    /** The props one rewards with: propId, propName, price (yuan), unit. */
    private static final String[][] PROPS = {{"1", "鲜花", "1", "朵"}, {"2", "咖啡", "5", "杯"}, {"3", "蛋糕", "10", "个"}};

    private static Reply props(Exchange ex) {
        String scene = ex.param("scene", "note");
        List<Object> list = new ArrayList<>();
        for (String[] p : PROPS) {
            list.add(Json.obj("propId", Integer.parseInt(p[0]), "propName", p[1], "price", Double.parseDouble(p[2]),
                    "unit", p[3], "iconURL", "", "mobileIconURL", "", "animationURL", "", "defaultNum", 1,
                    "defaultMsg", "live".equals(scene) ? "主播辛苦了" : "写得好，打赏一下", "isCombo", 0,
                    "isLargeShangProp", 0, "shangAmount", Double.parseDouble(p[2]), "status", 1));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply orderState(Exchange ex, UserStore.User u, Wallet w) {
        if (ex.param("orderId", "").isEmpty()) {
            // No order: the reward limits (the least a 征集/发起 reward may be, in coins).
            return Reply.ok(Json.obj("userId", u.id, "userName", u.name, "limit_money", 10, "limit_remainCount", 3,
                    "remainMoney", money(w.coinBalance)));
        }
        Order o = store(ex.state()).order(ex.param("orderId", null));
        if (o == null || o.userId != u.id) {
            return Reply.fail(Reply.NOT_FOUND, "订单不存在");
        }
        return Reply.fail(UNPAID, "订单未支付", Json.obj("orderId", Integer.parseInt(o.id), "remainMoney", "0"));
    }

    private static Reply setupInfo(Exchange ex, UserStore.User u, Wallet w) {
        synchronized (w) {
            if (w.password == null) {
                // The app reads success with code -4 as "no wallet password yet".
                return Reply.envelope(200, true, -4, "未设置钱包密码", Json.obj());
            }
            return rpc(1, "", Json.obj("no_pwd_flag", w.noPwdFlag, "each_limits", w.eachLimits));
        }
    }

    private static Reply sendMobileCode(Exchange ex, UserStore.User u, Wallet w) {
        if (u.mobile == null || u.mobile.isEmpty()) {
            return rpc(-1, "请先绑定手机", Json.obj());
        }
        String code = RegisterEndpoints.store(ex.state()).digits(6);
        synchronized (w) {
            w.mobileCode = code;
        }
        System.out.println("SMS to " + u.mobile + ": " + code);
        return rpc(1, "验证码已发送", Json.obj("list", new ArrayList<>()));
    }

    /** A field of the POST form alone (not of the query), trimmed; "" when absent. */
    private static String form(Exchange ex, String name) {
        Map<String, String> form = new HashMap<>();
        Exchange.decodeForm(new String(ex.body(), java.nio.charset.StandardCharsets.ISO_8859_1), form);
        String v = form.get(name);
        return v == null ? "" : v.trim();
    }

    private static boolean useMobileCode(Wallet w, String code) {
        if (w.mobileCode == null || code == null || !w.mobileCode.equals(code.trim())) {
            return false;
        }
        w.mobileCode = null;
        return true;
    }

    private static Reply setPassword(Exchange ex, UserStore.User u, Wallet w) {
        String pw = form(ex, "payPwd");
        synchronized (w) {
            if (w.password != null) {
                return rpc(-1, "钱包密码已设置", Json.obj());
            }
            if (pw.isEmpty()) {
                return rpc(-1, "请输入钱包密码", Json.obj());
            }
            if (!useMobileCode(w, ex.param("mobileCode"))) {
                return rpc(-1, "短信验证码错误", Json.obj());
            }
            w.password = pw;
            String email = ex.param("tybEmail", "");
            w.email = "null".equals(email) ? "" : email;
        }
        return rpc(1, "设置成功", Json.obj("list", new ArrayList<>()));
    }

    private static Reply modifyPassword(Exchange ex, UserStore.User u, Wallet w) {
        synchronized (w) {
            if (w.password == null || !w.password.equals(form(ex, "oldpassword"))) {
                return rpc(WRONG_PASSWORD, "原密码错误", Json.obj());
            }
            String pw = form(ex, "newpassword");
            if (pw.isEmpty()) {
                return rpc(-1, "请输入新密码", Json.obj());
            }
            w.password = pw;
        }
        return rpc(1, "修改成功", Json.obj("list", new ArrayList<>()));
    }

    private static Reply resetByMobile(Exchange ex, UserStore.User u, Wallet w) {
        synchronized (w) {
            if (!useMobileCode(w, ex.param("mobileCode"))) {
                return rpc(-1, "短信验证码错误", Json.obj());
            }
            String pw = form(ex, "newpassword");
            if (pw.isEmpty()) {
                return rpc(-1, "请输入新密码", Json.obj());
            }
            w.password = pw;
        }
        return rpc(1, "重置成功", Json.obj("list", new ArrayList<>()));
    }

    private static Reply noPasswordSetting(Exchange ex, UserStore.User u, Wallet w) {
        synchronized (w) {
            if (w.password == null || !w.password.equals(form(ex, "pwd"))) {
                return rpc(WRONG_PASSWORD, "钱包密码错误", Json.obj());
            }
            w.noPwdFlag = ex.intParam("pwdType", 0) == 1 ? 1 : 0;
        }
        return rpc(1, "设置成功", Json.obj("list", new ArrayList<>()));
    }

    private static Reply recharge(Exchange ex, UserStore.User u, Wallet w) {
        Order o = store(ex.state()).order(u.id, "recharge", ex.param("orderAmount", "0"), ex.param("payType", ""));
        return rpc(UNPAID, "支付未完成", Json.obj("orderId", Integer.parseInt(o.id), "remainMoney", money(w.coinBalance)));
    }

    private static Reply sendRedpacket(Exchange ex, UserStore.User u, Wallet w) {
        double amount;
        try {
            amount = Double.parseDouble(ex.param("initAmount", "0"));   // the app sends a double, e.g. 5.0
        } catch (NumberFormatException e) {
            amount = 0;
        }
        int count = ex.intParam("initCount", 0);
        if (amount <= 0 || count <= 0) {
            return rpc(-1, "请填写红包金额和个数", Json.obj());
        }
        synchronized (w) {
            if (w.password != null && !"1".equals(ex.param("isSetNoPaymentPwd", "")) && !w.password.equals(form(ex, "payPwd"))) {
                return rpc(WRONG_PASSWORD, "钱包密码错误", Json.obj());
            }
        }
        Order o = store(ex.state()).order(u.id, "redpacket", String.valueOf(amount), ex.param("merId", "") + ":" + ex.param("merMark", ""));
        return rpc(UNPAID, "余额不足，红包未发出", Json.obj("orderId", Integer.parseInt(o.id)));
    }

    private static Reply pinThread(Exchange ex, UserStore.User u, Wallet w) {
        ForumStore.Note n = ex.state().forum().note(ex.intParam("articleId", 0));
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        // Diamonds are only bought with money, which never arrives here: every pin order stays unpaid.
        Order o = store(ex.state()).order(u.id, "pin", String.valueOf(PIN_PRICE), n.boardId + "-" + n.id);
        int have;
        synchronized (w) {
            have = w.diamonds;
        }
        return Reply.fail(UNPAID, "钻石不足，未能置顶", Json.obj("orderId", Integer.parseInt(o.id), "zuan", have));
    }

    /**
     * The rewarders of a thread (item, articleId, pageNo; 20 a page), most given first: per rewarder
     * {shangUserid, shangUsername, shangAmount (coins), shangCount, receiveUserid, receiveUsername, merId,
     * merNum, createTime, updateTime}; total (rewarders), dsCount (rewards), totalShang (coins), and the
     * viewer's own shangCount and shangAmount.
     */
    private static Reply rewarders(Exchange ex) {
        int noteId = ex.intParam("articleId", 0);
        String item = ex.param("item", "");
        UserStore.User viewer = ex.user();
        Store st = store(ex.state());
        Map<Integer, Map<String, Object>> byUser = new LinkedHashMap<>();
        long all = 0;
        int count = 0;
        int mine = 0;
        long mineAmount = 0;
        synchronized (st) {
            for (Paid p : st.paid) {
                if (p.noteId != noteId || !p.boardId.equals(item)) {
                    continue;
                }
                all += p.amount;
                count++;
                if (viewer != null && viewer.id == p.fromId) {
                    mine++;
                    mineAmount += p.amount;
                }
                Map<String, Object> r = byUser.get(p.fromId);
                if (r == null) {
                    r = Json.obj("shangUserid", p.fromId, "shangUsername", p.fromName, "shangAmount", 0.0, "shangCount", 0,
                            "receiveUserid", p.toId, "receiveUsername", p.toName, "merId", ex.param("merId", ""),
                            "merNum", p.boardId + "-" + p.noteId, "createTime", p.time, "updateTime", p.time);
                    byUser.put(p.fromId, r);
                }
                r.put("shangAmount", (Double) r.get("shangAmount") + p.amount / 100.0);
                r.put("shangCount", (Integer) r.get("shangCount") + 1);
                r.put("updateTime", Math.max((Long) r.get("updateTime"), p.time));
            }
        }
        List<Map<String, Object>> list = new ArrayList<>(byUser.values());
        list.sort((a, b) -> Double.compare((Double) b.get("shangAmount"), (Double) a.get("shangAmount")));
        return Reply.ok(Json.obj("list", ForumStore.page(list, ex.intParam("pageNo", 1), 20), "total", list.size(),
                "count", list.size(), "dsCount", count, "totalShang", all / 100, "shangCount", mine,
                "shangAmount", mineAmount / 100.0));
    }

    /**
     * The rewards paid to a thread as its page carries them (forumStand/content's lzhShang → RewarderList):
     * one entry per reward {doUserId, doUserName, shang (coins), dealTime}; total (rewarders), dsCount
     * (rewards), totalShang (coins), and the viewer's own shangCount and shangAmount.
     */
    static Map<String, Object> noteRewards(State s, ForumStore.Note n, UserStore.User viewer) {
        Store st = store(s);
        List<Object> list = new ArrayList<>();
        Map<Integer, Boolean> users = new HashMap<>();
        long all = 0;
        int mine = 0;
        long mineAmount = 0;
        synchronized (st) {
            for (Paid p : st.paid) {
                if (p.noteId == n.id && p.boardId.equals(n.boardId)) {
                    all += p.amount;
                    users.put(p.fromId, true);
                    if (viewer != null && viewer.id == p.fromId) {
                        mine++;
                        mineAmount += p.amount;
                    }
                    list.add(Json.obj("doUserId", p.fromId, "doUserName", p.fromName, "shang", p.amount / 100.0, "dealTime", p.time));
                }
            }
        }
        return Json.obj("list", list, "total", users.size(), "dsCount", list.size(), "totalShang", all / 100,
                "shangCount", mine, "shangAmount", mineAmount / 100.0);
    }

    /** The user's orders (for tests): all unpaid. */
    static List<Order> orders(State s, int userId) {
        Store st = store(s);
        synchronized (st) {
            List<Order> list = new ArrayList<>();
            for (Order o : st.orders.values()) {
                if (o.userId == userId) {
                    list.add(o);
                }
            }
            return list;
        }
    }
}
