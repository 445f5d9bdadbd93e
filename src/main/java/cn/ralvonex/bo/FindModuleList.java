/*
 * Parses a discovery response into two lists of FindModule entries: "list" fills the focus list
 * and "actList" fills the page list. Each list stays null when its key is absent or JSON null.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindModuleList extends Entity implements JsonParsable {

    private static final long serialVersionUID = 4125054726889745779L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(final JSONObject data) throws JSONException {
            return new FindModuleList(data);
        }
    };

    /**
     * 焦点图
     */
    private List<Entity> focusModuleList;
    /**
     * 页面内容，主体
     */
    private List<Entity> pageModuleList;

    public List<Entity> getFocusModuleList() {
        return focusModuleList;
    }

    public List<Entity> getPageModuleList() {
        return pageModuleList;
    }

    /**
     * A key holding a non-array, or an element that is not an object, makes getJSONArray or
     * getJSONObject throw JSONException and stops the whole parse. A repeat call replaces a list
     * only when its key is present. The cast to FindModule holds because ENTITY_CREATOR always
     * builds one.
     */
    public void parse(JSONObject data) throws JSONException {
        if (!data.isNull("list")) {
            focusModuleList = new ArrayList<Entity>();
            final JSONArray items = data.getJSONArray("list");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject itemJson = items.getJSONObject(i);
                FindModule item = (FindModule) FindModule.ENTITY_CREATOR.createFromJSONObject(itemJson);
                focusModuleList.add(item);
            }
        }
        if (!data.isNull("actList")) {
            pageModuleList = new ArrayList<Entity>();
            final JSONArray items = data.getJSONArray("actList");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject itemJson = items.getJSONObject(i);
                FindModule item = (FindModule) FindModule.ENTITY_CREATOR.createFromJSONObject(itemJson);
                pageModuleList.add(item);
            }
        }
    }

    public void toJson(JSONObject data) throws JSONException {

    }

    public FindModuleList(JSONObject data) throws JSONException {
        this.parse(data);
    }
}
