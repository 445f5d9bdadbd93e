/*
 * A vision post from the follow feed. It adds a url, body text, videoInfo and an ordered image
 * list parsed from the "image" array. imageIndex and loadNextImage are not read from JSON: they
 * start at 0, and the caller sets them while it picks a usable cover image.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.util.JSONUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视界·关注的视频帖：可带多张图片，封面取第一张尺寸合格的
 */
public class VisionFollowVideoBo extends VisionNoteBo {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new VisionFollowVideoBo(json);
        }
    };

    private String url;
    private String body;

    /**
     * Final, and getImage returns this list itself, so callers share it; its order is the order of
     * the JSON array.
     */
    private final List<RalvonexImage> image = new ArrayList<>();
    /**
     * Starts at 0, meaning the first image.
     */
    private int imageIndex;
    private int loadNextImage;

    public VisionFollowVideoBo() {
    }

    public VisionFollowVideoBo(JSONObject json) throws JSONException {
        super(json);
        url = JSONUtil.getString(json, "url", "");
        body = JSONUtil.getString(json, "body", "");
        // Reads its own key, so its position among the other reads has no effect on the result.
        parseVideoInfo(json);
        // A missing "image" array leaves the list empty. Each element goes through
        // RalvonexImage.parse, and a non-object element makes getJSONObject throw.
        JSONArray images = json.optJSONArray("image");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                RalvonexImage ralvonexImage = new RalvonexImage();
                ralvonexImage.parse(images.getJSONObject(i));
                image.add(ralvonexImage);
            }
        }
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
