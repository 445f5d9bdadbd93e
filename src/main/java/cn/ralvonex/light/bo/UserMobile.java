/*
 * Holds a phone number and a mobile flag read from JSON; the JSON constructor does not set the
 * user, which stays null until setUser is called.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps the mobile information of a user.
 */
public class UserMobile extends Entity {

    private static final long serialVersionUID = 1L;

    private int isMobile;
    private User user;
    private String mobile;

    public boolean isMobile() {
        // Only the value 1 counts as true; 0, 2 or any other value gives false.
        return isMobile == 1;
    }

    public String getMobile() {
        return mobile;
    }

    public User getUser() {
        return user;
    }

    public UserMobile() {
    }

    /**
     * getInt and getString throw JSONException when isMobile or mobile is missing, so both keys
     * are required.
     */
    public UserMobile(final JSONObject json) throws JSONException {
        this.isMobile = json.getInt("isMobile");
        this.mobile = json.getString("mobile");
    }

    public void setIsMobile(int isMobile) {
        this.isMobile = isMobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new UserMobile(json);
        }
    };
}
