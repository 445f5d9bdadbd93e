/*
 * Turns one JSON object into an id and name pair; the constructor is private, so instances come
 * only from ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvonex.util.JSONUtil;

/**
 * One field (领域) an expert can answer questions in (forumStand/getWendaTagList): its id and name.
 */
public class AnswerFiledList extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject object) throws JSONException {
            return new AnswerFiledList(object);
        }
    };

    private final String id;

    private final String name;

    private AnswerFiledList(JSONObject json) {
        // Both values are read as strings with "" as the default, so a missing key gives an empty
        // id or name rather than null.
        id = JSONUtil.getString(json, "id", "");
        name = JSONUtil.getString(json, "name", "");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
