/*
 * Holds one popular user decoded from a positional JSON array rather than a keyed object: index 0
 * is the id, 1 the name, 2 the follower count and 3 the description. An array with fewer than four
 * elements yields id 0, follower count 0 and empty strings. The selected flag is not part of the
 * JSON; it starts false and changes only through setSelected.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 微博热点用户Bo
 *
 */
public class PopularUser extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private int followerCount;

    private String desc;

    private boolean selected = false;

    public String getDesc() {
        return desc;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    
    public PopularUser() {
        
    }
    public PopularUser(JSONArray json) throws JSONException {
        parse(json);
    }

    private void parse(JSONArray json) throws JSONException {
        // Elements past index 3 are ignored. The casts require Integer at 0 and 2 and String at 1
        // and 3; any other type throws ClassCastException. For example, [12, "a", 300, "b"] gives
        // id 12 and 300 followers.
        if (json.length()>=4) {
        id = (Integer) json.get(0);
        name = (String) json.get(1);
        followerCount = (Integer) json.get(2);
        desc = (String) json.get(3);
        } else {
        id = 0;
        name = "";
        followerCount = 0;
        desc = "";
            
        }
    }

}
