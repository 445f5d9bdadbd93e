/*
 * Stand-in for the app's server (see README): not the real service. Votes attached to a thread
 * (the survey service the app's VoteConnector talks to).
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code v/api/survey/open/add} (POST; IssueReplyService.sendVote → VoteConnector.add →
 * VoteInfoBo), form data = {appId, survey: {subject, questionList: [{title, optionsList: [{title,
 * optionId}]}]}}, Cookie: needs a logged-in user. data {surveyId}. The thread then sent with
 * voteIds [surveyId] (forumStand/compose) carries the vote: its forumStand/content gives
 * mediaJson {"voteIds": [surveyId]}.</li>
 * <li>{@code v/api/survey/open/detail?surveyId} (→ VoteBo): data {survey: {surveyId, subject,
 * fetchDate, fetchCode, questionList: [{questionId, optionsList: [{optionId, title,
 * resultNum}]}]}}.</li>
 * <li>{@code v/api/user/open/getLastVoteTime?surveyId&userId} (→ VoteInfoBo): data {surveyId,
 * lastVoteTime} ("" when the user has not voted).</li>
 * <li>{@code v/api/survey/open/join} (POST; VoteConnector.join), form data = {surveyId,
 * questionList: {questionId: [optionId]}, ...}, param, Cookie: one vote per user and survey;
 * the option's resultNum goes up by one. A second vote is refused (code 203).</li>
 * </ul>
 */
final class ComposeVoteEndpoints implements Routes.Feature {

    static final class Survey {
        final int id;
        final String subject;
        final Map<Integer, String> options = new LinkedHashMap<>();
        final Map<Integer, Integer> counts = new HashMap<>();
        final Map<Integer, Long> voters = new HashMap<>();

        Survey(int id, String subject) {
            this.id = id;
            this.subject = subject;
        }
    }

    static final class Store {
        final Map<Integer, Survey> surveys = new HashMap<>();
        final Map<Integer, Integer> noteVotes = new HashMap<>();
        int nextId = 7000001;
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, st -> new Store());
    }

    @Override
    public void register(Routes routes) {
        routes.add("v/api/survey/open/add", ComposeVoteEndpoints::add);
        routes.add("v/api/survey/open/detail", ComposeVoteEndpoints::detail);
        routes.add("v/api/user/open/getLastVoteTime", ComposeVoteEndpoints::lastVoteTime);
        routes.add("v/api/survey/open/join", ComposeVoteEndpoints::join);
    }

    /** Called by the compose endpoint: the thread carries the first vote id of voteIds ("[42]"). */
    static void attached(State s, Note n, String voteIds) {
        if (voteIds == null) {
            return;
        }
        Object ids = Json.read(voteIds);
        if (ids instanceof List && !((List<?>) ids).isEmpty()) {
            int id = ((Number) ((List<?>) ids).get(0)).intValue();
            Store st = store(s);
            synchronized (st) {
                if (st.surveys.containsKey(id)) {
                    st.noteVotes.put(n.id, id);
                }
            }
        }
    }

    /** Called by forumStand/content: a thread with a vote gives mediaJson {"voteIds": [id]}. */
    static void media(State s, Note n, Map<String, Object> data) {
        Store st = store(s);
        synchronized (st) {
            Integer id = st.noteVotes.get(n.id);
            if (id != null) {
                data.put("mediaJson", Json.write(Json.obj("voteIds", List.of(id))));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Reply add(Exchange ex) {
        if (ex.user() == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Map<String, Object> data = (Map<String, Object>) Json.read(ex.param("data", "{}"));
        Map<String, Object> survey = (Map<String, Object>) data.get("survey");
        String subject = survey == null ? "" : String.valueOf(survey.getOrDefault("subject", ""));
        List<Object> questions = survey == null ? null : (List<Object>) survey.get("questionList");
        if (subject.isEmpty() || questions == null || questions.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "投票内容不完整");
        }
        List<Object> options = (List<Object>) ((Map<String, Object>) questions.get(0)).get("optionsList");
        if (options == null || options.size() < 2) {
            return Reply.fail(Reply.BAD_PARAMETER, "投票至少需要两个选项");
        }
        Store st = store(ex.state());
        synchronized (st) {
            Survey v = new Survey(st.nextId++, subject);
            int next = 1;
            for (Object o : options) {
                Map<String, Object> option = (Map<String, Object>) o;
                v.options.put(next, String.valueOf(option.getOrDefault("title", "")));
                v.counts.put(next, 0);
                next++;
            }
            st.surveys.put(v.id, v);
            return Reply.ok(Json.obj("surveyId", v.id));
        }
    }

    private static Reply detail(Exchange ex) {
        Store st = store(ex.state());
        synchronized (st) {
            Survey v = st.surveys.get(ex.intParam("surveyId", 0));
            if (v == null) {
                return Reply.fail(Reply.NOT_FOUND, "投票不存在");
            }
            List<Object> options = new ArrayList<>();
            for (Map.Entry<Integer, String> o : v.options.entrySet()) {
                options.add(Json.obj("optionId", o.getKey(), "title", o.getValue(), "resultNum", v.counts.get(o.getKey())));
            }
            return Reply.ok(Json.obj("survey", Json.obj("surveyId", v.id, "subject", v.subject,
                    "fetchDate", "", "fetchCode", "",
                    "questionList", List.of(Json.obj("questionId", v.id, "optionsList", options)))));
        }
    }

    private static Reply lastVoteTime(Exchange ex) {
        Store st = store(ex.state());
        synchronized (st) {
            Survey v = st.surveys.get(ex.intParam("surveyId", 0));
            if (v == null) {
                return Reply.fail(Reply.NOT_FOUND, "投票不存在");
            }
            Long time = v.voters.get(ex.intParam("userId", 0));
            return Reply.ok(Json.obj("surveyId", v.id, "lastVoteTime", time == null ? "" : ForumStore.time(time)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Reply join(Exchange ex) {
        UserStore.User user = ex.user();
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        Map<String, Object> data = (Map<String, Object>) Json.read(ex.param("data", "{}"));
        int surveyId = data.get("surveyId") instanceof Number ? ((Number) data.get("surveyId")).intValue() : 0;
        Store st = store(ex.state());
        synchronized (st) {
            Survey v = st.surveys.get(surveyId);
            if (v == null) {
                return Reply.fail(Reply.NOT_FOUND, "投票不存在");
            }
            if (v.voters.containsKey(user.id)) {
                return Reply.fail(Reply.FORBIDDEN, "您已经投过票了");
            }
            Object answers = data.get("questionList");
            List<?> picked = answers instanceof Map ? (List<?>) ((Map<String, Object>) answers).get(String.valueOf(v.id)) : null;
            if (picked == null || picked.isEmpty() || !v.options.containsKey(((Number) picked.get(0)).intValue())) {
                return Reply.fail(Reply.BAD_PARAMETER, "请选择一个选项");
            }
            int option = ((Number) picked.get(0)).intValue();
            v.counts.merge(option, 1, Integer::sum);
            v.voters.put(user.id, System.currentTimeMillis());
            return Reply.ok("投票成功", Json.obj());
        }
    }
}
