/*
 * Parses one page of at-reminders: a required page count and an optional rows array of AtRemindBo
 * entities. Nothing here catches JSONException, so a missing page_count or a non-object row throws
 * out through ENTITY_CREATOR.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AtRemindList extends Entity {

    private static final long serialVersionUID = 1L;
    private List<Entity> list;
    private int pageCount;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AtRemindList(jsonObject);
        }
    };

    private void parse(JSONObject jsonObject) throws JSONException {
        // getInt throws when page_count is absent or cannot be read as an int, before the list is
        // touched.
        this.pageCount = jsonObject.getInt("page_count");
        // Resets the list first, so a payload without rows yields null rather than an empty list
        // or the earlier rows.
        this.list = null;
        if (jsonObject.has("rows")) {
            JSONArray jsonArray = jsonObject.getJSONArray("rows");
            if (jsonArray != null) {
                // Sized to the row count, so an empty rows array gives an empty list.
                list = new ArrayList<Entity>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject tmpNotification = jsonArray.getJSONObject(index);
                    // The cast relies on the AtRemindBo creator returning an AtRemindBo.
                    AtRemindBo atRemindBo = (AtRemindBo) AtRemindBo.ENTITY_CREATOR.createFromJSONObject(tmpNotification);
                    list.add(atRemindBo);
                }
            }
        }
    }

    public List<Entity> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public AtRemindList() {
    }

    private AtRemindList(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
