/*
 * Holds a list of recommendations and a total count, built from a JSON object through
 * ENTITY_CREATOR. The constructor reads "total", then turns each object in the "items" array into
 * a TwitterApproveBo. total is read on its own and is not checked against the list size.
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
 * 
 * 推荐用户集合
 */
public class TwitterApproveList extends Entity {
    
    private static final long serialVersionUID = -510220305023149378L;
    
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        
        public Entity createFromJSONObject(JSONObject jsonObj) throws JSONException {
            return new TwitterApproveList(jsonObj);
        }
        
    };
    private List<Entity> list;
    
    private int total;
    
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
    
    public TwitterApproveList() {
        
    }
    
    /**
     * A missing "items" key leaves list null, while an empty array gives an empty list; callers
     * must handle both.
     */
    public TwitterApproveList(JSONObject json) throws JSONException {
        total = JSONUtil.getInt(json, "total", 0);
        
        if (json.has("items")) {
            JSONArray jsonArray = json.getJSONArray("items");
            if (null != jsonArray) {
                int size = jsonArray.length();
                // Sized to the array length up front, since exactly one entry is added per
                // element.
                list = new ArrayList<Entity>(size);
                
                for (int i = 0; i < size; i++) {
                    // getJSONObject throws JSONException if an element is not an object, which
                    // aborts the whole list.
                    list.add(new TwitterApproveBo(jsonArray.getJSONObject(i)));
                }
            }
        }
    }
    
}
