/*
 * Adds a CMS entry type, a videoId and a first picture URL to the shared vision post fields.
 * Unlike VisionFindBo and VisionFollowVideoBo, the constructor never calls parseVideoInfo.
 * getVideoInfo therefore stays null until setVideoInfo is called with info obtained elsewhere.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视界·热门（CMS 推荐）条目：type 1 为视频（视频信息按 videoId 另取），2 为图说
 */
public class VersionHotCmsBo extends VisionNoteBo {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new VersionHotCmsBo(json);
        }
    };

    private int type;
    private String videoId;
    private String firstPicUrl;

    public VersionHotCmsBo() {
    }

    public VersionHotCmsBo(JSONObject json) throws JSONException {
        // The parent reads the common keys from the same object, and this constructor adds only
        // the three CMS keys.
        super(json);
        // type is stored as given, with 0 when missing; no value is rejected.
        type = JSONUtil.getInt(json, "type", 0);
        videoId = JSONUtil.getString(json, "videoId", "");
        firstPicUrl = JSONUtil.getString(json, "firstPicUrl", "");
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
}
