/*
 * Stand-in for the app's server (see README): not the real service. Questions and answers: the
 * question fields (tags), the questions of a field, the experts who answer them, becoming an
 * expert, and inviting an expert to a question (free, or paid: never paid, as wallets are empty).
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A question is a forum thread in the sub-section "问答" (forumStand/compose with subitem 问答; its
 * "tag" form field names its field). Sample data: three fields, carol answers 生活 for free and
 * dave answers 科技 for 5 coins; the seeded 问答 threads get a field by their board.
 * <ul>
 * <li>{@code forumStand/getWendaTagList[?userId]}, {@code proxy/forumArticlePrx/getWendaTagList}
 * (→ QuestionType, AnswerFiledList): data.list [{id, name, categoryId, noteId}].</li>
 * <li>{@code forumStand/getUserWendaNewArticleList?userId&tagId} (ForumConnector.getQuestionList →
 * QuestionBo): data.list of the field's questions (tagId -1 or 0: all), newest first: noteId,
 * categoryId, categoryName, title, author, authorId, replyCount, state (1 answered), reward.</li>
 * <li>{@code proxy/forumArticlePrx/getExpertList?userId&tagId&page&size&articleId&item}
 * (→ Responder, RespondentSubscribeBo): data.list of the field's experts [{expertId,
 * expertName, expertPic, tagName, price, remark, flag (1 = already invited to articleId),
 * topicNum, answerNum, commentNum}].</li>
 * <li>{@code proxy/forumArticlePrx/getFollowUserList?userId&tagId&articleId&item&page}: the same for
 * the experts the user follows (SocialStore).</li>
 * <li>{@code proxy/forumArticlePrx/getExpertInfo?expertId} (→ MasterInfoBo, ResponderInfo): data
 * {result{expertId, expertName, tagId, tagName, price, remark, flag, topicNum, answerNum,
 * commentNum}}; not an expert: code 404.</li>
 * <li>{@code userStand/isAnswerMaster?userId} (→ IsMasterBo): data {answerType 1|0}.</li>
 * <li>{@code proxy/forumArticlePrx/saveExpertInfo}, {@code proxy/forumArticlePrx/updateExpertInfo}
 * (POST expertId, tagId, price, remark; logged in, for oneself): become an expert, or change it.</li>
 * <li>{@code proxy/forumArticlePrx/checkInvitationImpl?userId&expertId&price&articleId&item}
 * (QuestionConnector.inviteResponder → InviteResultBo {result, price}): invites the expert to the
 * question. Codes as the app reads them: -306 no such question, -319 already invited, -322
 * already answered, -318 the price changed (data {price}). A free expert: result 1, the
 * invitation is stored. A paid one: data {result 0 (pay with the wallet password) or 1 (without),
 * price}; then {@code proxy/forumArticlePrx/confirmPayImpl} (paying, same parameters and tybPwd)
 * answers -333: the wallet is empty, the fee unpaid, no invitation is stored.</li>
 * <li>{@code proxy/forumArticlePrx/myInvitationIdList?userId&size&page} (→ MyQAList of
 * QAInvitateMeInfo): data {list [{invitationId, userId, userName, articleId, item, artTitle,
 * artClick, price, status, flag, createTime, expiredTime}], nextId} of the invitations the
 * logged-in expert got.</li>
 * </ul>
 */
final class QaEndpoints implements Routes.Feature {

    static final String QA_SUB = "问答";

    static final class Expert {
        final int userId;
        String tagId;
        int price;
        String remark;

        Expert(int userId, String tagId, int price, String remark) {
            this.userId = userId;
            this.tagId = tagId;
            this.price = price;
            this.remark = remark;
        }
    }

    static final class Invitation {
        final int id;
        final int expertId;
        final int askerId;
        final int noteId;
        final String boardId;
        final int price;
        final long time = System.currentTimeMillis();

        Invitation(int id, int expertId, int askerId, int noteId, String boardId, int price) {
            this.id = id;
            this.expertId = expertId;
            this.askerId = askerId;
            this.noteId = noteId;
            this.boardId = boardId;
            this.price = price;
        }
    }

    static final class Store {
        final Map<String, String> tags = new LinkedHashMap<>();
        final Map<Integer, String> questionTags = new HashMap<>();
        final Map<Integer, Expert> experts = new LinkedHashMap<>();
        final List<Invitation> invitations = new ArrayList<>();
        int nextInvitation = 1;
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, QaEndpoints::seed);
    }

    private static Store seed(State s) {
        Store st = new Store();
        st.tags.put("1", "生活");
        st.tags.put("2", "科技");
        st.tags.put("3", "读书");
        Map<String, String> byBoard = Map.of("books", "3", "photo", "2", "pets", "1", "develop", "2", "food", "1");
        for (Note n : s.forum().notes(n -> QA_SUB.equals(n.subItem), Comparator.comparingInt(n -> n.id))) {
            st.questionTags.put(n.id, byBoard.getOrDefault(n.boardId, "1"));
        }
        UserStore.User carol = s.users().byName("carol");
        UserStore.User dave = s.users().byName("dave");
        if (carol != null) {
            st.experts.put(carol.id, new Expert(carol.id, "1", 0, "旅行、摄影和生活琐事"));
        }
        if (dave != null) {
            st.experts.put(dave.id, new Expert(dave.id, "2", 5, "写代码十年，问我编程问题"));
        }
        return st;
    }

    /** Records the field of a question just posted (called by the compose endpoint). */
    static void questionPosted(State s, Note n, String tag) {
        if (!QA_SUB.equals(n.subItem)) {
            return;
        }
        Store st = store(s);
        synchronized (st) {
            // the question-type picker (QuestionTypeListFragment.getType) sends the field's name
            String id = tag != null && st.tags.containsKey(tag) ? tag : "1";
            for (Map.Entry<String, String> t : st.tags.entrySet()) {
                if (t.getValue().equals(tag)) {
                    id = t.getKey();
                }
            }
            st.questionTags.put(n.id, id);
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/getWendaTagList", QaEndpoints::tags);
        routes.add("proxy/forumArticlePrx/getWendaTagList", QaEndpoints::tags);
        routes.add("forumStand/getUserWendaNewArticleList", QaEndpoints::questions);
        routes.add("proxy/forumArticlePrx/getExpertList", QaEndpoints::experts);
        routes.add("proxy/forumArticlePrx/getFollowUserList", QaEndpoints::followedExperts);
        routes.add("proxy/forumArticlePrx/getExpertInfo", QaEndpoints::expertInfo);
        routes.add("userStand/isAnswerMaster", QaEndpoints::isMaster);
        routes.add("proxy/forumArticlePrx/saveExpertInfo", ex -> saveExpert(ex, true));
        routes.add("proxy/forumArticlePrx/updateExpertInfo", ex -> saveExpert(ex, false));
        routes.add("proxy/forumArticlePrx/checkInvitationImpl", ex -> invite(ex, false));
        routes.add("proxy/forumArticlePrx/confirmPayImpl", ex -> invite(ex, true));
        routes.add("proxy/forumArticlePrx/myInvitationIdList", QaEndpoints::myInvitations);
    }

    private static Reply tags(Exchange ex) {
        Store st = store(ex.state());
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (Map.Entry<String, String> t : st.tags.entrySet()) {
                list.add(Json.obj("id", t.getKey(), "name", t.getValue(), "categoryId", "", "noteId", 0));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply questions(Exchange ex) {
        State s = ex.state();
        Store st = store(s);
        String tag = ex.param("tagId", "-1");
        boolean all = "-1".equals(tag) || "0".equals(tag);
        ForumStore f = s.forum();
        List<Note> notes = f.notes(n -> QA_SUB.equals(n.subItem),
                Comparator.comparingLong((Note n) -> -n.composeTime).thenComparing(n -> -n.id));
        List<Object> list = new ArrayList<>();
        for (Note n : notes) {
            String t;
            synchronized (st) {
                t = st.questionTags.getOrDefault(n.id, "1");
            }
            if (!all && !tag.equals(t)) {
                continue;
            }
            ForumStore.Board b = f.board(n.boardId);
            int replies = f.replyCount(n);
            list.add(Json.obj(
                    "noteId", n.id,
                    "categoryId", n.boardId,
                    "categoryName", b == null ? "" : b.name,
                    "title", n.title,
                    "author", n.author,
                    "authorId", n.authorId,
                    "replyCount", replies,
                    "state", replies > 0 ? 1 : 0,
                    "reward", 0));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Map<String, Object> expertItem(State s, Store st, Expert e, UserStore.User u, int noteId) {
        int topics = s.forum().notes(n -> n.authorId == e.userId, Comparator.comparingInt(n -> n.id)).size();
        int answers = 0;
        for (Note n : s.forum().notes(n -> QA_SUB.equals(n.subItem), Comparator.comparingInt(n -> n.id))) {
            for (ForumStore.ReplyRec r : s.forum().replies(n)) {
                if (r.authorId == e.userId) {
                    answers++;
                }
            }
        }
        boolean invited = false;
        for (Invitation i : st.invitations) {
            if (i.expertId == e.userId && i.noteId == noteId) {
                invited = true;
            }
        }
        return Json.obj(
                "expertId", e.userId,
                "expertName", u == null ? "" : u.name,
                "expertPic", "",
                "tagId", e.tagId,
                "tagName", st.tags.getOrDefault(e.tagId, ""),
                "price", e.price,
                "remark", e.remark,
                "flag", invited ? 1 : 0,
                "topicNum", topics,
                "answerNum", answers,
                "commentNum", 0);
    }

    private static Reply experts(Exchange ex) {
        State s = ex.state();
        Store st = store(s);
        String tag = ex.param("tagId", "0");
        int noteId = ex.intParam("articleId", 0);
        List<Object> all = new ArrayList<>();
        synchronized (st) {
            for (Expert e : st.experts.values()) {
                if ("0".equals(tag) || "-1".equals(tag) || tag.equals(e.tagId)) {
                    all.add(expertItem(s, st, e, s.users().byId(e.userId), noteId));
                }
            }
        }
        int page = ex.intParam("page", ex.intParam("pageNo", 1));
        return Reply.ok(Json.obj("list", ForumStore.page(all, page, ex.intParam("size", 20)), "total", all.size()));
    }

    /** The experts the logged-in user follows (the friends feature's follow list). */
    private static Reply followedExperts(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        State s = ex.state();
        Store st = store(s);
        SocialStore social = SocialStore.of(s);
        String tag = ex.param("tagId", "0");
        int noteId = ex.intParam("articleId", 0);
        List<Object> all = new ArrayList<>();
        synchronized (st) {
            for (Expert e : st.experts.values()) {
                if (social.follows(u.id, e.userId) && ("0".equals(tag) || "-1".equals(tag) || tag.equals(e.tagId))) {
                    all.add(expertItem(s, st, e, s.users().byId(e.userId), noteId));
                }
            }
        }
        return Reply.ok(Json.obj("list", ForumStore.page(all, ex.intParam("page", 1), 20), "total", all.size()));
    }

    private static Reply expertInfo(Exchange ex) {
        State s = ex.state();
        Store st = store(s);
        int id = ex.intParam("expertId", 0);
        synchronized (st) {
            Expert e = st.experts.get(id);
            if (e == null) {
                return Reply.fail(Reply.NOT_FOUND, "该用户还不是答主");
            }
            return Reply.ok(Json.obj("result", expertItem(s, st, e, s.users().byId(id), 0)));
        }
    }

    private static Reply isMaster(Exchange ex) {
        Store st = store(ex.state());
        UserStore.User u = ex.user();
        int id = ex.intParam("userId", u == null ? 0 : u.id);
        synchronized (st) {
            return Reply.ok(Json.obj("answerType", st.experts.containsKey(id) ? 1 : 0));
        }
    }

    private static Reply saveExpert(Exchange ex, boolean create) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        if (ex.intParam("expertId", u.id) != u.id) {
            return Reply.fail(Reply.FORBIDDEN, "只能设置自己的答主资料");
        }
        Store st = store(ex.state());
        String tag = ex.param("tagId", "");
        int price = ex.intParam("price", 0);
        if (price < 0 || price > 1000) {
            return Reply.fail(Reply.BAD_PARAMETER, "价格须在0到1000之间");
        }
        synchronized (st) {
            if (!st.tags.containsKey(tag)) {
                return Reply.fail(Reply.BAD_PARAMETER, "请选择擅长的领域");
            }
            Expert e = st.experts.get(u.id);
            if (create && e != null) {
                return Reply.fail(Reply.BAD_PARAMETER, "你已经是答主");
            }
            if (!create && e == null) {
                return Reply.fail(Reply.NOT_FOUND, "你还不是答主");
            }
            if (e == null) {
                st.experts.put(u.id, new Expert(u.id, tag, price, ex.param("remark", "")));
            } else {
                e.tagId = tag;
                e.price = price;
                e.remark = ex.param("remark", e.remark);
            }
        }
        return Reply.ok(create ? "已成为答主" : "修改成功", Json.obj("expertId", u.id));
    }

    private static Reply invite(Exchange ex, boolean paying) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        State s = ex.state();
        Note n = s.forum().note(ex.intParam("articleId", 0));
        String item = ex.param("item", "");
        if (n == null || !QA_SUB.equals(n.subItem) || (!item.isEmpty() && !item.equals(n.boardId))) {
            return Reply.fail(-306, "该问题无效");
        }
        Store st = store(s);
        int expertId = ex.intParam("expertId", 0);
        synchronized (st) {
            Expert e = st.experts.get(expertId);
            if (e == null) {
                return Reply.fail(Reply.NOT_FOUND, "该用户不是答主");
            }
            for (Invitation i : st.invitations) {
                if (i.expertId == expertId && i.noteId == n.id) {
                    return Reply.fail(-319, "已经邀请过该答主");
                }
            }
            for (ForumStore.ReplyRec r : s.forum().replies(n)) {
                if (r.authorId == expertId) {
                    return Reply.fail(-322, "该答主已经回答了这个问题");
                }
            }
            if (ex.intParam("price", e.price) != e.price) {
                return Reply.fail(-318, "答主的价格已变化", Json.obj("price", e.price, "result", 0));
            }
            if (e.price > 0) {
                if (!paying) {
                    // The check passes; the app then asks for the payment (result 0: with the
                    // wallet password) and sends confirmPayImpl.
                    WalletEndpoints.Wallet w = WalletEndpoints.store(s).wallet(u.id);
                    int noPwd;
                    synchronized (w) {
                        noPwd = w.noPwdFlag;
                    }
                    return Reply.ok(Json.obj("result", noPwd == 1 ? 1 : 0, "price", e.price));
                }
                // The fee is paid from the coin wallet, which is always empty here: unpaid.
                return Reply.fail(-333, "余额不足，邀请未支付", Json.obj("price", e.price, "result", 0));
            }
            Invitation i = new Invitation(st.nextInvitation++, expertId, u.id, n.id, n.boardId, 0);
            st.invitations.add(i);
        }
        return Reply.ok("邀请成功", Json.obj("result", 1, "price", 0));
    }

    private static Reply myInvitations(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        State s = ex.state();
        Store st = store(s);
        List<Object> all = new ArrayList<>();
        synchronized (st) {
            for (int k = st.invitations.size() - 1; k >= 0; k--) {
                Invitation i = st.invitations.get(k);
                if (i.expertId != u.id) {
                    continue;
                }
                Note n = s.forum().note(i.noteId);
                UserStore.User asker = s.users().byId(i.askerId);
                boolean answered = false;
                for (ForumStore.ReplyRec r : s.forum().replies(n)) {
                    answered |= r.authorId == u.id;
                }
                all.add(Json.obj(
                        "invitationId", i.id,
                        "userId", i.askerId,
                        "userName", asker == null ? "" : asker.name,
                        "articleId", i.noteId,
                        "item", i.boardId,
                        "artTitle", n == null ? "" : n.title,
                        "artClick", n == null ? 0 : n.clickCount,
                        "price", i.price,
                        "status", answered ? 1 : 0,
                        "flag", answered ? 1 : 0,
                        "createTime", i.time,
                        "expiredTime", i.time + 48 * 3600_000L));
            }
        }
        int size = ex.intParam("size", 20);
        int page = ex.intParam("page", 1);
        List<Object> list = ForumStore.page(all, page, size);
        return Reply.ok(Json.obj("list", list, "nextId", page * size < all.size() ? page + 1 : 0));
    }
}
