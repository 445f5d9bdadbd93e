/*
 * Turns a JSON object of named picture groups into a map from each key to a list of entities,
 * building every element through CmsPictureBo.ENTITY_CREATOR. The JSON constructor walks all keys,
 * keeps only those whose value is an array, and hands each array to parseList.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalvonexFocusHeaderPicBo extends Entity {
    private static final long serialVersionUID = -3691700658799410651L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RalvonexFocusHeaderPicBo(json);
        }
    };
    private Map<String, List<Entity>> map;

    public RalvonexFocusHeaderPicBo() {

    }

    /**
     * Element order is kept. Any element that is not an object makes getJSONObject throw
     * JSONException, which ends the whole parse.
     */
    private List<Entity> parseList(JSONArray ja) throws JSONException {
        List<Entity> list = new ArrayList<Entity>();
        if (ja != null) {
            int size = ja.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = ja.getJSONObject(i);
                Entity entity = CmsPictureBo.ENTITY_CREATOR.createFromJSONObject(obj);
                list.add(entity);
            }
        }
        return list;
    }

    public Map<String, List<Entity>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<Entity>> map) {
        this.map = map;
    }

    /**
     * The map is created lazily on the first key. A null or empty object leaves map null, while an
     * object with only non-array values gives an empty map. Because it is a HashMap, the JSON key
     * order is not kept.
     */
    public RalvonexFocusHeaderPicBo(JSONObject json) throws JSONException {
        if (json != null) {
            Iterator<?> iterator = json.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    if (map == null) {
                        map = new HashMap<String, List<Entity>>();
                    }
                    Object obj = json.get(key);
                    if (obj instanceof JSONArray) {
                        JSONArray ja = (JSONArray) obj;
                        List<Entity> list = parseList(ja);
                        map.put(key, list);
                    }
                }
            }
        }
    }
}
