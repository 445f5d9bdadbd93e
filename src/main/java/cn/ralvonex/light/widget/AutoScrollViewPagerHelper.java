/*
 * Pages a ViewPager forward on a timer and keeps it looping without an end. An init method wraps
 * the list in one of the loop-scroll adapters, and setAdapter starts the pager on item 0's copy in
 * the middle. startAutoSwitch then posts mSwitchRunnable on the main thread every four seconds
 * until stopAutoSwitch is called. middlePosition maps any page index onto that middle copy, so the
 * first display and every wrap-around land on the same page with room to move either way.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.adapter.LiveAnchorLoopScrollAdapter;
import cn.ralvonex.light.adapter.LiveLoopScrollAdapter;
import cn.ralvonex.light.adapter.QALoopScrollAdapter;
import cn.ralvonex.light.adapter.RankAutoScrollAdapter;

/**
 * Builds a looping pager (live previews, live rankings, Q&A previews) that moves on to the next page by
 * itself every few seconds while started. The caller adds getLayout() to its header.
 */
public class AutoScrollViewPagerHelper {

    private static final long SWITCH_INTERVAL_MS = 4000;

    private final Context mContext;
    private final RelativeLayout mLayout;
    private final ViewPager mViewPager;
    /**
     * Bound to the main looper, so the runnable that moves the pager always runs on the UI thread,
     * whichever thread starts switching.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InfinitePagerAdapter mAdapter;
    private boolean mIsFromWenda;
    /**
     * Checked at the start of each run; a run with the flag cleared ends without posting itself
     * again.
     */
    private boolean mAutoSwitching;

    private final Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAutoSwitching) {
                return;
            }
            // With zero or one item there is nothing to page to, but the run still reposts below,
            // so the timer keeps ticking until stopAutoSwitch.
            if (mAdapter != null && mAdapter.getItemCount() > 1) {
                // The last adapter position is never scrolled onto: when the next position would
                // reach it, the pager jumps without animation instead.
                int next = mViewPager.getCurrentItem() + 1;
                if (next >= mAdapter.getCount() - 1) {
                    // Back to the same item in the middle copy, so the loop never reaches an end.
                    mViewPager.setCurrentItem(middlePosition(next), false);
                } else {
                    mViewPager.setCurrentItem(next, true);
                }
            }
            mHandler.postDelayed(this, SWITCH_INTERVAL_MS);
        }
    };

    public AutoScrollViewPagerHelper(Context context) {
        mContext = context;
        mLayout = new RelativeLayout(context);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        mLayout.addView(mViewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Marks the pager as the Q&A (wenda) one. */
    public void setIsFromWenda(boolean isFromWenda) {
        mIsFromWenda = isFromWenda;
    }

    public void initQaPrevViewPager(List<Entity> list, QALoopScrollAdapter.OnViewClickListener listener) {
        setAdapter(new QALoopScrollAdapter(mContext, list, listener));
    }

    public void initLivePrevViewPager(List<Entity> list, LiveLoopScrollAdapter.OnViewClickListener listener) {
        setAdapter(new LiveLoopScrollAdapter(mContext, list, listener));
    }

    public void initLiveRankViewPager(List<Entity> list, RankAutoScrollAdapter.OnViewClickListener listener) {
        setAdapter(new RankAutoScrollAdapter(mContext, list, listener));
    }

    public void initLiveAnchorRankViewPager(List<Entity> list, LiveAnchorLoopScrollAdapter.OnViewClickListener listener) {
        setAdapter(new LiveAnchorLoopScrollAdapter(mContext, list, listener));
    }

    private void setAdapter(InfinitePagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        // Starts on item 0's middle copy rather than position 0, so the user can swipe backwards
        // at once; done without animation.
        mViewPager.setCurrentItem(middlePosition(0), false);
    }

    /**
     * Maps a position to the same item in the block of pages that begins at 2 * count. With 3
     * items, position 0 gives 2*3 + 0 = 6, and position 14 gives 6 + 14 % 3 = 8. No adapter, or an
     * empty one, gives 0.
     */
    private int middlePosition(int position) {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        if (count == 0) {
            return 0;
        }
        return 2 * count + (position % count);
    }

    public View getLayout() {
        return mLayout;
    }

    public void startAutoSwitch() {
        // Removing the runnable first keeps repeated calls from queuing two copies, which would
        // switch pages twice per interval.
        mHandler.removeCallbacks(mSwitchRunnable);
        mAutoSwitching = true;
        mHandler.postDelayed(mSwitchRunnable, SWITCH_INTERVAL_MS);
    }

    public void stopAutoSwitch() {
        mAutoSwitching = false;
        mHandler.removeCallbacks(mSwitchRunnable);
    }

    /** The list behind the pager changed. */
    public void refreshView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** The list behind the pager now holds count items: show the first of them again. */
    public void refreshView(int count) {
        refreshView();
        // count only decides whether to jump back; the target comes from the adapter's own item
        // count, not from count.
        if (mAdapter != null && count > 0) {
            mViewPager.setCurrentItem(middlePosition(0), false);
        }
    }
}
