/*
 * A LinearLayout with a flag, false by default, that lets it take over touch handling. While the
 * flag is set, onInterceptTouchEvent returns true, so gestures go to this layout's own touch
 * handling instead of its children; while it is clear, the layout behaves like a plain
 * LinearLayout.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 
 * 可以截取事件，在事件没有被子控件消化的情况下，交给本控件消化处理
 * 
 */
public class CatchClickableLinearLayout extends LinearLayout {

    private boolean mIsIntercept;

    public CatchClickableLinearLayout(Context context) {
        super(context);
    }

    public CatchClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchClickableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isIntercept() {
        return mIsIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking over a gesture already in progress also sends a cancel event to the child that
        // had it.
        if (mIsIntercept) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setIsIntercept(boolean isIntercept) {
        this.mIsIntercept = isIntercept;
    }

}
