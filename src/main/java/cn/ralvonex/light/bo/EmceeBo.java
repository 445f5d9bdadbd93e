/*
 * Represents one streamer entry with its nested user and poster objects and its live-room details.
 * parse reads each value through JSONUtil with a default. The two nested objects arrive as JSON
 * text that is parsed again into EmceeUserBo and EmceePosterBo. toJson writes them back as text,
 * so its output has the shape parse expects. compareTo supplies the order used when sorting
 * entries.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EmceeBo extends Entity implements JsonParsable {
    /**
     * Values expected in emceeType, which is kept as a string.
     */
    public static final String EMCEE_TYPE_PHONE = "1";
    public static final String EMCEE_TYPE_PC = "2";

    /**
     * Values expected in isLive; compareTo counts only 1 as live when it goes on to compare
     * audience size.
     */
    public static final int EMCEE_ISLIVE_YES = 1;
    public static final int EMCEE_ISLIVE_NO = 0;

    public static final long serialVersionUID = 1L;
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new EmceeBo(jsonObject);
        }
    };

    private EmceeUserBo user;

    private String emceeType;

    private EmceePosterBo emceePoster;

    private int isLive;

    private String emceeLevel;

    private String emceeTags;

    private int fansCount;

    private String roomTitle;

    private long startTime;

    private String roomId;

    private String mediaUrl;

    private int roomUserCount;

    public EmceeBo() {
    }

    /**
     * Builds an entry without roomId and mediaUrl, which stay null unless parse runs.
     */
    public EmceeBo(
            EmceeUserBo user,
            String emceeType,
            EmceePosterBo emceePoster,
            int isLive,
            String emceeLevel,
            String emceeTags,
            int fansCount,
            String roomTitle,
            long startTime,
            int roomUserCount) {
        this.user = user;
        this.emceeType = emceeType;
        this.emceePoster = emceePoster;
        this.isLive = isLive;
        this.emceeLevel = emceeLevel;
        this.emceeTags = emceeTags;
        this.fansCount = fansCount;
        this.roomTitle = roomTitle;
        this.startTime = startTime;
        this.roomUserCount = roomUserCount;
    }

    public EmceeBo(JSONObject jsonObject) throws JSONException {
        this.parse(jsonObject);
    }

    /**
     * The higher isLive sorts first, so with the values 1 and 0 a live entry comes before an
     * offline one. Between two live entries, more room users sorts first: 80 users against 50
     * gives -1 for the 80 side. Two offline entries, equal counts, or a non-EmceeBo argument give
     * 0.
     */
    public int compareTo(Object obj) {
        int ret = 0;
        if (obj instanceof EmceeBo) {
            EmceeBo emceeBo = (EmceeBo) obj;
            if (isLive > emceeBo.getIsLive()) {
                ret = -1;
            } else if (isLive < emceeBo.getIsLive()) {
                ret = 1;
            } else if (isLive == 1) {
                if (roomUserCount > emceeBo.getRoomUserCount()) {
                    ret = -1;
                } else if (roomUserCount < emceeBo.getRoomUserCount()) {
                    ret = 1;
                }
            }
        }
        return ret;
    }

    public String getEmceeLevel() {
        return emceeLevel;
    }

    public EmceePosterBo getEmceePoster() {
        return emceePoster;
    }

    public String getEmceeTags() {
        return emceeTags;
    }

    public String getEmceeType() {
        return emceeType;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getIsLive() {
        return isLive;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public int getRoomUserCount() {
        return roomUserCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public EmceeUserBo getUser() {
        return user;
    }

    public void parse(JSONObject jsonObject) throws JSONException {
        // The user is read as a string and parsed again. If the lookup yields the empty default,
        // the JSONObject constructor throws JSONException, so a payload without "user" fails the
        // whole parse.
        String emceeUserString = JSONUtil.getString(jsonObject, "user", "");
        this.user = new EmceeUserBo(new JSONObject(emceeUserString));
        this.emceeType = JSONUtil.getString(jsonObject, "emceeType", "");

        // The poster is optional: an empty string leaves emceePoster null, which toJson checks.
        String emceePosterString = JSONUtil.getString(jsonObject, "emceePoster", "");
        if (TextUtils.isEmpty(emceePosterString) == false) {
            this.emceePoster = new EmceePosterBo(new JSONObject(emceePosterString));
        }
        this.isLive = JSONUtil.getInt(jsonObject, "isLive", 0);
        this.emceeLevel = JSONUtil.getString(jsonObject, "emceeLevel", "");
        this.emceeTags = JSONUtil.getString(jsonObject, "emceeTags", "");

        this.fansCount = JSONUtil.getInt(jsonObject, "fansCount", 0);
        this.roomTitle = JSONUtil.getString(jsonObject, "roomTitle", "");
        this.startTime = JSONUtil.getLong(jsonObject, "startTime", 0L);
        this.roomUserCount = JSONUtil.getInt(jsonObject, "roomUserCount", 0);
        this.roomId = JSONUtil.getString(jsonObject, "roomId", "");
        // mediaUrl defaults to null, unlike the other strings, which default to "".
        this.mediaUrl = JSONUtil.getString(jsonObject, "mediaUrl", null);
    }

    public void setEmceeLevel(String emceeLevel) {
        this.emceeLevel = emceeLevel;
    }

    public void setEmceePoster(EmceePosterBo emceePoster) {
        this.emceePoster = emceePoster;
    }

    public void setEmceeTags(String emceeTags) {
        this.emceeTags = emceeTags;
    }

    public void setEmceeType(String emceeType) {
        this.emceeType = emceeType;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public void setRoomUserCount(int roomUserCount) {
        this.roomUserCount = roomUserCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUser(EmceeUserBo user) {
        this.user = user;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        // 海报可能为空（解析时未提供）
        if (this.emceePoster != null) {
            JSONObject emceePosterObject = new JSONObject();
            this.emceePoster.toJson(emceePosterObject);
            // Written as a string rather than a nested object, to match parse, which reads it as
            // text and parses it again.
            jsonObject.put("emceePoster", emceePosterObject.toString());
        }

        JSONObject emceeUserObject = new JSONObject();
        // user has no null check, so an instance made with the empty constructor needs setUser
        // before toJson is called.
        this.user.toJson(emceeUserObject);
        jsonObject.put("user", emceeUserObject.toString());

        jsonObject.put("emceeType", emceeType);
        jsonObject.put("isLive", isLive);
        jsonObject.put("emceeLevel", emceeLevel);
        jsonObject.put("emceeTags", emceeTags);
        jsonObject.put("fansCount", fansCount);
        jsonObject.put("roomTitle", roomTitle);
        jsonObject.put("startTime", startTime);
        jsonObject.put("roomUserCount", roomUserCount);
        jsonObject.put("roomTitle", roomTitle);
        jsonObject.put("roomId", roomId);
        // org.json's put with a null value removes the key, so a null mediaUrl is left out of the
        // output.
        jsonObject.put("mediaUrl", mediaUrl);
    }
}
