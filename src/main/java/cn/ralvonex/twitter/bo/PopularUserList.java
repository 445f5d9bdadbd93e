/*
 * Holds a page of popular users plus a total count, built from a JSON object through
 * ENTITY_CREATOR and the private constructor. parse reads "total" and the array under "fond",
 * where each element is itself an array that PopularUser decodes by position. total is read on its
 * own and is not checked against the number of users decoded.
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
 * 微博热点用户集
 *
 */
public class PopularUserList extends Entity {
    
    
    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        
        public Entity createFromJSONObject(JSONObject jsonObj) throws JSONException {
            return new PopularUserList(jsonObj);
        }
        
    };
    
    private int total;
    
    private List<Entity> userList;
    
    public int getTotal() {
        return total;
    }
    
    public List<Entity> getUserList() {
        return userList;
    }
    
    public void setTotal(int total) {
        this.total = total;
    }
    
    public void setUserList(List<Entity> userList) {
        this.userList = userList;
    }
    
    public PopularUserList() {
        
    }
    
    private PopularUserList(JSONObject json) throws JSONException {
        parse(json);
    }
    
    private void parse(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.optJSONArray("fond");
        
        total = JSONUtil.getInt(json, "total", 0);
        
        // A missing, non-array or empty "fond" leaves userList null rather than an empty list, so
        // callers of getUserList must check for null; total is still set before this return.
        if ((null == jsonArray) || (jsonArray.length() <= 0)) {
            userList = null;
            return;
        }
        userList = new ArrayList<Entity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray instanceof JSONArray) {
                // Each element is cast to JSONArray; an element of any other type throws
                // ClassCastException and aborts the whole parse.
                PopularUser user = new PopularUser((JSONArray) jsonArray.get(i));
                userList.add(user);
            }
        }
    }
}
