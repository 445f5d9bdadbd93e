package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.util.JSONUtil;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视界·热门（CMS 推荐）条目：type 1 为视频（视频信息按 videoId 另取），2 为图说
 */
public class VersionHotCmsBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new VersionHotCmsBo(json);
        }
    };

    private String categoryId;
    private int noteId;
    private String title;
    private int userId;
    private String userName;
    private int clickCount;
    private int replyCount;
    private String videoSource;
    private int type;
    private String videoId;
    private String firstPicUrl;

    private Date postTime;
    private VideoInfo videoInfo;

    public VersionHotCmsBo() {
    }

    public VersionHotCmsBo(JSONObject json) throws JSONException {
        categoryId = JSONUtil.getString(json, "categoryId", "");
        noteId = JSONUtil.getInt(json, "noteId", 0);
        title = JSONUtil.getString(json, "title", "");
        userId = JSONUtil.getInt(json, "userId", 0);
        userName = JSONUtil.getString(json, "userName", "");
        clickCount = JSONUtil.getInt(json, "clickCount", 0);
        replyCount = JSONUtil.getInt(json, "replyCount", 0);
        videoSource = JSONUtil.getString(json, "videoSource", "");
        type = JSONUtil.getInt(json, "type", 0);
        videoId = JSONUtil.getString(json, "videoId", "");
        firstPicUrl = JSONUtil.getString(json, "firstPicUrl", "");
        postTime = JSONUtil.getLong(json, "postTime", 0) > 0 ? new Date(JSONUtil.getLong(json, "postTime", 0)) : null;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getFirstPicUrl() {
        return firstPicUrl;
    }

    public void setFirstPicUrl(String firstPicUrl) {
        this.firstPicUrl = firstPicUrl;
    }

    public Date getPostTime() {
        return postTime;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
