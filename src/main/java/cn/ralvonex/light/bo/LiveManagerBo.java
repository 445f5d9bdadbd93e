/*
 * Holds one room-manager record for a live room: the anchor id, rule id, rule text, and the
 * manager's user id and name. JSON reaches it either through ENTITY_CREATOR or through the
 * JSONObject constructor, and both end in parse. toJson writes the same five keys back, so an
 * object written by toJson can be read again by the JSON constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 直播间房管信息
 */
public class LiveManagerBo extends Entity implements JsonParsable {

    public static final long serialVersionUID = 1L;
    private int anchorId;
    private int ruleId;
    private String rules;
    private int userId;
    private String userName;

    public LiveManagerBo() {

    }

    /**
     * Factory handed to generic JSON-to-entity code; it only delegates to the JSON constructor, so
     * any parse failure surfaces here as JSONException.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveManagerBo(json);
        }
    };


    /***
     * 主播id
     * @return
     */
    public int getAnchorId() {
        return anchorId;
    }

    /***
     * 规则id
     * @return
     */
    public int getRuleId() {
        return ruleId;
    }

    /**
     * 规则
     *
     * @return
     */
    public String getRules() {
        return rules;
    }

    /**
     * 房管的id
     *
     * @return
     */
    public int getUserId() {
        return userId;
    }

    /***
     * 房管名
     * @return
     */
    public String getUserName() {
        return userName;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // JSONUtil is passed -1 as the fallback for each id and "" for each text. A missing id
        // therefore reads as -1 rather than 0.
        ruleId = JSONUtil.getInt(json, "ruleId", -1);
        anchorId = JSONUtil.getInt(json, "anchorId", -1);
        userId = JSONUtil.getInt(json, "userId", -1);
        userName = JSONUtil.getString(json, "userName", "");
        rules = JSONUtil.getString(json, "rules", "");
    }


    /***
     * 主播id
     *
     * @param anchorId
     */
    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }


    /***
     * 规则id
     */
    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * 规则
     */
    public void setRules(String rules) {
        this.rules = rules;
    }

    /**
     * 房管的id
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /***
     * 房管名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // Keys mirror those read in parse; renaming one on only one side breaks the round trip.
        json.put("ruleId", ruleId);
        json.put("anchorId", anchorId);
        json.put("userId", userId);
        json.put("userName", userName);
        json.put("rules", rules);
    }


    /**
     * Fields are set only by parse, so a JSONException thrown there aborts construction.
     */
    public LiveManagerBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
