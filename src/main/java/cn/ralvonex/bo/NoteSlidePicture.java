/*
 * Describes one picture in a note's sliding gallery: who posted it, its id and URL, and when it
 * was created. The JSON constructor and parse are private, so instances built from JSON come only
 * through ENTITY_CREATOR. The public no-argument constructor and the setters let callers fill an
 * instance by hand.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记事滑动图片
 *
 *
 */
public final class NoteSlidePicture extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new NoteSlidePicture(object);
        }
    };
    private int userId;
    private String picUrl;
    private int picId;
    private String userName;
    /**
     * Stays null until parse sees a nonzero createTime or setCreateTime is called.
     */
    private Date createTime;

    /**
     * 构造函数
     */
    public NoteSlidePicture() {
    }

    private NoteSlidePicture(JSONObject object) throws JSONException {
        parse(object);
    }

    private void parse(JSONObject object) throws JSONException {
        // Each field is read through JSONUtil with an explicit fallback of 0 or an empty string.
        userId = JSONUtil.getInt(object, "userId", 0);
        picUrl = JSONUtil.getString(object, "picUrl", "");
        picId = JSONUtil.getInt(object, "picId", 0);
        userName = JSONUtil.getString(object, "userName", "");
        long time = JSONUtil.getLong(object, "createTime", 0L);
        // A createTime of 0 counts as absent, so createTime stays null rather than becoming a Date
        // at the epoch.
        if (time != 0L) {
            createTime = new Date(time);
        }
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getPicId() {
        return picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
