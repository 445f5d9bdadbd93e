/*
 * A shared link movement method that also makes ClickableImageSpan tappable and reports taps on
 * plain text. On touch down it selects the span under the finger, and on touch up it fires the
 * first ClickableSpan there, otherwise the first ClickableImageSpan. A touch on no span clears the
 * selection and, on touch up, calls the optional click listener.
 */
package cn.ralvonex.light.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {

    /**
     * Created lazily, without synchronization, on the first getInstance call.
     */
    private static ClickableMovementMethod sInstance;
    private View.OnClickListener clickListener;

    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point to layout coordinates by removing the total padding and
            // adding the scroll offset, so that the line and character lookups match the text
            // under the finger.
            int tagX = x - widget.getTotalPaddingLeft();
            int tagY = y - widget.getTotalPaddingTop();
            tagX += widget.getScrollX();
            tagY += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(tagY);
            int off = layout.getOffsetForHorizontal(line, tagX);
            ClickableSpan[] cSpans = buffer.getSpans(off, off, ClickableSpan.class);
            ClickableImageSpan[] imgSpans = buffer.getSpans(off, off, ClickableImageSpan.class);
            // Ordinary clickable spans take priority over image spans at the same offset.
            if (cSpans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    cSpans[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(cSpans[0]), buffer.getSpanEnd(cSpans[0]));
                }
                return true;
            } else if (imgSpans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    imgSpans[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(imgSpans[0]), buffer.getSpanEnd(imgSpans[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
                if (clickListener != null && action == MotionEvent.ACTION_UP) {
                    clickListener.onClick(widget);
                }
            }
        }
        // Other actions, such as move or cancel, and touches on plain text are reported as not
        // handled.
        return false;
    }


    /**
     * Stores the listener on this instance and returns the shared instance for chaining; only taps
     * outside any span reach it.
     */
    public ClickableMovementMethod setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return getInstance();
    }
}
