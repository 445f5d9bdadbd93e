/*
 * Wraps a single unread count parsed from the JSON key count.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部落未读总数
 */
public class MicrobbsUnReadCount extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsUnReadCount(json);
        }
    };

    /**
     * Not bounded; a negative value from the server or a setter is stored unchanged.
     */
    private int count;

    public MicrobbsUnReadCount() {
    }

    public MicrobbsUnReadCount(JSONObject json) throws JSONException {
        // 0 is passed as the default, so a response that falls back on it shows the same as having
        // no unread items.
        count = JSONUtil.getInt(json, "count", 0);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
