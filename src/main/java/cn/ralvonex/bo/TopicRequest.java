/*
 * Uses User's login id and user name as its only storage: userId and id both read and write the
 * login id, and name maps to the user name.
 */
package cn.ralvonex.bo;

/**
 * What a screen is asked to open: a user (id and name, as the profile screens take it under
 * "constant_user") or a topic board (id and name). It is a User, so the screens that read
 * "constant_user" as a User take it as it is; the id is the login id, the name the user name.
 */
public class TopicRequest extends User {
    private static final long serialVersionUID = 1L;

    public int getUserId() {
        return getLoginId();
    }

    /**
     * setUserId and setId change the same value, so whichever is called later wins.
     */
    public void setUserId(int userId) {
        setLoginId(userId);
    }

    public int getId() {
        return getLoginId();
    }

    public void setId(int id) {
        setLoginId(id);
    }

    public String getName() {
        return getUserName();
    }

    public void setName(String name) {
        setUserName(name);
    }
}
