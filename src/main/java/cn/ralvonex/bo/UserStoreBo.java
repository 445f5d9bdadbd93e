/*
 * A stored user entry with an id, a linked User, a name and two dates, ordered by user name.
 * compareTo accepts either another UserStoreBo or a User and compares userName strings
 * lexicographically, so both kinds can be sorted together by name. Any other object gets -1.
 * toString reports only the two dates.
 */
package cn.ralvonex.bo;

import java.util.Date;

public final class UserStoreBo extends Entity {
    private static final long serialVersionUID = 1L;

    private int id;

    /** 用户 */

    private User user;

    /**
     * 用户名称
     */
    private String userName;

    /** 最后登录时间 */

    private Date lastLoginTime;

    /** 创建时间 */

    private Date createTime;

    public UserStoreBo() {

    }

    /**
     * The identity check returns 0 before any field is read. Otherwise this.userName must be
     * non-null or String.compareTo throws NullPointerException. Example: a store named "amy"
     * against a User named "bob" gives a negative result, so the store sorts first.
     */
    @Override
    public int compareTo(Object another) {
        if (this == another) {
            return 0;
        }
        if (another instanceof UserStoreBo) {
            UserStoreBo store = (UserStoreBo) another;
            return this.userName.compareTo(store.userName);
        } else if (another instanceof User) {
            User user = (User) another;
            return this.userName.compareTo(user.getUserName());
        }
        return -1;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public User getUser() {
        return user;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * A null date prints as an empty string, so with both dates null the result is "lastLoginTime
     * =  createTime = ".
     */
    @Override
    public String toString() {
        return new StringBuilder().append("lastLoginTime = ").append((lastLoginTime != null) ? lastLoginTime.toString() : "")
                .append(" createTime = ").append((createTime != null) ? createTime.toString() : "").toString();
    }
}
