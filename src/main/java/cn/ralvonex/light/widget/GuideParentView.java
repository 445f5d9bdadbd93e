/*
 * A RelativeLayout that sends the back key to the OnKeyListener set on it and stops the key from
 * going further. Other keys, and the back key with no listener, go through normal dispatch.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class GuideParentView extends RelativeLayout {

    private View.OnKeyListener mOnKeyListener;

    public GuideParentView(Context context) {
        super(context);
    }

    public GuideParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GuideParentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both the press and release of back reach the listener, and both are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mOnKeyListener != null) {
            mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event); // 将返回键重定向到这里
            return true; // 返回true表示上面的 onKey 已经处理这个事件了，就不要再给别人处理了
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        super.setOnKeyListener(listener);
        // A copy is kept so that dispatchKeyEvent can call the listener directly, before any child
        // sees the key.
        mOnKeyListener = listener;
    }

}
