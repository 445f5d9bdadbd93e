/*
 * Lets link text take taps while other taps fall through to the parent. onTouchEvent clears
 * linkHit, runs the normal TextView handling, which passes the event to the movement method, and
 * returns only what that method recorded. LocalLinkMovementMethod is what sets linkHit, so the
 * view must use it as its movement method for links to count as hits.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable spans that passes touches outside the links on to its parent (a list row
 * stays clickable), unlike a TextView with LinkMovementMethod.
 */
public class TextViewFixTouchConsume extends TextView {

    /**
     * Set by LocalLinkMovementMethod during the super call in onTouchEvent, and read right after
     * it.
     */
    boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        super.onTouchEvent(event);
        // Returning false on the down event tells the parent that this view did not take the
        // gesture, so the parent gets the click.
        return linkHit;
    }

    /** Movement method that handles taps on links only and tells the text view whether one was hit. */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        static LocalLinkMovementMethod sInstance;

        /**
         * One instance, built on the first call and shared by every text view that uses it.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Turns the touch point into layout coordinates by removing the padding around the
                // text and adding how far the text has scrolled.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // These are the spans whose range covers the touched character offset; when
                // several overlap, only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        // On the down event the link's text is selected, which highlights it while
                        // the finger is down; the click itself waits for the up event.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                } else {
                    // A touch that is not on any link drops the highlight and reports no hit.
                    Selection.removeSelection(buffer);
                    return false;
                }
            }
            // Move, cancel and other actions are never taken, so they also go on to the parent.
            return false;
        }
    }
}
