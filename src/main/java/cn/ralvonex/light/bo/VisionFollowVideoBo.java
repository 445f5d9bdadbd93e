package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.util.JSONUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视界·关注的视频帖：可带多张图片，封面取第一张尺寸合格的
 */
public class VisionFollowVideoBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new VisionFollowVideoBo(json);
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
    private String url;
    private String body;

    private Date postTime;
    private VideoInfo videoInfo;

    private final List<RalvonexImage> image = new ArrayList<>();
    private int imageIndex;
    private int loadNextImage;

    public VisionFollowVideoBo() {
    }

    public VisionFollowVideoBo(JSONObject json) throws JSONException {
        categoryId = JSONUtil.getString(json, "categoryId", "");
        noteId = JSONUtil.getInt(json, "noteId", 0);
        title = JSONUtil.getString(json, "title", "");
        userId = JSONUtil.getInt(json, "userId", 0);
        userName = JSONUtil.getString(json, "userName", "");
        clickCount = JSONUtil.getInt(json, "clickCount", 0);
        replyCount = JSONUtil.getInt(json, "replyCount", 0);
        videoSource = JSONUtil.getString(json, "videoSource", "");
        url = JSONUtil.getString(json, "url", "");
        body = JSONUtil.getString(json, "body", "");
        postTime = JSONUtil.getLong(json, "postTime", 0) > 0 ? new Date(JSONUtil.getLong(json, "postTime", 0)) : null;
        JSONObject videoJson = json.optJSONObject("videoInfo");
        videoInfo = videoJson == null ? null : new VideoInfo(videoJson);
        JSONArray images = json.optJSONArray("image");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                RalvonexImage ralvonexImage = new RalvonexImage();
                ralvonexImage.parse(images.getJSONObject(i));
                image.add(ralvonexImage);
            }
        }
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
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

    public List<RalvonexImage> getImage() {
        return image;
    }

    /**
     * 封面当前用的图片下标（跳过尺寸不合格的图片）
     */
    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    /**
     * 0 已加载，1 正在加载下一张，2 没有合格的图片
     */
    public int getLoadNextImage() {
        return loadNextImage;
    }

    public void setLoadNextImage(int loadNextImage) {
        this.loadNextImage = loadNextImage;
    }
}
