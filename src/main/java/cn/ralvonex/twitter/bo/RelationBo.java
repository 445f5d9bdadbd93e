/*
 * Holds two lists of id strings, one for mutual friends and one for one-way follows, filled from
 * the JSON keys "friend" and "follow". Both lists are created once with the object and are never
 * replaced, so the getters hand out the same live instances, and anything a caller adds or removes
 * changes this object. A missing key leaves its list empty. If a key is present but its value is
 * not an array, getJSONArray throws JSONException.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储互为好友，单方好友之间的关系
 *
 */
public class RelationBo extends Entity {
    
    private static final long serialVersionUID = 1L;
    
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        
        public Entity createFromJSONObject(JSONObject jsonObj) throws JSONException {
            return new RelationBo(jsonObj);
        }
        
    };
    
    private final List<String> friendList = new ArrayList<String>();
    
    private final List<String> followList = new ArrayList<String>();

    /**
     * Returns the internal list itself, not a copy.
     */
    public final List<String> getFollowList() {
        return followList;
    }
    
    public final List<String> getFriendList() {
        return friendList;
    }
    
    public RelationBo() {
        
    }
    
    private RelationBo(JSONObject json) throws JSONException {
        parse(json);
    }
    
    private void parse(JSONObject json) throws JSONException {
        // parse starts from empty lists, so each entry comes from the JSON being read.
        friendList.clear();
        followList.clear();
        
        if (json.has("friend")) {
            JSONArray friendArray = json.getJSONArray("friend");
            if (null != friendArray && friendArray.length() > 0) {
                for (int i = 0; i < friendArray.length(); i++) {
                    // Entries are added in array order, with duplicates kept.
                    friendList.add(friendArray.getString(i));
                }
            }
        }
        
        if (json.has("follow")) {
            JSONArray followArray = json.getJSONArray("follow");
            if (null != followArray && followArray.length() > 0) {
                for (int i = 0; i < followArray.length(); i++) {
                    followList.add(followArray.getString(i));
                }
            }
        }
        
    }
    
}
