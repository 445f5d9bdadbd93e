/*
 * Uses two adapter-created item views that take turns: the front one sits at translation 0 and the
 * back one waits one view height below. Every GAP_MILLIS the back view gets the next item and both
 * slide up together over ANIM_DURATION_MILLIS. When the animation ends the two references swap, so
 * the pair is reused forever. start() and stop() control the repeating task, and detaching from
 * the window stops it.
 */
package cn.ralvonex.light.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvonex.light.adapter.AutoScrollVerticalBannerAdapter;

/**
 * 竖直方向自动滚动的横幅：由适配器给出条目视图，每隔一段时间把下一条从下方滚入。
 */
public class AutoScrollVerticalBannerView extends FrameLayout implements AutoScrollVerticalBannerAdapter.OnDataChangedListener {

    private static final long GAP_MILLIS = 4000;
    private static final long ANIM_DURATION_MILLIS = 500;

    private AutoScrollVerticalBannerAdapter mAdapter;
    /**
     * mFirstView is the visible view and mSecondView the one parked below; scrollToNext swaps them
     * after each animation.
     */
    private View mFirstView;
    private View mSecondView;
    private int mPosition;
    private boolean mRunning;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            // The task reposts itself, so each scroll follows the previous one by GAP_MILLIS until
            // stop() removes it.
            postDelayed(this, GAP_MILLIS);
        }
    };

    public AutoScrollVerticalBannerView(Context context) {
        super(context);
    }

    public AutoScrollVerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(AutoScrollVerticalBannerAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setOnDataChangedListener(this);
        removeAllViews();
        mFirstView = mAdapter.getView(this);
        mSecondView = mAdapter.getView(this);
        // The second view is added first so the first view is drawn on top of it.
        addView(mSecondView);
        addView(mFirstView);
        onChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged() {
        // Any data change restarts the cycle from item 0 on the visible view. With no items the
        // views keep their old content.
        mPosition = 0;
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mAdapter.setItem(mFirstView, mAdapter.getItem(0));
        mFirstView.setTranslationY(0);
        // Parks the back view one view height below, ready to slide in.
        mSecondView.setTranslationY(getHeight());
    }

    public void start() {
        // mRunning prevents posting the task twice; a single item never scrolls.
        if (!mRunning && mAdapter != null && mAdapter.getCount() > 1) {
            mRunning = true;
            postDelayed(mScrollTask, GAP_MILLIS);
        }
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mScrollTask);
    }

    @SuppressWarnings("unchecked")
    private void scrollToNext() {
        if (mAdapter == null || mAdapter.getCount() < 2) {
            return;
        }
        // Advances and wraps, e.g. with 3 items position 2 becomes 0.
        mPosition = (mPosition + 1) % mAdapter.getCount();
        mAdapter.setItem(mSecondView, mAdapter.getItem(mPosition));
        int height = getHeight();
        AnimatorSet set = new AnimatorSet();
        // Both views move by one height together: the front one slides out at the top while the
        // back one slides in from below.
        set.playTogether(ObjectAnimator.ofFloat(mFirstView, "translationY", 0, -height),
                ObjectAnimator.ofFloat(mSecondView, "translationY", height, 0));
        set.setDuration(ANIM_DURATION_MILLIS);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the swap the old front view is moved back below the frame, becoming the
                // next view to fill.
                View shown = mSecondView;
                mSecondView = mFirstView;
                mFirstView = shown;
                mSecondView.setTranslationY(getHeight());
            }
        });
        set.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
