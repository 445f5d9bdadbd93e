/*
 * Plain data holder for the author part of a feed: a numeric user id, a display name and the
 * posting time, each read and written only through its getters and setters.
 */
package cn.ralvonex.light.vision.adapter.bo;

import java.util.Date;

/**
 * 头部: the author and the time of a feed.
 */
public class FeedHeader extends FeedBase {
    /**
     * 0 until set.
     */
    private int userId;
    private String userName;
    private Date postTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getPostTime() {
        return postTime;
    }

    public void setPostTime(Date postTime) {
        this.postTime = postTime;
    }
}
