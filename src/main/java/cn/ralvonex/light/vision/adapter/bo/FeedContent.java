/*
 * Plain data holder for the title and time of one feed entry, with no logic beyond its getters and
 * setters.
 */
package cn.ralvonex.light.vision.adapter.bo;

import java.util.Date;

/**
 * 内容: the title and the time of a feed.
 */
public class FeedContent extends FeedBase {
    private String title;
    private Date time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
