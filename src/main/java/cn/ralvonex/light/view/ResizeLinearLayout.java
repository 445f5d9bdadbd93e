/*
 * Forwards each onSizeChanged to the single listener set last, after LinearLayout has handled it
 * itself. With no listener, the change is only handled by the base class.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes (the soft keyboard opening or closing resizes it).
 */
public class ResizeLinearLayout extends LinearLayout {

    public interface IResizeLinearLayoutListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private IResizeLinearLayoutListener mListener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setIResizeLinearLayoutListener(IResizeLinearLayoutListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
