/*
 * Builds one AnimationUtils from the context and forwards each gift to it. The view given to
 * setFrameAnimation is passed to AnimationUtils through intFrameAnimation and is also kept here,
 * so it can later be hidden or released.
 */
package cn.ralvonex.light.animation;

import android.content.Context;
import android.view.View;

import cn.ralvonex.light.bo.LiveMessageGift;

/**
 * Plays the gifts a live room receives, one after another, as frame animations on the room's
 * FrameAnimation view.
 */
public class GiftAnimator {

    private final AnimationUtils mAnimationUtils;
    /**
     * Null until setFrameAnimation runs, so onRedpacketRemoved and release do nothing before then.
     */
    private FrameAnimation mFrameAnimation;

    public GiftAnimator(Context context) {
        mAnimationUtils = new AnimationUtils(context);
    }

    public void setFrameAnimation(FrameAnimation frameAnimation) {
        mFrameAnimation = frameAnimation;
        mAnimationUtils.intFrameAnimation(frameAnimation);
    }

    /** Queues a gift; it plays after those before it. */
    public void addGift(LiveMessageGift gift) {
        mAnimationUtils.fireFrameAnimation(gift);
    }

    /** The red packet was taken away: its animation is no longer shown. */
    public void onRedpacketRemoved() {
        if (mFrameAnimation != null) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            mFrameAnimation.setVisibility(View.INVISIBLE);
        }
    }

    public void release() {
        if (mFrameAnimation != null) {
            mFrameAnimation.release();
        }
    }
}
