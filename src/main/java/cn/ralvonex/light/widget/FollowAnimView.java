/*
 * A follow button that shows one image while not followed and animates to a second image when
 * followed. followState spins the first image away, fades and rotates the second one in, and later
 * hides the whole view. unFollowState inflates the layout again to restore the starting images.
 * handVisibility is the shared value: the delayed hide applies it, so calling unFollowState before
 * the delay ends keeps the view visible.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralvonex.light.R;

public class FollowAnimView extends FrameLayout {

    ImageView ivUnFollow;
    ImageView ivFollow;
    /**
     * The visibility that the delayed task in followState applies to this view. init first sets it
     * to the current visibility, followState sets it to GONE, and unFollowState sets it to
     * VISIBLE.
     */
    int    handVisibility;
    Context context;

    public FollowAnimView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FollowAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowAnimView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private AlphaAnimation getFollowAlphaAnim(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1f);
        alphaAnimation.setDuration(200);
        return alphaAnimation;
    }

    private RotateAnimation getFollowRotateAnim(){
        // Turns from -90 to 0 degrees about the image centre, so the followed icon turns into
        // place.
        RotateAnimation rotateAnimation = new RotateAnimation(-90, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        return rotateAnimation;
    }

    private void init(Context context){
        handVisibility = getVisibility();
        this.context = context;
        // Clears the old children so that calling init again from unFollowState does not stack a
        // second copy of the layout.
        removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.layout_follow_anim, this, true);
        ivUnFollow = (ImageView) findViewById(R.id.iv_un_follow);
        ivFollow = (ImageView) findViewById(R.id.iv_follow);
        ivUnFollow.setVisibility(VISIBLE);
        ivFollow.setVisibility(GONE);
    }

    public void followState(){
        handVisibility = GONE;
        // Turns the unfollowed image to 90 degrees over 500 ms while the followed image, after its
        // 350 ms start offset, animates in on top of it.
        ivUnFollow.animate().setDuration(500).rotation(90);
        ivFollow.setVisibility(VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(getFollowRotateAnim());
        set.addAnimation(getFollowAlphaAnim());
        // Keeps the end state of the set, full opacity and zero rotation, after it finishes.
        set.setFillAfter(true);
        set.setStartOffset(350);
        set.setDuration(500);
        set.setRepeatCount(0);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The whole view hides 2 s after the animation ends, about 2850 ms after
                // followState(), unless unFollowState() has made it visible again by then.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(handVisibility);
                    }
                }, 2 * 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivFollow.startAnimation(set);
    }

    public int getHandVisibility() {
        return handVisibility;
    }

    /**
     * Re-inflates the layout, which resets both images, and then shows the view. Setting
     * handVisibility to VISIBLE makes any pending delayed hide leave the view visible.
     */
    public void unFollowState(){
        init(context);
        handVisibility = VISIBLE;
        setVisibility(View.VISIBLE);
    }
}
