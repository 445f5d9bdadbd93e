/*
 * Holds one host's image addresses in eight string fields, each a different size or use. A JSON
 * object becomes an instance through ENTITY_CREATOR or the JSON constructor, and both go through
 * parse. parse reads each field and turns a bare relative path into a full address under the fixed
 * image-host prefix. toJson writes the same eight keys back. Setters and the field constructor
 * store values exactly as given, without adding the prefix.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播海报
 */
public class EmceePosterBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;
    /**
     * Factory passed to the shared JSON creation code. Each call builds a new instance by running
     * parse on the given object, so any JSONException from parse reaches the caller.
     */
    public static JsonCreator.EntityJsonCreator     ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new EmceePosterBo(jsonObject);
        }
    };
    /**
     * After parse, each image field below holds either an empty string or an address that starts
     * with the image-host prefix. Other values can reach these fields only through the setters or
     * the field constructor.
     */
    private String phoneAvatar;
    private String avatarScaleOne;
    private String avatarScaleTwoBig;
    private String avatarScaleThreeBig;
    private String avatarScaleThreeSmall;
    /**
     * 游戏广告位头像
     */
    private String avatarGameBanner;
    /**
     * 海报头像
     */
    private String avatarPoster;
    /**
     * 直播封面头像
     */
    private String mobileLiveAvatar;

    public String getAvatarGameBanner() {
        return avatarGameBanner;
    }

    public String getAvatarPoster() {
        return avatarPoster;
    }

    public String getAvatarScaleOne() {
        return avatarScaleOne;
    }

    public String getAvatarScaleThreeBig() {
        return avatarScaleThreeBig;
    }

    public String getAvatarScaleThreeSmall() {
        return avatarScaleThreeSmall;
    }

    public String getAvatarScaleTwoBig() {
        return avatarScaleTwoBig;
    }

    public String getMobileLiveAvatar() {
        return mobileLiveAvatar;
    }

    public String getPhoneAvatar() {
        return phoneAvatar;
    }

    /**
     * Every field goes through the same two steps: read the key with an empty-string fallback,
     * then add the prefix unless the value is empty or already prefixed. For example, a value of
     * avatars/12.jpg becomes the prefix followed by avatars/12.jpg. A value that already starts
     * with the prefix is kept unchanged, and a missing key stays empty rather than becoming the
     * bare prefix.
     */
    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        phoneAvatar = JSONUtil.getString(jsonObject, "phoneAvatar", "");
        // The startsWith check means parse adds the prefix only once, so feeding toJson output
        // back into parse does not prefix a value twice.
        if (!TextUtils.isEmpty(phoneAvatar) && !phoneAvatar.startsWith("http://static.media.example/ivp/")) {
            phoneAvatar = "http://static.media.example/ivp/" + phoneAvatar;
        }
        avatarScaleOne = JSONUtil.getString(jsonObject, "avatarScaleOne", "");
        if (!TextUtils.isEmpty(avatarScaleOne) && !avatarScaleOne.startsWith("http://static.media.example/ivp/")) {
            avatarScaleOne = "http://static.media.example/ivp/" + avatarScaleOne;
        }
        avatarScaleTwoBig = JSONUtil.getString(jsonObject, "avatarScaleTwoBig", "");
        if (!TextUtils.isEmpty(avatarScaleTwoBig) && !avatarScaleTwoBig.startsWith("http://static.media.example/ivp/")) {
            avatarScaleTwoBig = "http://static.media.example/ivp/" + avatarScaleTwoBig;
        }
        avatarScaleThreeBig = JSONUtil.getString(jsonObject, "avatarScaleThreeBig", "");
        if (!TextUtils.isEmpty(avatarScaleThreeBig) && !avatarScaleThreeBig.startsWith("http://static.media.example/ivp/")) {
            avatarScaleThreeBig = "http://static.media.example/ivp/" + avatarScaleThreeBig;
        }
        avatarScaleThreeSmall = JSONUtil.getString(jsonObject, "avatarScaleThreeSmall", "");
        if (!TextUtils.isEmpty(avatarScaleThreeSmall) && !avatarScaleThreeSmall.startsWith("http://static.media.example/ivp/")) {
            avatarScaleThreeSmall = "http://static.media.example/ivp/" + avatarScaleThreeSmall;
        }
        avatarGameBanner = JSONUtil.getString(jsonObject, "avatarGameBanner", "");
        if (!TextUtils.isEmpty(avatarGameBanner) && !avatarGameBanner.startsWith("http://static.media.example/ivp/")) {
            avatarGameBanner = "http://static.media.example/ivp/" + avatarGameBanner;
        }
        avatarPoster = JSONUtil.getString(jsonObject, "avatarPoster", "");
        if (!TextUtils.isEmpty(avatarPoster) && !avatarPoster.startsWith("http://static.media.example/ivp/")) {
            avatarPoster = "http://static.media.example/ivp/" + avatarPoster;
        }
        mobileLiveAvatar = JSONUtil.getString(jsonObject, "mobileLiveAvatar", "");
        if (!TextUtils.isEmpty(mobileLiveAvatar) && !mobileLiveAvatar.startsWith("http://static.media.example/ivp/")) {
            mobileLiveAvatar = "http://static.media.example/ivp/" + mobileLiveAvatar;
        }
    }

    /**
     * These setters store the value as given and never add the image-host prefix, unlike parse.
     */
    public void setAvatarGameBanner(String avatarGameBanner) {
        this.avatarGameBanner = avatarGameBanner;
    }

    public void setAvatarPoster(String avatarPoster) {
        this.avatarPoster = avatarPoster;
    }

    public void setAvatarScaleOne(String avatarScaleOne) {
        this.avatarScaleOne = avatarScaleOne;
    }

    public void setAvatarScaleThreeBig(String avatarScaleThreeBig) {
        this.avatarScaleThreeBig = avatarScaleThreeBig;
    }

    public void setAvatarScaleThreeSmall(String avatarScaleThreeSmall) {
        this.avatarScaleThreeSmall = avatarScaleThreeSmall;
    }

    public void setAvatarScaleTwoBig(String avatarScaleTwoBig) {
        this.avatarScaleTwoBig = avatarScaleTwoBig;
    }

    public void setMobileLiveAvatar(String mobileLiveAvatar) {
        this.mobileLiveAvatar = mobileLiveAvatar;
    }

    public void setPhoneAvatar(String phoneAvatar) {
        this.phoneAvatar = phoneAvatar;
    }

    /**
     * Writes the stored values, which are full addresses after parse. Parsing the result again
     * gives the same values, because parse checks for the prefix.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("phoneAvatar", phoneAvatar);
        jsonObject.put("avatarScaleOne", avatarScaleOne);
        jsonObject.put("avatarScaleTwoBig", avatarScaleTwoBig);
        jsonObject.put("avatarScaleThreeBig", avatarScaleThreeBig);
        jsonObject.put("avatarScaleThreeSmall", avatarScaleThreeSmall);
        jsonObject.put("avatarGameBanner", avatarGameBanner);
        jsonObject.put("avatarPoster", avatarPoster);
        jsonObject.put("mobileLiveAvatar", mobileLiveAvatar);
    }

    public EmceePosterBo() {
    }

    /**
     * Stores all eight values as given. Unlike parse, it adds no prefix, so callers must pass full
     * addresses where they need them.
     */
    public EmceePosterBo(String phoneAvatar, String avatarScaleOne, String avatarScaleTwoBig, String avatarScaleThreeBig,
                         String avatarScaleThreeSmall, String avatarGameBanner, String avatarPoster, String mobileLiveAvatar) {
        this.phoneAvatar = phoneAvatar;
        this.avatarScaleOne = avatarScaleOne;
        this.avatarScaleTwoBig = avatarScaleTwoBig;
        this.avatarScaleThreeBig = avatarScaleThreeBig;
        this.avatarScaleThreeSmall = avatarScaleThreeSmall;
        this.avatarGameBanner = avatarGameBanner;
        this.avatarPoster = avatarPoster;
        this.mobileLiveAvatar = mobileLiveAvatar;
    }

    /**
     * Used by ENTITY_CREATOR; all reading and prefixing happen in parse.
     */
    public EmceePosterBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
