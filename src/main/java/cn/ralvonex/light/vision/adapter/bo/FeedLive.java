/*
 * Entity wrapping a list of live entries; unlike the feed row items it keeps no source feed
 * record.
 */
package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.Entity;

import java.util.List;

/**
 * 直播
 */
public class FeedLive extends Entity {
    private List<Entity> mLiveList;

    public List<Entity> getLiveList() {
        return mLiveList;
    }

    public void setLiveList(List<Entity> liveList) {
        this.mLiveList = liveList;
    }
}
