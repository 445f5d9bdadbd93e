/*
 * The same intercept switch as CatchClickableLinearLayout, but on a RelativeLayout. While the flag
 * is set, every touch gesture is intercepted and handled by this layout rather than its children;
 * while it is clear, RelativeLayout's default interception applies.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CatchClickableRelativeLayout extends RelativeLayout {

    private boolean mIsDragable;

    public CatchClickableRelativeLayout(Context context) {
        super(context);
    }

    public CatchClickableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchClickableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDragable() {
        return mIsDragable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsDragable) {
            return true;

        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * The parameter name differs, but it sets the same flag that isDragable returns.
     */
    public void setIsDragable(boolean isIntercept) {
        this.mIsDragable = isIntercept;
    }

}
