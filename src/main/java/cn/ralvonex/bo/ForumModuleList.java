/*
 * Parses a paged list of forum sections. Each element of "list" becomes a ForumModule through that
 * class's creator, and "total" holds the overall count.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛模块列表信息
 *
 */
public class ForumModuleList extends Entity {

    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jo) throws JSONException {
            ForumModuleList forumModuleList = new ForumModuleList(jo);
            return forumModuleList;
        }

    };
    private List<Entity> _list;
    private int total;

    public ForumModuleList() {
    }

    public ForumModuleList(JSONObject jo) throws JSONException {
        parse(jo);
    }

    private void parse(JSONObject jo) throws JSONException {
        // Resetting first means a missing or JSON-null "list" leaves getList returning null;
        // isNull is true both for an absent key and for an explicit null.
        _list = null;
        if (!jo.isNull("list")) {
            // getJSONArray throws JSONException when "list" holds a non-array value.
            JSONArray ja = jo.getJSONArray("list");
            if (ja != null) {
                _list = new ArrayList<Entity>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joo = ja.getJSONObject(i);
                    ForumModule forumModule = ((ForumModule) ForumModule.ENTITY_CREATOR.createFromJSONObject(joo));
                    _list.add(forumModule);
                }
            }
        }
        // When "total" is absent, the existing total is kept, which is 0 for a new instance.
        if (jo.has("total")) {
            this.total = JSONUtil.getInt(jo, "total", 0);
        }
    }

    public List<Entity> getList() {
        return _list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<Entity> _list) {
        this._list = _list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
