/*
 * A URLSpan whose text is drawn in a fixed color with no underline and whose click does nothing,
 * for link text that should look plain and stay inert.
 */
package cn.ralvonex.url;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A {@link URLSpan} without underline that does nothing on click.
 */
public class NothingURLSpan extends URLSpan {

    private static final int NOTHINGURL_HREF_COLOR = Color.rgb(51, 51, 51);

    public NothingURLSpan(String url) {
        super(url);
    }

    /**
     * Left empty so a click is swallowed instead of opening the URL, as the base URLSpan would.
     */
    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(NOTHINGURL_HREF_COLOR);
        ds.setUnderlineText(false);
    }

}
