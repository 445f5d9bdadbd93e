/*
 * Holds one subscription account parsed from several reply shapes. For many fields, parse tries a
 * main key and then a fallback key: imageUrl or logo, isSub or isSubscribe, userId or
 * createUserId, lastTitle or articleTitle, createTime or lastArticleDate. ENTITY_CREATOR creates
 * an empty instance and then calls parse. compareTo orders accounts by createTime, newest first.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.StringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 公众号对象
 */
public class OfficialSubscribeBo extends Entity {

    private static final String TAG = "OfficialSubscribeBo";

    private String imageUrl; // 公共账号头像
    private String name; // 公共账号名称
    /**
     * Filled from "isNew" only when that key exists; otherwise it keeps its prior value, 0 for a
     * fresh instance.
     */
    private int isNew; // 是否是最新的内容
    /**
     * Filled from the key spelled "subcribeCount".
     */
    private long subscribeCount; // 订阅人数
    private String latestContentTitle; // 公共账号最新内容
    private String sourceId; // 公共账号的ID

    private int userId;
    private int type;
    private boolean isSub;
    /**
     * Stays null when neither time key gives a non-empty string; otherwise it holds the result of
     * DateUtils.parseDate.
     */
    private Date createTime; //创建时间
    private int id;
    private int createUserId;

    /**
     * Any JSONException from parse propagates to the caller, so no half-built instance is
     * returned.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            OfficialSubscribeBo news = new OfficialSubscribeBo();
            news.parse(json);
            return news;
        }
    };

    public OfficialSubscribeBo() {
    }

    /**
     * Example: this createTime is 2000 ms and the other's is 1000 ms, so the difference is 1000 >
     * 0 and the method returns -1, putting this one first. A non-OfficialSubscribeBo argument or a
     * null date on either side leaves the difference at 0, so they compare equal.
     */
    public int compareTo(Object another) {
        Date targetDate = null;
        if (another instanceof OfficialSubscribeBo) {
            targetDate = ((OfficialSubscribeBo) another).getCreateTime();
        }
        long detalTime = 0;
        if (targetDate != null && createTime != null)
            detalTime = createTime.getTime() - targetDate.getTime();
        if (detalTime > 0)
            return -1;
        else if (detalTime < 0)
            return 1;
        return 0;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getLatestContentTitle() {
        return latestContentTitle;
    }

    public String getName() {
        return name;
    }

    public String getSourceId() {
        return sourceId;
    }

    public boolean getSubscribe() {
        return isSub;
    }

    public long getSubscribeCount() {
        return subscribeCount;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Most fields are set only when their keys are present and otherwise keep their prior values,
     * but isSub is always overwritten.
     */
    public void parse(JSONObject json) throws JSONException {
        if (json.has("imageUrl")) {
            imageUrl = JSONUtil.getString(json, "imageUrl", "");
        } else if (json.has("logo")) {
            imageUrl = JSONUtil.getString(json, "logo", "");
        }

        // Only exactly 1 counts as subscribed, so 2, or an absent key, gives false.
        int subValue = 0;
        if (json.has("isSub")) {
            subValue = JSONUtil.getInt(json, "isSub", 0);
        } else if (json.has("isSubscribe")) {
            subValue = JSONUtil.getInt(json, "isSubscribe", 0);
        }
        if (subValue == 1) {
            isSub = true;
        } else {
            isSub = false;
        }

        // userId falls back to "createUserId" when "userId" is absent.
        if (json.has("userId")) {
            userId = JSONUtil.getInt(json, "userId", 0);
        } else if (json.has("createUserId")) {
            userId = JSONUtil.getInt(json, "createUserId", 0);
        }

        if (json.has("name")) {
            name = JSONUtil.getString(json, "name", "");
        }
        if (json.has("type")) {
            type = JSONUtil.getInt(json, "type", 0);
        }
        if (json.has("subcribeCount")) {
            subscribeCount = JSONUtil.getLong(json, "subcribeCount", 0);
        }
        if (json.has("sourceId")) {
            sourceId = JSONUtil.getString(json, "sourceId", "");
        }
        // Not an else branch, so "entitySourceId" wins when both source keys are present.
        if (json.has("entitySourceId")) {
            sourceId = JSONUtil.getString(json, "entitySourceId", "");
        }
        if (json.has("lastTitle")) {
            latestContentTitle = JSONUtil.getString(json, "lastTitle", "");
        } else if (json.has("articleTitle")) {
            latestContentTitle = JSONUtil.getString(json, "articleTitle", "");
        }
        if (json.has("isNew")) {
            isNew = JSONUtil.getInt(json, "isNew", 0);
        }
        if (json.has("id")) {
            id = JSONUtil.getInt(json, "id", 0);
        }
        String time = "";
        if (json.has("createTime")) {
            time = JSONUtil.getString(json, "createTime", "");
        } else if (json.has("lastArticleDate")) {
            time = JSONUtil.getString(json, "lastArticleDate", "");
        }
        // An empty or absent time leaves createTime as it was instead of parsing "".
        if (!StringUtils.isEmpty(time)) {
            createTime = DateUtils.parseDate(time);
        }
        if (json.has("createUserId")) {
            createUserId = JSONUtil.getInt(json, "createUserId", 0);
        }

        // Example: {"userId":7} gives userId 7 and leaves createUserId 0, so createUserId also
        // becomes 7.
        if (createUserId == 0) {
            createUserId = userId;
        }

    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLatestContentTitle(String latestContentTitle) {
        this.latestContentTitle = latestContentTitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSubscribe(boolean isSub) {
        this.isSub = isSub;
    }

    public void setSubscribeCount(long subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
