/*
 * Image view that keeps a checked state and, while checked, draws a mark over the top right corner
 * of the picture. setChecked redraws and tells the listener only when the state really changes,
 * and toggle goes through it.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Picture that can be checked (a selected thumbnail); a checked one shows its check mark in the top
 * right corner.
 */
public class CheckedImageView extends ImageView implements Checkable {

    public interface OnCheckedChangeListener {
        void onChecked(CheckedImageView view, boolean checked);
    }

    private boolean mChecked;
    private Drawable mCheckedMark;
    private OnCheckedChangeListener mListener;

    public CheckedImageView(Context context) {
        super(context);
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the mark and redraws at once; a mark set while unchecked stays hidden until the view
     * is checked.
     */
    public void setCheckedMark(int resId) {
        mCheckedMark = getResources().getDrawable(resId);
        invalidate();
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again neither redraws nor calls the listener.
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
            if (mListener != null) {
                mListener.onChecked(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChecked && mCheckedMark != null) {
            // Uses the mark's own size, or a quarter of the view when the drawable has none. A 200
            // by 200 view then gets a 50 by 50 mark at (150, 0)-(200, 50).
            int w = mCheckedMark.getIntrinsicWidth() > 0 ? mCheckedMark.getIntrinsicWidth() : getWidth() / 4;
            int h = mCheckedMark.getIntrinsicHeight() > 0 ? mCheckedMark.getIntrinsicHeight() : getHeight() / 4;
            mCheckedMark.setBounds(getWidth() - w, 0, getWidth(), h);
            mCheckedMark.draw(canvas);
        }
    }
}
