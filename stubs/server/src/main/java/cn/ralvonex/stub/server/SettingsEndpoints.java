/*
 * Stand-in for the app's server (see README): not the real service. What the settings screens
 * call: feedback and the customer-service conversation with its common questions, logging out,
 * and choosing the main account of a mobile number that several accounts share.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nobody answers in customer service here: a user's messages are kept (dataFlag 0) and read back;
 * there are no service-side replies (dataFlag 1) unless a test adds some with {@link #serviceReply}.
 * <ul>
 * <li>{@code service/recomStand?contact&content&type&userName} (UpdateConnector.feedback): stores the
 * feedback; data {id}.</li>
 * <li>{@code service/sendSuggestion} (POST userId, content, contact, type, [voiceId, voiceTime];
 * → ServiceSuggestionBo): a message to customer service, added to the user's open conversation
 * (the first one opens it); data {advisoryId, detailId}. Visitors (userId 0) may write too.</li>
 * <li>{@code service/getComQuestionList?pageSize&pageNo}, {@code service/getUpdateComQuestionList}
 * (→ CommonProblemBo): data.list [{id, commonProblem, answer, hasPicture}].</li>
 * <li>{@code service/getLastQuestion?userId}, {@code service/getHistoryQuestion?userId}
 * (→ ServiceProblemBo): data.list [{advisoryId, content, createtime}] (the latest, or all).</li>
 * <li>{@code service/getQuestionAllReply?userId&advisoryId}, {@code service/getQuestionReply?…&lastTime}
 * (→ ServiceReplyBo): data.list of the conversation's messages [{advisoryId, detailId, content,
 * createtime, dataFlag, userid, username, voiceId, duration, state}] (after lastTime).
 * {@code service/getReplyCount?userId&advisoryId&startTime&endTime}: data {count} of service
 * replies in that time.</li>
 * <li>{@code userStand/logout?userId} (POST, the login cookie): ends that session; its cookie no
 * longer works.</li>
 * <li>{@code proxy/mobileIdentity/getUsersByMobile?mobile} (→ UserAccount): data.list [{user_id,
 * user_name, modify_time}]; {@code proxy/mobileIdentity/getMobileMainUid?mobile} (→
 * MobileMainUidBo): data {mainUserId, userName, mobile}; {@code proxy/mobileIdentity/setMobileMainUid?userId}
 * (→ MainAccountBo; the logged-in user, one of the number's accounts): data {mobile}.</li>
 * <li>{@code proxy/mobilePush/getTypeRemind} (→ PushSwitchBos): data {friendApply, inviteMsg, subBBs,
 * newReply: "1" on | "0" off} (all on at first); {@code proxy/mobilePush/setTypeRemind?<type>=1|0};
 * {@code proxy/mobilePush/getBlockRemind?blockId}: data {"<blockId>": "1"|"0"};
 * {@code proxy/mobilePush/setBlockRemind?blockId&blockState} (a board's or circle's new-post push).</li>
 * </ul>
 */
final class SettingsEndpoints implements Routes.Feature {

    static final class Detail {
        final int id;
        final int advisoryId;
        final int userId;
        final String userName;
        final String content;
        final String voiceId;
        final String duration;
        final int dataFlag;
        final long time = System.currentTimeMillis();

        Detail(int id, int advisoryId, int userId, String userName, String content, String voiceId, String duration,
                int dataFlag) {
            this.id = id;
            this.advisoryId = advisoryId;
            this.userId = userId;
            this.userName = userName;
            this.content = content;
            this.voiceId = voiceId;
            this.duration = duration;
            this.dataFlag = dataFlag;
        }
    }

    static final class Advisory {
        final int id;
        final int userId;
        final String firstContent;
        final long time = System.currentTimeMillis();
        final List<Detail> details = new ArrayList<>();

        Advisory(int id, int userId, String firstContent) {
            this.id = id;
            this.userId = userId;
            this.firstContent = firstContent;
        }
    }

    static final class Store {
        final List<String[]> common = new ArrayList<>();            // {question, answer}
        final List<Map<String, Object>> feedback = new ArrayList<>();
        final List<Advisory> advisories = new ArrayList<>();
        final Map<String, Integer> mainUid = new HashMap<>();       // mobile → userId
        /** userId → switch name (a push type, or a board id) → "1" on | "0" off. */
        final Map<Integer, Map<String, String>> push = new HashMap<>();
        int nextAdvisory = 1;
        int nextDetail = 1;
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, st -> {
            Store x = new Store();
            x.common.add(new String[]{"忘记密码怎么办？", "在登录页点“忘记密码”，用绑定的手机号收验证码后设置新密码。"});
            x.common.add(new String[]{"怎么修改用户名？", "手机快速注册的账号可以在个人资料里修改一次用户名。"});
            x.common.add(new String[]{"如何加入部落？", "打开部落页点“加入”；需要审核的部落要先提交申请。"});
            x.common.add(new String[]{"钱包为什么不能支付？", "钱包需要先绑定手机并设置钱包密码，余额不足时无法支付。"});
            return x;
        });
    }

    @Override
    public void register(Routes routes) {
        routes.add("service/recomStand", SettingsEndpoints::feedback);
        routes.add("service/sendSuggestion", SettingsEndpoints::suggestion);
        routes.add("service/getComQuestionList", ex -> common(ex, ex.intParam("pageNo", 1), ex.intParam("pageSize", 20)));
        routes.add("service/getUpdateComQuestionList", ex -> common(ex, 1, 3));
        routes.add("service/getLastQuestion", ex -> questions(ex, true));
        routes.add("service/getHistoryQuestion", ex -> questions(ex, false));
        routes.add("service/getQuestionAllReply", ex -> replies(ex, false));
        routes.add("service/getQuestionReply", ex -> replies(ex, true));
        routes.add("service/getReplyCount", SettingsEndpoints::replyCount);
        routes.add("userStand/logout", SettingsEndpoints::logout);
        routes.add("proxy/mobileIdentity/getUsersByMobile", SettingsEndpoints::usersByMobile);
        routes.add("proxy/mobileIdentity/getMobileMainUid", SettingsEndpoints::mainUid);
        routes.add("proxy/mobileIdentity/setMobileMainUid", SettingsEndpoints::setMainUid);
        routes.add("proxy/mobilePush/getTypeRemind", SettingsEndpoints::typeSwitches);
        routes.add("proxy/mobilePush/setTypeRemind", SettingsEndpoints::setTypeSwitch);
        routes.add("proxy/mobilePush/getBlockRemind", SettingsEndpoints::blockSwitch);
        routes.add("proxy/mobilePush/setBlockRemind", SettingsEndpoints::setBlockSwitch);
    }

    /** The push types the app switches (PushConnector.TYPE_REMIND_*); all on at first. */
    static final String[] PUSH_TYPES = {"friendApply", "inviteMsg", "subBBs", "newReply"};

    private static Map<String, String> switches(Store st, int userId) {
        return st.push.computeIfAbsent(userId, k -> new HashMap<>());
    }

    private static Reply typeSwitches(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        Map<String, Object> data = Json.obj();
        synchronized (st) {
            for (String t : PUSH_TYPES) {
                data.put(t, switches(st, u.id).getOrDefault("type:" + t, "1"));
            }
        }
        return Reply.ok(data);
    }

    private static Reply setTypeSwitch(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Store st = store(ex.state());
        int n = 0;
        synchronized (st) {
            for (String t : PUSH_TYPES) {
                String v = ex.param(t, null);
                if (v != null) {
                    switches(st, u.id).put("type:" + t, "1".equals(v) ? "1" : "0");
                    n++;
                }
            }
        }
        return n == 0 ? Reply.fail(Reply.BAD_PARAMETER, "参数错误") : Reply.ok("设置成功", Json.obj());
    }

    private static Reply blockSwitch(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String block = ex.param("blockId", "");
        if (block.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "参数错误");
        }
        Store st = store(ex.state());
        synchronized (st) {
            return Reply.ok(Json.obj(block, switches(st, u.id).getOrDefault("block:" + block, "1")));
        }
    }

    private static Reply setBlockSwitch(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String block = ex.param("blockId", "");
        if (ex.state().forum().board(block) == null) {
            return Reply.fail(Reply.NOT_FOUND, "版块不存在");
        }
        Store st = store(ex.state());
        synchronized (st) {
            switches(st, u.id).put("block:" + block, "1".equals(ex.param("blockState", "")) ? "1" : "0");
        }
        return Reply.ok("设置成功", Json.obj());
    }

    private static Reply feedback(Exchange ex) {
        String content = ex.param("content", "");
        if (content.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "请填写反馈内容");
        }
        Store st = store(ex.state());
        int id;
        synchronized (st) {
            st.feedback.add(Json.obj("contact", ex.param("contact", ""), "content", content,
                    "type", ex.param("type", ""), "userName", ex.param("userName", ""),
                    "time", System.currentTimeMillis()));
            id = st.feedback.size();
        }
        return Reply.ok("感谢你的反馈", Json.obj("id", id));
    }

    /** The user: the logged-in one, else the userId parameter (0 = a visitor). */
    private static int userId(Exchange ex) {
        UserStore.User u = ex.user();
        return u != null ? u.id : Math.max(0, ex.intParam("userId", 0));
    }

    private static Reply suggestion(Exchange ex) {
        String content = ex.param("content", "");
        String voiceId = ex.param("voiceId", "");
        if (content.isEmpty() && voiceId.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "请填写内容");
        }
        int userId = userId(ex);
        UserStore.User u = ex.state().users().byId(userId);
        Store st = store(ex.state());
        Detail d;
        synchronized (st) {
            Advisory a = null;
            for (Advisory x : st.advisories) {
                if (x.userId == userId && userId > 0) {
                    a = x;
                }
            }
            if (a == null) {
                a = new Advisory(st.nextAdvisory++, userId, content);
                st.advisories.add(a);
            }
            d = new Detail(st.nextDetail++, a.id, userId, u == null ? "" : u.name, content, voiceId,
                    ex.param("voiceTime", ""), 0);
            a.details.add(d);
        }
        return Reply.ok("已提交", Json.obj("advisoryId", d.advisoryId, "detailId", d.id));
    }

    /** Adds a service-side reply to a conversation (for tests); null when there is none. */
    static Integer serviceReply(State s, int advisoryId, String content) {
        Store st = store(s);
        synchronized (st) {
            for (Advisory a : st.advisories) {
                if (a.id == advisoryId) {
                    Detail d = new Detail(st.nextDetail++, a.id, 0, "客服", content, "", "", 1);
                    a.details.add(d);
                    return d.id;
                }
            }
        }
        return null;
    }

    private static Reply common(Exchange ex, int pageNo, int pageSize) {
        Store st = store(ex.state());
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < st.common.size(); i++) {
                ids.add(i);
            }
            for (int i : ForumStore.page(ids, pageNo, pageSize)) {
                list.add(Json.obj("id", i + 1, "commonProblem", st.common.get(i)[0], "answer", st.common.get(i)[1],
                        "hasPicture", 0));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply questions(Exchange ex, boolean lastOnly) {
        int userId = userId(ex);
        Store st = store(ex.state());
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (int i = st.advisories.size() - 1; i >= 0; i--) {
                Advisory a = st.advisories.get(i);
                if (a.userId != userId || userId == 0) {
                    continue;
                }
                list.add(Json.obj("advisoryId", a.id, "content", a.firstContent, "createtime", ForumStore.time(a.time)));
                if (lastOnly) {
                    break;
                }
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Advisory advisory(Store st, int userId, int id) {
        for (Advisory a : st.advisories) {
            if (a.id == id && a.userId == userId) {
                return a;
            }
        }
        return null;
    }

    private static Reply replies(Exchange ex, boolean afterLastTime) {
        int userId = userId(ex);
        Store st = store(ex.state());
        String lastTime = ex.param("lastTime", "");
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            Advisory a = advisory(st, userId, ex.intParam("advisoryId", 0));
            if (a == null) {
                return Reply.fail(Reply.NOT_FOUND, "咨询不存在");
            }
            for (Detail d : a.details) {
                String t = ForumStore.time(d.time);
                if (afterLastTime && !lastTime.isEmpty() && t.compareTo(lastTime) <= 0) {
                    continue;
                }
                list.add(Json.obj("advisoryId", a.id, "detailId", d.id, "content", d.content, "createtime", t,
                        "dataFlag", d.dataFlag, "userid", d.userId, "username", d.userName,
                        "voiceId", d.voiceId, "duration", d.duration, "state", 1));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply replyCount(Exchange ex) {
        int userId = userId(ex);
        Store st = store(ex.state());
        String start = ex.param("startTime", "");
        String end = ex.param("endTime", "");
        int count = 0;
        synchronized (st) {
            Advisory a = advisory(st, userId, ex.intParam("advisoryId", 0));
            if (a != null) {
                for (Detail d : a.details) {
                    String t = ForumStore.time(d.time);
                    if (d.dataFlag == 1 && (start.isEmpty() || t.compareTo(start) >= 0)
                            && (end.isEmpty() || t.compareTo(end) <= 0)) {
                        count++;
                    }
                }
            }
        }
        return Reply.ok(Json.obj("count", String.valueOf(count)));
    }

    private static Reply logout(Exchange ex) {
        UserStore users = ex.state().users();
        String[] candidates = {ex.param("Cookie"), ex.param("loginip"), ex.header("Cookie")};
        for (String c : candidates) {
            UserStore.Session s = users.sessionOf(c);
            if (s != null) {
                users.closeSession(c);
                return Reply.ok("已退出登录", Json.obj());
            }
        }
        return Reply.fail(Reply.NOT_LOGGED_IN, "未登录");
    }

    private static Reply usersByMobile(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String mobile = RegisterEndpoints.mobile(ex.param("mobile", u.mobile));
        if (!mobile.equals(u.mobile)) {
            return Reply.fail(Reply.FORBIDDEN, "只能查看自己手机号绑定的账号");
        }
        List<Object> list = new ArrayList<>();
        for (UserStore.User x : ex.state().users().byMobile(mobile)) {
            list.add(Json.obj("user_id", x.id, "user_name", x.name, "modify_time", ForumStore.time(x.createdAt)));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static UserStore.User main(State s, String mobile) {
        Store st = store(s);
        List<UserStore.User> all = s.users().byMobile(mobile);
        synchronized (st) {
            Integer id = st.mainUid.get(mobile);
            for (UserStore.User x : all) {
                if (id != null && x.id == id) {
                    return x;
                }
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    private static Reply mainUid(Exchange ex) {
        String mobile = RegisterEndpoints.mobile(ex.param("mobile", ""));
        UserStore.User m = main(ex.state(), mobile);
        if (m == null) {
            return Reply.fail(Reply.NOT_FOUND, "该手机号没有绑定账号");
        }
        return Reply.ok(Json.obj("mainUserId", m.id, "userName", m.name, "mobile", mobile));
    }

    private static Reply setMainUid(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        UserStore.User target = ex.state().users().byId(ex.intParam("userId", u.id));
        if (target == null || u.mobile == null || !u.mobile.equals(target.mobile)) {
            return Reply.fail(Reply.FORBIDDEN, "该账号没有绑定这个手机号");
        }
        Store st = store(ex.state());
        synchronized (st) {
            st.mainUid.put(u.mobile, target.id);
        }
        return Reply.ok("设置成功", Json.obj("mobile", u.mobile, "mainUserId", target.id));
    }
}
