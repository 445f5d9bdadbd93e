/*
 * Remind entry for @ mentions that adds no fields of its own. Parsing is left entirely to
 * SimpleRemindBo, and ENTITY_CREATOR exists so that JSON can be turned into this subtype rather
 * than the base class.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 提醒
 */
public class AtRemindBo extends SimpleRemindBo {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AtRemindBo(json);
        }
    };

    public AtRemindBo() {
    }

    public AtRemindBo(JSONObject json) throws JSONException {
        super(json);
    }
}
