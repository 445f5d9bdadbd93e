/*
 * Callback the span classes call on a click, passing the span itself, the view and the span's URL.
 */
package cn.ralvonex.url;

import android.text.style.ClickableSpan;
import android.view.View;

public interface OnUrlClickListener {
    void onUrlClick(ClickableSpan clickableSpan, View widget, String url);
}
