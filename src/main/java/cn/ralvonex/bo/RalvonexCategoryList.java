/*
 * Wraps a JSON object whose "list" array holds plain strings and copies each element, in order,
 * into cateLists. Instances come only from ENTITY_CREATOR, which calls the private constructor
 * that runs parse.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯类别列表
 */
public final class RalvonexCategoryList extends Entity {
    private static final long serialVersionUID = 1L;
    private ArrayList<String> cateLists = new ArrayList<String>();
    
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RalvonexCategoryList(json);
        }
    };
    
    /**
     * A "list" array is required: getJSONArray throws JSONException when the key is missing or its
     * value is not an array. Duplicates and the order sent are kept as they are.
     */
    private void parse(JSONObject obj) throws JSONException {
        JSONArray jsonArr = obj.getJSONArray("list");
        int size = jsonArr.length();
        for (int i=0;i<size;i++) {
            String cate = jsonArr.getString(i);
            cateLists.add(cate);
        }
    }
    
    public ArrayList<String> getCateLists() {
        return cateLists;
    }
    public void setCateLists(ArrayList<String> cateLists) {
        this.cateLists = cateLists;
    }

    private RalvonexCategoryList(JSONObject obj) throws JSONException {
        parse(obj);
    }
}
