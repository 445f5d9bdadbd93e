package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Invisible helper view laid out at the bottom of a screen: when the soft keyboard opens or closes,
 * its bottom moves, and the listener is told the new bottom.
 */
public class ImageViewCareIME extends ImageView {

    public interface ImeUiChangeListener {
        void onImeUiChange(int bottom);
    }

    private ImeUiChangeListener mListener;

    public ImageViewCareIME(Context context) {
        super(context);
    }

    public ImageViewCareIME(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImeUiChangeListener(ImeUiChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mListener != null) {
            mListener.onImeUiChange(bottom);
        }
    }
}
