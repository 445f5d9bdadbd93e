/*
 * Groups CMSArticleBo entries by the keys of a JSON object. Every top-level key whose value is an
 * array becomes a map entry holding that array's elements parsed as articles. Keys with any other
 * kind of value are skipped.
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

public class CMSArticleBatchBo extends Entity {
    private static final long serialVersionUID = 7170783670844748826L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new CMSArticleBatchBo(json);
        }
    };

    private Map<String, List<Entity>> map;

    /**
     * A null array gives an empty list. Every element must be a JSON object, or getJSONObject
     * throws JSONException and the whole construction fails.
     */
    private List<Entity> parseList(final JSONArray jsonArray) throws JSONException {
        final List<Entity> list = new ArrayList<Entity>();
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                Entity article = CMSArticleBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                list.add(article);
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
     * Leaves map null until setMap is called.
     */
    public CMSArticleBatchBo() {
    }

    public CMSArticleBatchBo(final JSONObject json) throws JSONException {
        if (json != null) {
            Iterator it = json.keys();
            if (it != null) {
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // The map is created when the first key is seen, even if that key's value is
                    // not an array. A null or empty JSON object therefore leaves map null, while
                    // {"a":1} leaves an empty map.
                    if (map == null) {
                        map = new HashMap<String, List<Entity>>();
                    }
                    Object obj = json.get(key);
                    if (obj instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) obj;
                        map.put(key, parseList(jsonArray));
                    }
                }
            }
        }
    }

}
