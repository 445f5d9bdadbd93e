/*
 * Holds a subscription state as an int flag, parsed from and written back to JSON under the same
 * isSub key, so output from toJson fed back to parse restores the value. ENTITY_CREATOR reaches
 * parse through the private JSONObject constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否订阅
 *
 */
public class IsSubBo extends Entity implements JsonParsable {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject object) throws JSONException {
            return new IsSubBo(object);
        }
    };

    /**
     * 未订阅
     */
    public static final int ISSUB_FALSE = 0;

    /**
     * 已订阅
     */
    public static final int ISSUB_TRUE = 1;

    /**
     * 订阅状态
     */
    private int isSub;

    public IsSubBo() {
    }

    private IsSubBo(final JSONObject object) throws JSONException {
        parse(object);
    }

    public int getIsSub() {
        return isSub;
    }

    @Override
    public void parse(final JSONObject object) throws JSONException {
        // ISSUB_FALSE is passed as JSONUtil's fallback value, so when no value is found the flag
        // leans to not subscribed.
        isSub = JSONUtil.getInt(object, "isSub", ISSUB_FALSE);
    }

    public void setIsSub(int isSub) {
        this.isSub = isSub;
    }

    @Override
    public void toJson(final JSONObject object) throws JSONException {
        object.put("isSub", isSub);
    }

}
