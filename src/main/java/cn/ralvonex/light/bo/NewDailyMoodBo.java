/*
 * Parses one daily mood item from JSON. The title arrives under the key title but is stored as
 * dailyTitle.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日心情（日报）条目
 */
public class NewDailyMoodBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new NewDailyMoodBo(json);
        }
    };

    private String dailyTitle;
    private String author;
    private String createTime;
    private boolean top;

    public NewDailyMoodBo() {
    }

    public NewDailyMoodBo(JSONObject json) throws JSONException {
        // Empty strings are passed to JSONUtil as defaults for the three text keys.
        dailyTitle = JSONUtil.getString(json, "title", "");
        author = JSONUtil.getString(json, "author", "");
        createTime = JSONUtil.getString(json, "createTime", "");
        // Accepts either form of the flag: optBoolean is true for a boolean true or the string
        // "true", and optInt catches a numeric 1. Example: isTop 1 gives optBoolean false and
        // optInt 1, so top is true. A missing key gives false and 0, so top is false.
        top = json.optBoolean("isTop") || json.optInt("isTop") == 1;
    }

    public String getDailyTitle() {
        return dailyTitle;
    }

    public void setDailyTitle(String dailyTitle) {
        this.dailyTitle = dailyTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
