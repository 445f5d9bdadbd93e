/*
 * Abstract base for vision feed posts. The JSON constructor fills board, post, author, counts,
 * video source and post time. videoInfo is parsed only when a subclass calls parseVideoInfo:
 * VisionFindBo and VisionFollowVideoBo call it, VersionHotCmsBo does not.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.util.JSONUtil;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视界的帖子条目（热门、发现、关注的视频帖）共有的字段：版块、帖子、作者、点击与回复数、视频来源、发帖时间和视频信息
 */
public abstract class VisionNoteBo extends Entity {

    private static final long serialVersionUID = 1L;

    private String categoryId;
    private int noteId;
    private String title;
    private int userId;
    private String userName;
    private int clickCount;
    private int replyCount;
    private String videoSource;

    /**
     * Null when the server sent no positive time. There is no setter, so only the JSON constructor
     * sets it.
     */
    private Date postTime;
    private VideoInfo videoInfo;

    protected VisionNoteBo() {
    }

    protected VisionNoteBo(JSONObject json) throws JSONException {
        categoryId = JSONUtil.getString(json, "categoryId", "");
        noteId = JSONUtil.getInt(json, "noteId", 0);
        title = JSONUtil.getString(json, "title", "");
        userId = JSONUtil.getInt(json, "userId", 0);
        userName = JSONUtil.getString(json, "userName", "");
        clickCount = JSONUtil.getInt(json, "clickCount", 0);
        replyCount = JSONUtil.getInt(json, "replyCount", 0);
        videoSource = JSONUtil.getString(json, "videoSource", "");
        // postTime is epoch milliseconds. A value of 0 or below, including a missing key, gives
        // null rather than a Date at 1970. For example, 1000 becomes a Date one second after the
        // epoch, while -5 gives null. The key is read twice, once for the test and once for the
        // value.
        postTime = JSONUtil.getLong(json, "postTime", 0) > 0 ? new Date(JSONUtil.getLong(json, "postTime", 0)) : null;
    }

    /**
     * 读取帖子里的 videoInfo（没有时为 null）
     */
    protected final void parseVideoInfo(JSONObject json) throws JSONException {
        // optJSONObject returns null when the key is missing or holds something other than an
        // object, so both cases leave videoInfo null.
        JSONObject videoJson = json.optJSONObject("videoInfo");
        // Assigns even when the result is null, so calling this on a populated object clears any
        // earlier videoInfo.
        videoInfo = videoJson == null ? null : new VideoInfo(videoJson);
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
