/*
 * Holds one live-list item read from JSON: a title and a cover taken from a nested "creator"
 * object, and a video id taken from the top-level "stream_addr" key. List-loading code uses PARSER
 * to build one of these from each JSON item, and toJson writes the same shape back.
 */
package cn.ralvonex.light;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YingKeListBo extends Entity implements JsonParsable {
    private String title;
    private String imgCover;
    private String videoId;

    public YingKeListBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    /**
     * Each call makes a new instance, and the constructor parses it immediately, so a returned
     * entity is already filled in.
     */
    public static final JsonCreator.EntityJsonCreator PARSER = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new YingKeListBo(jsonObject);
        }
    };

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // Without a "creator" key, title and imgCover are never assigned and stay null, while
        // videoId is still read below.
        if (jsonObject.has("creator")) {
            JSONObject creatorObj = jsonObject.getJSONObject("creator");
            title = JSONUtil.getString(creatorObj, "nick", "test");
            imgCover = JSONUtil.getString(creatorObj, "portrait", "testCover");
        }
        // This read happens whether or not a creator object was present.
        videoId = JSONUtil.getString(jsonObject, "stream_addr", "testVideo");
    }

    public void onParsed(JSONObject jsonObject) throws JSONException {

    }

    /**
     * Writes the three values back in the shape parse reads.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        JSONObject creatorObj = new JSONObject();
        creatorObj.put("nick", title);
        creatorObj.put("portrait", imgCover);
        jsonObject.put("creator", creatorObj);
        jsonObject.put("stream_addr", videoId);
    }

    public String getTitle() {
        return title;
    }

    public String getImgCover() {
        return imgCover;
    }

    public String getVideoId() {
        return videoId;
    }
}
