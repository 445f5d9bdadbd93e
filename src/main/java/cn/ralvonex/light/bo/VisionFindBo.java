/*
 * A vision post from the discover feed: the shared fields plus videoInfo, which is parsed by
 * calling parseVideoInfo after the parent constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视界·发现的视频帖
 */
public class VisionFindBo extends VisionNoteBo {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new VisionFindBo(json);
        }
    };

    public VisionFindBo() {
    }

    public VisionFindBo(JSONObject json) throws JSONException {
        super(json);
        // Runs after super(json); without this call, getVideoInfo would always return null for
        // this type.
        parseVideoInfo(json);
    }
}
