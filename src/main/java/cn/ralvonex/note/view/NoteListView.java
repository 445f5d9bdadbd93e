/*
 * A ListView that passes each touch event to an optional pinch-zoom font helper and to any
 * registered touch listeners. It then lets an optional sliding gesture helper claim the event
 * ahead of normal list handling. The pinch helper exists only after initView, and the sliding
 * helper only after setLeftRightGestureHelper. It also offers smooth scrolling by one page, up or
 * down.
 */
package cn.ralvonex.note.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;

public final class NoteListView extends ListView {

    public static final int STATE_NORMAL = 1;

    public static final int STATE_CLICKSCROLLING = 2;

    private SlidingGestureHelper leftRightGestureHelper;

    private ScaleGestureHelper mScaleGestureHelper;

    private ArrayList<View.OnTouchListener> mOnTouchListenerList;

    public NoteListView(Context context) {
        super(context);
    }

    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list is created on first use; listeners run in the order they were added, and none is
     * ever removed.
     */
    public void addOnTouchListener(View.OnTouchListener onTouchListener) {
        if (mOnTouchListenerList == null) {
            mOnTouchListenerList = new ArrayList<View.OnTouchListener>();
        }
        mOnTouchListenerList.add(onTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The scale helper and the listeners see every event, and their results are ignored, so
        // they never stop it.
        if (null != mScaleGestureHelper)
            mScaleGestureHelper.onTouchEvent(ev);
        if (null != mOnTouchListenerList) {
            for (View.OnTouchListener onTouchListener : mOnTouchListenerList) {
                onTouchListener.onTouch(this, ev);
            }
        }
        // When the sliding helper returns true, the list's own scrolling and item clicks never
        // receive the event.
        return (null != leftRightGestureHelper && leftRightGestureHelper.onTouchEvent(ev)) ? true
                : super.dispatchTouchEvent(ev);
    }

    public SlidingGestureHelper getLeftRightGestureHelper() {
        return leftRightGestureHelper;
    }

    public void initView(Context context) {
        initView(context, true);
    }

    /**
     * Passing false leaves pinch zoom off; ScaleGestureDetector needs Froyo.
     */
    public void initView(Context context, final boolean newVersion) {
        if (newVersion && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mScaleGestureHelper = new ScaleGestureHelper(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    synchronized public void scrollDown() {
        // smoothScrollBy needs API 8, hence the check. The distance is the list height less its
        // paddings, minus a margin of 15 passed through ContextUtils.dip2px, over 1000 ms; height
        // 800, no padding and a margin of 30 give 770. scrollUp moves the same distance negated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            smoothScrollBy((getHeight() - this.getListPaddingTop() - this.getListPaddingBottom())
                    - ContextUtils.dip2px(getContext(), 15), 1000);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    synchronized public void scrollUp() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            smoothScrollBy(-((getHeight() - this.getListPaddingTop() - this.getListPaddingBottom()) - ContextUtils
                    .dip2px(getContext(), 15)), 1000);
        }
    }

    public void setLeftRightGestureHelper(
            SlidingGestureHelper leftRightGestureHelper) {
        this.leftRightGestureHelper = leftRightGestureHelper;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }

}
