/*
 * Entity wrapping a single live entry, where FeedLive holds a list.
 */
package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.Entity;

public class VisionLive extends Entity {

    private Entity live;

    public Entity getLive() {
        return live;
    }

    public void setLive(Entity live) {
        this.live = live;
    }
}
