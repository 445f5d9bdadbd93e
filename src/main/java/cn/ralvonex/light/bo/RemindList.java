/*
 * Parses one page of notice rows into RemindBo entities together with the total page count.
 * ENTITY_CREATOR calls the private JSON constructor, which hands the object to parse. The public
 * no-arg constructor and the setters let callers build one by hand instead.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 消息提醒列表的实体对象
 */
public final class RemindList extends Entity {
    private static final long serialVersionUID = 1L;
    //分页的总页数
    private int pageCount;
    //消息提醒的列表
    private List<Entity> list;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RemindList(json);
        }
    };

    /**
     * page_count is required: org.json getInt throws JSONException when it is absent or not
     * numeric, before list is touched. If rows is absent, list stays null rather than empty, so
     * getList can return null; an empty rows array gives an empty list.
     */
    private void parse(JSONObject json) throws JSONException {
        pageCount = json.getInt("page_count");
        list = null;
        if (json.has("rows")) {
            JSONArray jsonArray = json.getJSONArray("rows");
            if (jsonArray != null) {
                list = new ArrayList<Entity>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Throws if a row is not a JSON object; rows keep their array order in list.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RemindBo remindBo = (RemindBo) RemindBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                    list.add(remindBo);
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

    public RemindList() {

    }

    private RemindList(JSONObject json) throws JSONException {
        parse(json);
    }
}
