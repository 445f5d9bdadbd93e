/*
 * Holds one answerType value parsed from JSON; instances are built only through ENTITY_CREATOR,
 * because the constructor is private.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否可以提问问题.
 */
public final class IsMasterBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the result typed as Entity, so callers cast it back to IsMasterBo.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new IsMasterBo(jsonObject);
        }
    };

    private int answerType;

    private void parse(JSONObject jsonObject) throws JSONException {
        // A missing answerType is read with 0 as the fallback, so a missing key and an explicit 0
        // look the same.
        answerType = JSONUtil.getInt(jsonObject, "answerType", 0);
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(final int answerType) {
        this.answerType = answerType;
    }

    private IsMasterBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
