/*
 * Parses the "list" array into ForumNote entities, in array order, through
 * ForumNote.ENTITY_CREATOR; instances come only from this class's own ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hot Q&amp;A threads (forumStand/getUserWendaHotArticleList): the "list" array of the data
 * object, each a ForumNote.
 */
public class AnswerInfoList extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject object) throws JSONException {
            return new AnswerInfoList(object);
        }
    };

    private final List<Entity> list = new ArrayList<Entity>();

    private AnswerInfoList(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("list");
        // A missing "list" key, or one that is not an array, leaves the list empty instead of
        // failing.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // An element that is not a JSON object makes getJSONObject throw, which ends the whole
            // parse with JSONException.
            list.add(ForumNote.ENTITY_CREATOR.createFromJSONObject(array.getJSONObject(i)));
        }
    }

    public List<Entity> getList() {
        return list;
    }
}
