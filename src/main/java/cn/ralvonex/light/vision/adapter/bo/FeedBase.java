/*
 * Entity base holding the source feed record, so derived list items can reach the post they came
 * from.
 */
package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.VisionFollowVideoBo;

public class FeedBase extends Entity {

    private VisionFollowVideoBo mFeed;

    public VisionFollowVideoBo getFeed() {
        return mFeed;
    }

    public void setFeed(VisionFollowVideoBo feed) {
        this.mFeed = feed;
    }
}
