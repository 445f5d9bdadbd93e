/*
 * Parses a list of integers from the "list" key and writes the list back in toJson. total changes
 * only through setTotal; neither parse nor toJson reads or writes it. The private JSON
 * constructor, reached through ENTITY_CREATOR, fills the object with parse.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********
 * { "list": ["3","1","2"], "total":"7" }
 * 
 */
public class ZanList extends Entity implements JsonParsable {

    private List<Integer> list;

    public List<Integer> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    private int total;

    @Override
    public void parse(JSONObject json) throws JSONException {
        // When "list" is missing or not an array, list stays null.
        if (json.has("list")) {
            final JSONArray array = json.optJSONArray("list");
            if (array == null) {
                return;
            }
            list = new ArrayList<Integer>();
            for (int i = 0; i < array.length(); i++) {
                // Each element goes through toString and then Integer.parseInt, so "3" and 3 both
                // become 3. "3.5" or non-numeric text throws NumberFormatException, not
                // JSONException.
                int eleString = Integer.parseInt(array.get(i).toString());
                list.add(eleString);
            }
        }
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // A null list puts null, which org.json treats as removing the key, so no "list" entry is
        // written.
        json.put("list", list == null ? null : new JSONArray(list));
    }

    // Json Creator
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new ZanList(obj);
        }

    };

    /**
     * Only ENTITY_CREATOR builds instances, since no other constructor exists.
     */
    private ZanList(JSONObject json) throws JSONException {
        parse(json);
    }

}
