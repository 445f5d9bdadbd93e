/*
 * Holds one entry of a forwarding history: the forwarded text, the original text, who forwarded it
 * and when, the parent and root activity references, star fields and the client source. Every
 * field is a string copied from the JSON key of the same name, and ENTITY_CREATOR or the public
 * JSON constructor builds it. TwitterForwardTrailList uses that constructor to fill its item list.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发历史实体类
 */

public class TwitterForwardTrailBo extends Entity {

    private static final long serialVersionUID = -2346279232112683544L;
    /**
     * Lets generic parsing code build entries; it simply delegates to the public JSON constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new TwitterForwardTrailBo(jsonObject);
        }
    };
    private String word;// 转发的内容
    private String wordOrigin;// 转发原文
    private String id;// 转发的id
    private String userName;// 转发人的姓名
    private String userId;// 转发人的id
    /**
     * The parent and root pairs are copied as raw strings from the keys parentActId,
     * parentActUserId, rootActId and rootActUserId, with no checks that they belong together.
     */
    private String parentActId;
    private String parentActUserId;
    private String rootActId;
    private String rootActUserId;
    /**
     * The three star fields come from the keys star, stardesc and starurl exactly as sent, with no
     * conversion.
     */
    private String star;
    private String stardesc;
    private String starurl;
    /**
     * Kept as the raw string from the time key; it is not parsed into a date here.
     */
    private String time;// 转发的时间
    private String from;// 用户的来源。比如三星note2之类

    public TwitterForwardTrailBo() {
    }

    /**
     * @return 用户的来源，例如三星note等
     */
    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public String getParentActId() {
        return parentActId;
    }

    public String getParentActUserId() {
        return parentActUserId;
    }

    public String getRootActId() {
        return rootActId;
    }

    public String getRootActUserId() {
        return rootActUserId;
    }

    public String getStar() {
        return star;
    }

    public String getStardesc() {
        return stardesc;
    }

    public String getStarurl() {
        return starurl;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWord() {
        return word;
    }

    public String getWordOrigin() {
        return wordOrigin;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentActId(String parentActId) {
        this.parentActId = parentActId;
    }

    public void setParentActUserId(String parentActUserId) {
        this.parentActUserId = parentActUserId;
    }

    public void setRootActId(String rootActId) {
        this.rootActId = rootActId;
    }

    public void setRootActUserId(String rootActUserId) {
        this.rootActUserId = rootActUserId;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setStardesc(String stardesc) {
        this.stardesc = stardesc;
    }

    public void setStarurl(String starurl) {
        this.starurl = starurl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordOrigin(String wordOrigin) {
        this.wordOrigin = wordOrigin;
    }

    /**
     * Each key falls back to an empty string when absent, so every field is non-null right after
     * construction. For example, an object with only word set yields an empty string for id,
     * userName and the rest. Unlike the other entity constructors, this one declares no
     * JSONException.
     */
    public TwitterForwardTrailBo(JSONObject jsonObject) {
        word = JSONUtil.getString(jsonObject, "word", "");
        wordOrigin = JSONUtil.getString(jsonObject, "wordOrigin", "");
        id = JSONUtil.getString(jsonObject, "id", "");
        userName = JSONUtil.getString(jsonObject, "userName", "");
        userId = JSONUtil.getString(jsonObject, "userId", "");
        parentActId = JSONUtil.getString(jsonObject, "parentActId", "");
        parentActUserId = JSONUtil.getString(jsonObject, "parentActUserId", "");
        rootActId = JSONUtil.getString(jsonObject, "rootActId", "");
        rootActUserId = JSONUtil.getString(jsonObject, "rootActUserId", "");
        star = JSONUtil.getString(jsonObject, "star", "");
        stardesc = JSONUtil.getString(jsonObject, "stardesc", "");
        starurl = JSONUtil.getString(jsonObject, "starurl", "");
        time = JSONUtil.getString(jsonObject, "time", "");
        from = JSONUtil.getString(jsonObject, "from", "");
    }
}
