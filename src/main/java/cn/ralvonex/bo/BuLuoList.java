/*
 * Wraps the list of BuLuo entries read from the "list" array of a response. It is built through
 * ENTITY_CREATOR or the public JSON constructor, and each element is parsed by BuLuo's own
 * factory.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部落列表
 */
public class BuLuoList extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new BuLuoList(json);
        }
    };

    /**
     * 部落列表
     */
    private List<Entity> _list;

    public List<Entity> getList() {
        return _list;
    }

    public void setList(final List<Entity> list) {
        _list = list;
    }

    public BuLuoList() {
    }

    /**
     * Sets the list to null first, so an absent or JSON-null "list" gives null rather than an
     * empty list. An empty array gives an empty list.
     */
    private void parse(final JSONObject json) throws JSONException {
        _list = null;
        if (!json.isNull("list")) {
            JSONArray jsonArray = json.getJSONArray("list");
            if (jsonArray != null) {
                _list = new ArrayList<Entity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BuLuo buLuo = (BuLuo) BuLuo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                    _list.add(buLuo);
                }
            }
        }
    }


    public BuLuoList(final JSONObject json) throws JSONException {
        parse(json);
    }

}
