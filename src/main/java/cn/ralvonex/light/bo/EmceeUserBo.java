/*
 * Describes one user who may be a host: identity and levels, plus live-room details when built
 * from a ranking entry. ENTITY_CREATOR reads a flat user object through the JSON constructor.
 * LIST_ENTITY_CREATOR goes through parseRankingList, which reads the user from the nested
 * emcee.user object and then copies the level, live status, type, room and media fields from the
 * emcee object. toJson writes only the eight user fields, so the live-room details do not pass
 * through it.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播公共bean
 */
public class EmceeUserBo extends Entity implements JsonParsable {

    /**
     * Used for ranking lists, whose entries wrap the user inside an emcee object; see
     * parseRankingList.
     */
    public static JsonCreator.EntityJsonCreator LIST_ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return EmceeUserBo.parseRankingList(jsonObject);
        }
    };
    private static final long serialVersionUID = 1L;
    public static JsonCreator.EntityJsonCreator     ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new EmceeUserBo(jsonObject);
        }
    };
    private int    userId;
    private int    goodNum;
    private String nickname;
    private String avatar;
    private int    richLevel;
    private int    vipLevel;
    private int    isEmcee;
    // 第三方用户ID
    private String thirdId;
    // 1是直播 0是非直播
    private int    isLive;
    //主播等级
    private String emceeLevel;
    //主播类型
    private String emceeType;
    //直播间id
    private String roomId;

    private String mediaUrl;

    /**
     * Reads the user part from emcee.user with the flat JSON constructor, then fills the five host
     * fields from emcee itself, with empty-string or 0 fallbacks. For example, an emcee object
     * with isLive 1 and roomId "88" gives an instance where isLive() is true and getRoomId()
     * returns "88".
     */
    public static EmceeUserBo parseRankingList(JSONObject jsonObject) throws JSONException {
        JSONObject emceeObject = JSONUtil.getJSONObject(jsonObject, "emcee");
        JSONObject userObject = JSONUtil.getJSONObject(emceeObject, "user");
        EmceeUserBo bo = new EmceeUserBo(userObject);
        bo.setEmceeLevel(JSONUtil.getString(emceeObject, "emceeLevel", ""));
        bo.setIsLive(JSONUtil.getInt(emceeObject, "isLive", 0));
        bo.setEmceeType(JSONUtil.getString(emceeObject, "emceeType", ""));
        bo.setRoomId(JSONUtil.getString(emceeObject, "roomId", ""));
        bo.setMediaUrl(JSONUtil.getString(emceeObject, "mediaUrl", ""));
        return bo;
    }

    /**
     * Adds the image-host prefix to the stored path on every call, while getProfileAvatar returns
     * the stored value unchanged. A stored avatars/3.png comes back as the prefix followed by
     * avatars/3.png, and an empty stored value gives the bare prefix.
     */
    public String getAvatar() {
        return "http://static.media.example/ivp/" + avatar;
    }

    public String getEmceeLevel() {
        return emceeLevel;
    }

    public void setEmceeLevel(String emceeLevel) {
        this.emceeLevel = emceeLevel;
    }

    public String getEmceeType() {
        return emceeType;
    }

    public void setEmceeType(String emceeType) {
        this.emceeType = emceeType;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public int getIsEmcee() {
        return isEmcee;
    }

    /**
     * Only the value 1 counts as live. 0, which is the fallback when the key is missing, and any
     * other number read as not live.
     */
    public boolean isLive() {
        return isLive == 1;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileAvatar() {
        return avatar;
    }

    public int getRichLevel() {
        return richLevel;
    }


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getThirdId() {
        return thirdId;
    }

    public int getUserId() {
        return userId;
    }

    public int getVipLevel() {
        return vipLevel;
    }


    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public void setIsEmcee(int isEmcee) {
        this.isEmcee = isEmcee;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }


    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
    }


    /**
     * Writes the user fields only; emceeLevel, isLive, emceeType, roomId and mediaUrl are not
     * written.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("userId", userId);
        jsonObject.put("goodNum", goodNum);
        jsonObject.put("nickname", nickname);
        jsonObject.put("avatar", avatar);
        jsonObject.put("richLevel", richLevel);
        jsonObject.put("vipLevel", vipLevel);
        jsonObject.put("isEmcee", isEmcee);
        jsonObject.put("thirdId", thirdId);
    }

    public EmceeUserBo() {
    }

    /**
     * Sets only the user fields; the host and live-room fields keep their defaults.
     */
    public EmceeUserBo(int userId, int goodNum, String nickname, String avatar, int richLevel, int vipLevel, int isEmcee, String thirdId
    ) {
        this.userId = userId;
        this.goodNum = goodNum;
        this.nickname = nickname;
        this.avatar = avatar;
        this.richLevel = richLevel;
        this.vipLevel = vipLevel;
        this.isEmcee = isEmcee;
        this.thirdId = thirdId;
    }

    /**
     * Reads a flat user object, and each missing key falls back to 0 or an empty string. The host
     * and live-room fields stay at their defaults until parseRankingList or a setter fills them.
     */
    public EmceeUserBo(JSONObject jsonObject) throws JSONException {
        userId = JSONUtil.getInt(jsonObject, "userId", 0);
        goodNum = JSONUtil.getInt(jsonObject, "goodNum", 0);
        nickname = JSONUtil.getString(jsonObject, "nickname", "");
        avatar = JSONUtil.getString(jsonObject, "avatar", "");
        richLevel = JSONUtil.getInt(jsonObject, "richLevel", 0);
        vipLevel = JSONUtil.getInt(jsonObject, "vipLevel", 0);
        isEmcee = JSONUtil.getInt(jsonObject, "isEmcee", 0);
        thirdId = JSONUtil.getString(jsonObject, "thirdId", "");
    }
}
