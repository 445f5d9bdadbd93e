/*
 * Parses a paged people response into a total count and a list of PeopleBo entries. Callers go
 * through ENTITY_CREATOR, which calls the private constructor, and that runs parse once. When
 * "page" or "people" is absent or JSON null, total stays 0 and list stays null, so readers of
 * getList must allow for null.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人的列表
 * 
 */
public class PeopleList extends Entity {
    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new PeopleList(json);
        }
    };
    private int total;
    private List<Entity> list;

    private void parse(JSONObject jsonObject) throws JSONException {
        // The total comes from the nested "page" object's "count", with JSONUtil falling back to 0
        // when that key is missing.
        if (jsonObject.has("page") && !jsonObject.isNull("page")) {
            JSONObject pagejson = jsonObject.getJSONObject("page");
            this.total = JSONUtil.getInt(pagejson, "count", 0);
        }
        if (jsonObject.has("people") && !jsonObject.isNull("people")) {
            JSONArray jsonArray = jsonObject.getJSONArray("people");
            if (jsonArray != null) {
                // Each array element is built through PeopleBo's creator; an element that is not a
                // JSON object makes getJSONObject throw, which aborts the whole parse.
                list = new ArrayList<Entity>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject json = jsonArray.getJSONObject(i);
                    PeopleBo bo = (PeopleBo) PeopleBo.ENTITY_CREATOR.createFromJSONObject(json);
                    list.add(bo);
                }
            }
        }
    }

    /**
     * @return the list
     */
    public List<Entity> getList() {
        // Null when parse saw no usable "people" array and setList was never called.
        return list;
    }

    /**
     * @return the total
     */
    public int getTotal() {
        return total;
    }

    /**
     * @param list the list to set
     */
    public void setList(List<Entity> list) {
        this.list = list;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public PeopleList() {
    }

    private PeopleList(JSONObject json) throws JSONException {
        parse(json);
    }
}
