/*
 * Holds one praise (like) record: numeric activity and user ids, the acting user's name, a
 * creation time, source name and link, and an optional nested tweet. The private JSON constructor
 * calls parse, and ENTITY_CREATOR exposes that path. The nested tweet is built through TwitterBo's
 * own creator, so its parsing rules live there.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞
 */
public class TwitterPraise extends Entity {

    private static final long serialVersionUID = 1L;
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new TwitterPraise(jsonObject);
        }
    };

    private String id;
    private int activityId;// 动弹ID
    private int activityUserId; // 用户ID
    private int userId; // 操作者ID
    private String userName; // 操作者名字
    private Date creatTime; // 创建时间
    private String sourceName;
    private String sourceLink;
    /**
     * Null when the JSON has no tweet object.
     */
    private TwitterBo mTwitterBo;

    /**
     * Only the private JSON constructor calls this, so every field starts unset when it runs.
     */
    private void parse(JSONObject jsonObject) throws JSONException {
        // Unlike the other strings, a missing id stays null instead of becoming an empty string.
        id = JSONUtil.getString(jsonObject, "id", null);
        activityId = JSONUtil.getInt(jsonObject, "activityId", 0);
        activityUserId = JSONUtil.getInt(jsonObject, "activityUserId", 0);
        userId = JSONUtil.getInt(jsonObject, "userId", 0);
        userName = JSONUtil.getString(jsonObject, "userName", "");
        // A missing creatTime key gives 0, which turns into a Date at the epoch rather than a null
        // date.
        long time = JSONUtil.getLong(jsonObject, "creatTime", 0L);
        // At construction creatTime is still null, so a fresh Date is created here before its time
        // is set.
        if (creatTime == null) {
            creatTime = new Date();
        }
        creatTime.setTime(time);
        sourceName = JSONUtil.getString(jsonObject, "sourceName", "");
        sourceLink = JSONUtil.getString(jsonObject, "sourceLink", "");

        // optJSONObject returns null for a missing or non-object tweet value, so that case is
        // skipped without an exception.
        JSONObject jsonObj = jsonObject.optJSONObject("tweet");
        if (jsonObj != null) {
            // The creator returns an Entity, so the result is cast back to TwitterBo; the
            // creator's JSONException propagates out of parse.
            mTwitterBo = (TwitterBo) TwitterBo.ENTITY_CREATOR.createFromJSONObject(jsonObj);
        }
    }

    public int getActivityId() {
        return activityId;
    }

    public int getActivityUserId() {
        return activityUserId;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this record's time.
     */
    public Date getCreatTime() {
        return creatTime;
    }

    public String getId() {
        return id;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public TwitterBo getmTwitterBo() {
        return mTwitterBo;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setActivityUserId(int activityUserId) {
        this.activityUserId = activityUserId;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setmTwitterBo(TwitterBo mTwitterBo) {
        this.mTwitterBo = mTwitterBo;
    }

    public TwitterPraise() {

    }

    private TwitterPraise(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

}
