/*
 * A clickable span that keeps ClickableSpan's default drawing and forwards each click, with the
 * URL given at construction, to an optional OnUrlClickListener.
 */
package cn.ralvonex.url;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 链接URL显示类
 */
public class RalvonexClickableSpan extends ClickableSpan {

    private final OnUrlClickListener onClickListener;

    private final String mUrl;

    private static final String TAG = "TwitterClickableSpan";

    /**
     * 链接URL显示类
     *
     * @param url             url
     * @param onClickListener 点击事件监听器
     */
    public RalvonexClickableSpan(String url, OnUrlClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.mUrl = url;
    }

    /**
     * With no listener a click does nothing; passing the span itself lets one listener serve
     * several spans.
     */
    @Override
    public void onClick(View widget) {
        if (onClickListener != null) {
            onClickListener.onUrlClick(this, widget, mUrl);
        }
    }
}
