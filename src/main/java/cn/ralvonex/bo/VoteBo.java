/*
 * A poll holding a title, survey id, fetch code and date, a question id and a flat list of options
 * with their summed votes. parse accepts the survey wrapped under "object" or "survey", or at the
 * top level. It walks each question's option list and appends every option to one list, so options
 * from several questions merge and mQuestionId ends as the last question's id. toJsonString builds
 * a single-question survey request from the title, vote id and option titles. VoteInfoBo records
 * whether and when a user last voted on a survey.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票实体
 * 
 */
public class VoteBo extends Entity {

    /**
     * Nested, so it can reach the private JSON constructor.
     */
    public static class VoteCreator implements JsonCreator.EntityJsonCreator {

        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new VoteBo(obj);
        }
    }

    /**
     * Builds a VoteInfoBo, not a VoteBo.
     */
    public static class VoteDateCreator implements JsonCreator.EntityJsonCreator {

        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new VoteInfoBo(obj);
        }
    }

    public static class VoteInfoBo extends Entity {

        private String mVoteDate; // 投票时间
        private int mVoteId; // 投票ID

        public VoteInfoBo() {
        }

        private void parse(JSONObject json) throws JSONException {
            mVoteDate = json.optString("lastVoteTime");
            mVoteId = json.optInt("surveyId", 0);
        }

        public int getVoteId() {
            return mVoteId;
        }

        /**
         * optString gives "" for a missing "lastVoteTime", so an absent key counts as not voted.
         */
        public boolean voted() {
            return !TextUtils.isEmpty(mVoteDate);
        }

        public VoteInfoBo(JSONObject obj) throws JSONException {
            parse(obj);
        }
    }

    private static final long serialVersionUID = 1L;
    private int mTotalVotes;
    private String mFetchCode;
    private String mFetchDate;
    private int mVoteId;
    private int mQuestionId;
    private String mTitle;
    private boolean mIsVoted;

    /**
     * Created eagerly so add works after either constructor.
     */
    private List<VoteOptionBo> mItems = new ArrayList<VoteOptionBo>();

    /**
     * 用JSON字符串创建投票
     * 
     * @param jsonString 当前字符串
     * @return 投票实例
     */
    public static VoteBo fromJsonString(String jsonString) {
        // Returns null for null or empty input. It also returns null for malformed JSON or a
        // missing questionList, because the JSONException is printed and vote stays null.
        VoteBo vote = null;
        if (TextUtils.isEmpty(jsonString)) {
            return vote;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            vote = new VoteBo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vote;
    }

    private void parse(JSONObject json) throws JSONException {
        // Only one wrapper level is unwrapped. "object" is checked first, so when both keys exist
        // "survey" is ignored.
        if (json.has("object")) {
            json = json.getJSONObject("object");
        } else if (json.has("survey")) {
            json = json.getJSONObject("survey");
        }
        mTitle = json.optString("subject");
        mVoteId = json.optInt("surveyId");
        mFetchDate = json.optString("fetchDate");
        mFetchCode = json.optString("fetchCode");

        // questionList is required: getJSONArray throws when it is absent, unlike the optional
        // fields above.
        final JSONArray questionList = json.getJSONArray("questionList");

        for (int i = 0; i < questionList.length(); i++) {
            final JSONObject item = questionList.getJSONObject(i);
            final JSONArray options = item.getJSONArray("optionsList");
            // Overwritten for each question, so only the last id remains.
            mQuestionId = item.optInt("questionId");
            for (int j = 0; j < options.length(); j++) {
                final JSONObject optionObj = options.getJSONObject(j);
                final VoteOptionBo option = new VoteOptionBo();
                option.setTitle(optionObj.optString("title"));
                option.setOptionId(optionObj.optInt("optionId"));
                option.setCount(optionObj.optInt("resultNum"));
                // Example: options with resultNum 3, 5 and 0 give mTotalVotes 8. The sum starts at
                // 0 because parse runs only from the constructor.
                mTotalVotes += option.getCount();
                // Options keep their JSON order, question by question.
                add(option);
            }
        }

    }

    private VoteBo(JSONObject jsonObject) throws JSONException {
        this();
        parse(jsonObject);
    }

    /**
     * 默认构造函数
     */
    public VoteBo() {
        super();
    }

    public void add(VoteOptionBo item) {
        mItems.add(item);
    }

    public void addAll(Collection<VoteOptionBo> collection) {
        mItems.addAll(collection);
    }

    public void clear() {
        mItems.clear();
    }

    public int getCount() {
        return mItems.size();
    }

    public String getFetchCode() {
        return mFetchCode;
    }

    public String getFetchDate() {
        return mFetchDate;
    }

    public VoteOptionBo getItem(int position) {
        return mItems.get(position);
    }

    public int getQuestionId() {
        return mQuestionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTotalVotes() {
        return mTotalVotes;
    }

    public int getVoteId() {
        return mVoteId;
    }

    /**
     * parse never sets this. It changes only through setIsVoted.
     */
    public boolean isVoted() {
        return mIsVoted;
    }

    public void remove(int position) {
        mItems.remove(position);
    }

    public void setIsVoted(boolean isVoted) {
        this.mIsVoted = isVoted;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTotalVotes(int totalVotes) {
        mTotalVotes = totalVotes;
    }

    public void setVoteId(int id) {
        this.mVoteId = id;
    }

    /**
     * Option ids are renumbered 1..n from list position, and the stored optionIds are ignored, so
     * three options get 1, 2 and 3. Vote counts are not written.
     */
    public String toJsonString() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        JSONObject surveyObj = new JSONObject();

        final JSONObject questionObj = new JSONObject();
        final JSONArray questionList = new JSONArray();
        final JSONArray optionsList = new JSONArray();

        for (int i = 0; i < getCount(); i++) {
            final JSONObject optionObj = new JSONObject();
            optionObj.put("title", getItem(i).getTitle());
            optionObj.put("orderNum", "0");
            optionObj.put("img", "");
            optionObj.put("link", "");
            optionObj.put("dealType", "1");
            optionObj.put("optionId", i + 1);
            optionsList.put(optionObj);
        }

        questionObj.put("optionsList", optionsList);
        questionObj.put("title", getTitle());
        questionObj.put("content", "");
        questionObj.put("img", "");
        questionObj.put("orderNum", "0");
        questionObj.put("type", "1");
        // The selection limits and the other survey settings below are fixed strings, whatever the
        // poll holds.
        questionObj.put("maxSelectNum", "80");
        questionObj.put("minSelectNum", "1");
        questionList.put(questionObj);
        surveyObj.put("questionList", questionList);
        surveyObj.put("type", "1");
        surveyObj.put("subject", getTitle());
        surveyObj.put("content", "");
        surveyObj.put("subjectImg", "");
        surveyObj.put("startTime", "2000-01-01 00:00:00");
        surveyObj.put("endTime", "2099-01-01 00:00:00");
        surveyObj.put("isLogin", "1");
        surveyObj.put("isNeedActivate", "0");
        surveyObj.put("ifShowResult", "2");
        surveyObj.put("ifValidateCode", "2");
        surveyObj.put("weiboSubject", "");
        surveyObj.put("idCheckType", "1");
        surveyObj.put("idCheckNum", "1");
        surveyObj.put("ipCheckType", "0");
        surveyObj.put("ipCheckNum", "0");
        surveyObj.put("detailUrl", "");
        surveyObj.put("surveyId", getVoteId());
        jsonObject.put("appId", "YOUR_APP_ID");
        jsonObject.put("survey", surveyObj);

        return jsonObject.toString();
    }
}
