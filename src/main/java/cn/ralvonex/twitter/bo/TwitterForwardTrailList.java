/*
 * Parses a forwarding-history page into a reported total and a list of TwitterForwardTrailBo
 * entries. The JSON constructor reads total, then turns each element of the items array into an
 * entry, in array order. ENTITY_CREATOR wraps that constructor for generic parsing code.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发历史列表
 */
public class TwitterForwardTrailList extends Entity {

    private static final long serialVersionUID = 2630957003877311854L;

    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObjectArray) throws JSONException {
            return new TwitterForwardTrailList(jsonObjectArray);
        }

    };

    private int total;
    /**
     * Stays null when the JSON has no items key, so callers must handle null as well as an empty
     * list.
     */
    private List<Entity> list;

    public TwitterForwardTrailList() {
    }

    public List<Entity> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public TwitterForwardTrailList(JSONObject jsonObject) throws JSONException {
        // Taken from the server as sent, defaulting to 0; it is not checked against the number of
        // parsed items.
        total = JSONUtil.getInt(jsonObject, "total", 0);
        if (jsonObject.has("items")) {
            // org.json's getJSONArray throws JSONException if items is present but is not an
            // array, and that exception leaves the constructor.
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            if (null != jsonArray) {
                int count = jsonArray.length();
                // Presized to the array length, so a payload with three items allocates capacity
                // 3.
                list = new ArrayList<Entity>(count);
                for (int i = 0; i < count; i++) {
                    // getJSONObject throws JSONException when an element is not an object, so one
                    // bad element fails the whole list.
                    list.add(new TwitterForwardTrailBo(jsonArray.getJSONObject(i)));
                }
            }
        }
    }
}
