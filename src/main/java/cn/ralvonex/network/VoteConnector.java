/*
 * Creates, reads and answers surveys on the vote server, whose base address comes from the
 * vote_server_url resource. Each path constant already carries ?originIndex=app, so further query
 * parameters start with "&". Reads go through getServerData with VoteBo creators. add and join
 * post form fields whose values are JSON text and send the user's cookie, so they need a non-null
 * user.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VoteBo;
import cn.ralvonex.light.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票网络接口
 */
public class VoteConnector {
    private static final String TAG = "VoteConnector";
    private static final String SERVER_URL = "http://survey.forum.example";
    private static final String VOTE_CHECK = "/v/api/user/open/getLastVoteTime?originIndex=app";
    private static final String VOTE_DETAIL = "/v/api/survey/open/detail?originIndex=app";
    private static final String VOTE_JOIN = "/v/api/survey/open/join?originIndex=app";
    private static final String VOTE_PUBLISH = "/v/api/survey/open/add?originIndex=app";

    public static ClientRecvObject add(Context context, User user, VoteBo vote) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // If serialising fails, the stack trace is printed and the request is still posted,
            // just without the data field.
            params.put("data", vote.toJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.vote_server_url));
        urlBuilder.append(VOTE_PUBLISH);
        // SERVER_URL is passed as an extra argument to this postDataFromServer overload. The reply
        // is handed to VoteDateCreator.
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(),
                user.getCookie(), SERVER_URL, params, new VoteBo.VoteDateCreator());
    }

    public static ClientRecvObject getVoteDate(Context context, int voteId, int userId) {
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.vote_server_url));
        urlBuilder.append(VOTE_CHECK);
        // For example, voteId 5 and userId 9 give
        // ...getLastVoteTime?originIndex=app&surveyId=5&userId=9.
        urlBuilder.append("&surveyId=").append(voteId);
        urlBuilder.append("&userId=").append(userId);
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(), new VoteBo.VoteDateCreator());
    }

    public static ClientRecvObject getVoteDetail(Context context, int voteId) {
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.vote_server_url));
        urlBuilder.append(VOTE_DETAIL);
        urlBuilder.append("&surveyId=").append(voteId);
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(), new VoteBo.VoteCreator());
    }

    public static ClientRecvObject join(Context context, User user, VoteBo vote, String originUrl, int topicId, String topicTitle, String topicUrl,
                                        int optionId) {
        Map<String, Object> data = new HashMap<String, Object>();
        Map<String, Object> param = new HashMap<String, Object>();
        Map<String, Object> question = new HashMap<String, Object>();
        Map<String, String> postParam = new HashMap<String, String>();
        List<Object> answers = new ArrayList<Object>();
        answers.add(optionId);
        // The answer map is keyed by the question id as text and holds a one-element array. For
        // example, questionId 7 and optionId 3 give {"7":[3]}.
        question.put(Integer.toString(vote.getQuestionId()), new JSONArray(answers));
        data.put("questionList", new JSONObject(question));
        // Weibo sharing is always off, and detailUrl and mkey are always empty. fetchCode and
        // fetchDate are taken from the VoteBo.
        data.put("isShareWeiBo", 0);
        data.put("detailUrl", "");
        data.put("surveyId", vote.getVoteId());
        data.put("fetchCode", vote.getFetchCode());
        data.put("fetchDate", vote.getFetchDate());
        data.put("mkey", "");
        param.put("surveyId", vote.getVoteId());
        // forumId carries originUrl, and tieId carries the topic id as a string.
        param.put("forumId", originUrl);
        param.put("tieId", Integer.toString(topicId));
        param.put("url", topicUrl);
        param.put("title", topicTitle);
        // Both maps are serialised to JSON text and posted as the form fields data and param. The
        // reply creator passed is null.
        postParam.put("data", new JSONObject(data).toString());
        postParam.put("param", new JSONObject(param).toString());

        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.vote_server_url));
        urlBuilder.append(VOTE_JOIN);
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(),
                user.getCookie(), postParam, null);
    }
}
