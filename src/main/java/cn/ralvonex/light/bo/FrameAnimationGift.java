/*
 * Wraps a single gift prop id that is fixed at construction and only readable afterwards.
 */
package cn.ralvonex.light.bo;

public class FrameAnimationGift {

    private int propId;

    /**
     * @param propId 礼物ID
     */
    public FrameAnimationGift(int propId) {
        this.propId = propId;
    }

    public int getPropId() {
        return propId;
    }

}
