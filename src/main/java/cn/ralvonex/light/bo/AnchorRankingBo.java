/*
 * Holds one anchor ranking entry parsed from JSON. ENTITY_CREATOR exposes the JSON constructor as
 * a JsonCreator.EntityJsonCreator, so code that holds only the creator can build entries.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播排行项：主播与直播内容
 */
public class AnchorRankingBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AnchorRankingBo(json);
        }
    };

    private int userId;
    private String liveContent;

    public AnchorRankingBo() {
    }

    public AnchorRankingBo(JSONObject json) throws JSONException {
        // Both keys are read through JSONUtil with 0 and an empty string passed as defaults,
        // whereas the no-arg constructor leaves userId 0 and liveContent null.
        userId = JSONUtil.getInt(json, "userId", 0);
        liveContent = JSONUtil.getString(json, "liveContent", "");
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getliveContent() {
        return liveContent;
    }

    public void setLiveContent(String liveContent) {
        this.liveContent = liveContent;
    }
}
