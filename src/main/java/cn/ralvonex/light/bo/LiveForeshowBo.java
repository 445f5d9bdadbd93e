/*
 * Holds one live-stream preview notice read from JSON: its text, start time, anchor id, status and
 * several image and video URLs. The JSONObject constructor, used by ENTITY_CREATOR, also picks a
 * single coverImageUrl from those URLs, and isAvailable turns the status code into a flag. Setters
 * allow building or changing the object without JSON, but they do not recompute coverImageUrl.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预告
 */
public class LiveForeshowBo extends Entity {

    /**
     * This is the only status code treated as available. getStatusAvailable exposes it because the
     * constant is private.
     */
    private static final int STATUS_AVAILABLE = 1;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject object)
                throws JSONException {
            return new LiveForeshowBo(object);
        }
    };

    private String content;

    private String startTime;

    private int anchorId;

    private int status;

    private String noticeImageUrl;

    private String newImageUrl;

    private String noticeVideoId;

    private String videoUrl;

    private String videoPicUrl;

    private String coverImageUrl;

    public LiveForeshowBo() {

    }

    public int getAnchorId() {
        return anchorId;
    }


    public String getContent() {
        return content;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getNewImageUrl() {
        return newImageUrl;
    }

    public String getNoticeImageUrl() {
        return noticeImageUrl;
    }

    public String getNoticeVideoId() {
        return noticeVideoId;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoPicUrl() {
        return videoPicUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Only status 1 counts. Parsing passes -1 as the fallback for status, so a notice without a
     * status reads as unavailable.
     */
    public boolean isAvailable() {
        return status == STATUS_AVAILABLE;
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setNewImageUrl(String newImageUrl) {
        this.newImageUrl = newImageUrl;
    }

    public void setNoticeImageUrl(String noticeImageUrl) {
        this.noticeImageUrl = noticeImageUrl;
    }

    public void setNoticeVideoId(String noticeVideoId) {
        this.noticeVideoId = noticeVideoId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoPicUrl(String videoPicUrl) {
        this.videoPicUrl = videoPicUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The first five fields pass explicit fallbacks to JSONUtil: "" for text and -1 for anchorId
     * and status. The four URL fields after them use optString, which gives an empty string when
     * the key is absent.
     */
    public LiveForeshowBo(final JSONObject object) throws JSONException {
        content = JSONUtil.getString(object, "content", "");
        startTime = JSONUtil.getString(object, "startTime", "");
        anchorId = JSONUtil.getInt(object, "anchorId", -1);
        status = JSONUtil.getInt(object, "status", -1);
        noticeImageUrl = JSONUtil.getString(object, "noticeImageUrl", "");
        newImageUrl = object.optString("newImageUrl");
        noticeVideoId = object.optString("noticeVideoId");
        videoUrl = object.optString("videoUrl");
        videoPicUrl = object.optString("videoPicUrl");
        // The cover is chosen in priority order. A video preview needs both a video id and its
        // picture, so noticeVideoId "v1" with videoPicUrl "p.jpg" picks "p.jpg". With no video id
        // but newImageUrl "n.jpg", it picks "n.jpg". If both tests fail it uses noticeImageUrl,
        // which may itself be empty.
        if (StringUtils.isNotEmpty(noticeVideoId) && StringUtils.isNotEmpty(videoPicUrl)) {
            coverImageUrl = videoPicUrl;
        } else if (StringUtils.isNotEmpty(newImageUrl)) {
            coverImageUrl = newImageUrl;
        } else {
            coverImageUrl = noticeImageUrl;
        }
    }

    public static int getStatusAvailable() {
        return STATUS_AVAILABLE;
    }

}
