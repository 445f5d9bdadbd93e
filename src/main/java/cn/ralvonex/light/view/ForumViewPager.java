/*
 * A ViewPager whose touch interception can be vetoed by registered PagerScrollListener objects.
 * When the listener returns true from scrollTo, the pager does not intercept the event, so the
 * gesture stays with its child views instead of turning into a page swipe.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 自定义ViewPager，截断左右滚动事件
 *
 */
public class ForumViewPager extends ViewPager {
    /**
     * 10 is only the initial capacity, so any number of listeners can be registered. Removal drops
     * one matching entry.
     */
    private final ArrayList<PagerScrollListener> mOnTouchListeners = new ArrayList<>(10);

    public ForumViewPager(Context context) {
        super(context);
    }

    public ForumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first registered listener is asked, because both branches return. With no
        // listener registered, the normal ViewPager handling runs.
        for (PagerScrollListener listener : mOnTouchListeners) {
            if (listener.scrollTo()) {
                return false;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void registerPagerScrollListener(PagerScrollListener onTouchListener) {
        mOnTouchListeners.add(onTouchListener);
    }

    public void unregisterPagerScrollListener(PagerScrollListener onTouchListener) {
        mOnTouchListeners.remove(onTouchListener);
    }

    public interface PagerScrollListener {
        boolean scrollTo();
    }
}
