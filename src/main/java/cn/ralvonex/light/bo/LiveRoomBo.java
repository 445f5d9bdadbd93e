/*
 * Models one live room as read from and written to JSON. parse fills every field from the server
 * object, toJson writes most of them back, and plain getters and setters expose them. The status
 * constants give the meaning of liveStatus, and getLiveStatus can promote a resting room that has
 * a stream URL to playback. Orientation and device are stored as raw ints and exposed as booleans
 * through isLandscape and isObs.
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
 * desc: 直播间信息
 */
public class LiveRoomBo extends Entity implements JsonParsable {


    public static final int REST_STATUS = 0;  // 休息。
    public static final int PLAYING_STATUS = 1;  // 正在播放。
    public static final int ANNOUNCE_STATUS = 2;  // 开播前存在直播间显示公告。
    public static final int PLAYBACK_STATUS = 3;  // 回播。
    /**
     * Factory used by generic JSON-to-entity code. It goes through the private constructor, so a
     * room built from JSON is always parsed.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveRoomBo(json);
        }
    };
    /**
     * Only isLandscape compares against this value, so any other videoSource value, not just 0,
     * counts as portrait.
     */
    private static final int VIDEO_SOURCE_LANDSCAPE = 1;  // 横版视频，竖版视频是0
    /**
     * isObs is true only when sourceDevice equals this value.
     */
    private static final int SOURCE_DEVICE_PC = 1;
    private int anchorId;
    private boolean isObs;
    private int totalShang;
    private int peopleCount;
    private String updateTime;
    private String tyUserName;
    private String coverImageURL;
    private String anchorNickName;
    private int videoSource; // 直播间视频的横竖屏 1：横屏，0：竖屏
    private String imageURL;
    private String createTime;
    private String videoId;
    private int anchorStatus;
    private String videoStreamURL;
    private String comments;
    private int liveStatus;// 标记当前直播状态，显示直播、休息、公告、回播，对应 REST_STATUS、PLAYING_STATUS、ANNOUNCE_STATUS、PLAYBACK_STATUS
    private int sourceDevice;


    public int getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorNickName() {
        return anchorNickName;
    }

    public void setAnchorNickName(String anchorNickName) {
        this.anchorNickName = anchorNickName;
    }

    public int getAnchorStatus() {
        return anchorStatus;
    }

    public void setAnchorStatus(int anchorStatus) {
        this.anchorStatus = anchorStatus;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCoverImageURL() {
        return coverImageURL;
    }

    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getLiveStatus() {
        // A room reported as resting (0) that still has a non-empty stream URL is treated as a
        // replay: liveStatus 0 with a URL gives 3. The new value is stored, so later calls and
        // toJson also see 3, even if the URL is cleared afterwards, because the check only fires
        // while liveStatus is 0.
        if (liveStatus == 0 && !TextUtils.isEmpty(videoStreamURL)) {
            liveStatus = PLAYBACK_STATUS;
        }
        return liveStatus;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public int getTotalShang() {
        return totalShang;
    }

    public String getTyUserName() {
        return tyUserName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoStreamURL() {
        return videoStreamURL;
    }

    public boolean isLandscape() {
        return videoSource == VIDEO_SOURCE_LANDSCAPE;
    }

    /**
     * Derived from sourceDevice as parsed from JSON: 1 gives true, while 0 or a missing key gives
     * false.
     */
    public boolean isObs() {
        return sourceDevice == SOURCE_DEVICE_PC;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // Most values go through JSONUtil, with a fallback of 0 or an empty string passed in. The
        // last three fields use org.json opt calls, which give "" or 0 when a key is absent.
        anchorId = JSONUtil.getInt(json, "anchorId", 0);
        tyUserName = JSONUtil.getString(json, "tyUserName", "");
        anchorStatus = JSONUtil.getInt(json, "anchorStatus", 0);
        videoId = JSONUtil.getString(json, "videoId", "");
        anchorNickName = JSONUtil.getString(json, "anchorNickName", "");
        comments = JSONUtil.getString(json, "comments", "");
        // The amount is read as a double and truncated toward zero by intValue, so 12.7 becomes
        // 12.
        totalShang = JSONUtil.getDouble(json, "totalShang", 0.0).intValue();
        coverImageURL = JSONUtil.getString(json, "coverImageURL", "");
        imageURL = JSONUtil.getString(json, "imageURL", "");
        // Stored as received. getLiveStatus may still report PLAYBACK_STATUS when this is 0.
        liveStatus = JSONUtil.getInt(json, "liveStatus", 0);
        peopleCount = JSONUtil.getInt(json, "peopleCount", 0);
        updateTime = JSONUtil.getString(json, "updateTime", "");
        createTime = JSONUtil.getString(json, "createTime", "");
        videoStreamURL = json.optString("videoStreamURL");
        videoSource = json.optInt("videoSource");
        sourceDevice = json.optInt("sourceDevice");
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setObs(boolean obs) {
        isObs = obs;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public void setTotalShang(int totalShang) {
        this.totalShang = totalShang;
    }

    public void setTyUserName(String tyUserName) {
        this.tyUserName = tyUserName;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    public void setVideoStreamURL(String videoStreamURL) {
        this.videoStreamURL = videoStreamURL;
    }

    @Override
    public void toJson(final JSONObject json) throws JSONException {
        // Uses the same keys that parse reads. liveStatus is written as stored, so the playback
        // promotion from getLiveStatus appears here only if getLiveStatus was called first.
        json.put("anchorId", anchorId);
        json.put("tyUserName", tyUserName);
        json.put("anchorStatus", anchorStatus);
        json.put("videoId", videoId);
        json.put("anchorNickName", anchorNickName);
        json.put("comments", comments);
        json.put("totalShang", totalShang);
        json.put("coverImageURL", coverImageURL);
        json.put("imageURL", imageURL);
        json.put("liveStatus", liveStatus);
        json.put("peopleCount", peopleCount);
        json.put("updateTime", updateTime);
        json.put("createTime", createTime);
        json.put("videoStreamURL", videoStreamURL);
        json.put("videoSource", videoSource);
    }

    /**
     * Leaves every field at its Java default: strings null and ints zero.
     */
    public LiveRoomBo() {

    }

    /**
     * Private, so construction from JSON goes through ENTITY_CREATOR.
     */
    private LiveRoomBo(JSONObject json) throws JSONException {
        parse(json);
    }


}
