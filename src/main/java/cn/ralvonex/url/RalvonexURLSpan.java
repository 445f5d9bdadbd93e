/*
 * A URLSpan that draws its text in a set color with optional underline and hands clicks to an
 * OnUrlClickListener instead of opening the URL; the three-argument constructor uses
 * URL_HREF_COLOR, the four-argument one takes the color.
 */
package cn.ralvonex.url;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 链接URL显示类
 */
public class RalvonexURLSpan extends URLSpan {

    private final OnUrlClickListener onClickListener;

    private final boolean underLine;

    public final static int URL_HREF_COLOR = Color.rgb(106, 131, 168);

    /**
     * Protected, so subclasses may change it; updateDrawState reads it on every draw.
     */
    protected int mUrkHrefColor = URL_HREF_COLOR;

    public int getUrkHrefColor() {
        return mUrkHrefColor;
    }

    /**
     * 链接URL显示类
     *
     * @param url           url
     * @param onClickListener 点击事件监听器
     * @param underLine       bool值，是否有下划线.
     */
    public RalvonexURLSpan(String url, OnUrlClickListener onClickListener, boolean underLine) {
        super(url);
        this.onClickListener = onClickListener;
        this.underLine = underLine;
    }

    public RalvonexURLSpan(String url, OnUrlClickListener onClickListener, boolean underLine, int urlHrefColor) {
        super(url);
        this.onClickListener = onClickListener;
        this.underLine = underLine;
        mUrkHrefColor = urlHrefColor;
    }

    /**
     * The URL comes from the value stored by URLSpan; without a listener the click is ignored.
     */
    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (onClickListener != null) {
            onClickListener.onUrlClick(this, widget, url);
        }
    }

    /**
     * The base call applies the paint's link color and underline first; both are then overwritten,
     * so this span's settings win.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mUrkHrefColor);
        ds.setUnderlineText(underLine);
    }
}
