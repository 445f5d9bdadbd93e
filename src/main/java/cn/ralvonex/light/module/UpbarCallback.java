/*
 * Adapts the upbar button listener to a callback with its own method name.
 */
package cn.ralvonex.light.module;

import android.view.View;

/**
 * 标题栏按钮的点击回调。UpbarView 回调 onUpbarButtonClick，这里转给 onUpbarClick。
 */
public interface UpbarCallback extends UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * @param position 按钮位置：0 左侧，1 右侧，2 右侧第二个
     */
    void onUpbarClick(View view, int position, String tag);

    /**
     * Default bridge: implementers write only onUpbarClick, and the index and title pass through
     * unchanged as position and tag.
     */
    @Override
    default void onUpbarButtonClick(View button, int index, String title) {
        onUpbarClick(button, index, title);
    }
}
