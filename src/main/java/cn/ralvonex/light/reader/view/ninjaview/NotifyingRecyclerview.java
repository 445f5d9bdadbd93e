/*
 * Forwards RecyclerView's onScrolled callback to a single listener, which NinjaViewHelper sets in
 * order to toggle its overlay.
 */
package cn.ralvonex.light.reader.view.ninjaview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that tells a listener whenever its content scrolls, so a view laid over it (the
 * ninja view of NinjaViewHelper) can follow the list.
 */
public class NotifyingRecyclerview extends RecyclerView {

    public interface OnScrollChangedListener {
        void onScrollChanged(NotifyingRecyclerview recyclerView, int dx, int dy);
    }

    /**
     * Only one listener is held. Setting another replaces it, and setting null stops the
     * callbacks.
     */
    private OnScrollChangedListener mOnScrollChangedListener;

    public NotifyingRecyclerview(Context context) {
        super(context);
    }

    public NotifyingRecyclerview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingRecyclerview(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mOnScrollChangedListener != null) {
            // dx and dy are the scroll deltas in pixels, passed through unchanged together with
            // this view.
            mOnScrollChangedListener.onScrollChanged(this, dx, dy);
        }
    }
}
