/*
 * Adds no behaviour of its own: every constructor passes straight to TextViewFixTouchConsume,
 * which decides whether a touch hit a link or goes to the row that holds the text.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text of a twitter (micro-post): links (@names, topics, urls) are clickable, other touches go to the
 * row that holds it.
 */
public class TwitterTextView extends TextViewFixTouchConsume {

    public TwitterTextView(Context context) {
        super(context);
    }

    public TwitterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
