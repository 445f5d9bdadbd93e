/*
 * Video metadata with a JSON round trip. parse reads every field with optString or optInt
 * defaults, so absent keys become "" or 0. toJson writes the same keys back, so a parsed object
 * can be serialized and parsed again. videoPath stands apart: the JSON methods never read or write
 * it, only its setter fills it, and isLocalVideo checks it against the file system. ENTITY_CREATOR
 * and the JSON constructor both route through parse.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;

    private String createTime;
    private String duration;
    private String fileSize;
    private String videoUrl;
    private String userId;
    private String userName;
    private String videoId;
    private String thumbUrl;
    private String title;
    private int viewCount;
    private int width;
    private int height;

    /**
     * Local file path, set only through setVideoPath and left out of parse and toJson.
     */
    private String videoPath;

    public String getCreateTime() {
        return createTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getHeight() {
        return height;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getWidth() {
        return width;
    }

    /**
     * True only when the path is non-null, not blank after trim, and exists on disk. For example "
     * " returns false without touching the file system. File.exists is also true for a directory.
     */
    public boolean isLocalVideo() {
        if (videoPath == null) {
            return false;
        }
        if (TextUtils.isEmpty(videoPath.trim())) {
            return false;
        }
        if (new File(videoPath).exists()) {
            return true;
        }
        return false;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        createTime = json.optString("createTime", "");
        duration = json.optString("duration", "");
        videoUrl = json.optString("videoUrl", "");
        userId = json.optString("userId", "");
        userName = json.optString("userName", "");
        videoId = json.optString("videoId", "");
        thumbUrl = json.optString("thumbUrl", "");
        // The file size uses the key "fsize" here and in toJson.
        fileSize = json.optString("fsize", "");
        title = json.optString("title", "");
        viewCount = json.optInt("viewCount", 0);

        // Width and height default to 0 when absent.
        width = json.optInt("width", 0);
        height = json.optInt("height", 0);

    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("createTime", createTime);
        json.put("duration", duration);
        json.put("videoUrl", videoUrl);
        json.put("userId", userId);
        json.put("userName", userName);
        json.put("videoId", videoId);
        json.put("thumbUrl", thumbUrl);
        json.put("fsize", fileSize);
        json.put("title", title);
        json.put("viewCount", viewCount);
        json.put("height", height);
        json.put("width", width);
    }

    // Json Creator
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new VideoInfo(obj);
        }

    };

    public VideoInfo() {
        super();
    }

    /**
     * this() runs the superclass constructor before parse fills the fields.
     */
    public VideoInfo(JSONObject obj) throws JSONException {
        this();
        parse(obj);
    }

}
