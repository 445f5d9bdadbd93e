/*
 * Translates the canvas before TextView draws, moving the left compound drawable, its padding and
 * the text together so that the block is centred horizontally. centringShift does the sum and is
 * shared with the EditText variant.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose left drawable and text are centred together, instead of the drawable sitting at the
 * left edge.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the shift from leaking into anything drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.translate(centringShift(this, getText()), 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * How far view's content moves right so that its left drawable and the shown text sit centred
     * together; 0 when it has no left drawable. DrawableCenterEditText uses it too.
     */
    static float centringShift(TextView view, CharSequence shown) {
        Drawable drawableLeft = view.getCompoundDrawables()[0];
        if (drawableLeft == null) {
            return 0;
        }
        float textWidth = shown == null ? 0 : view.getPaint().measureText(shown.toString());
        float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth() + view.getCompoundDrawablePadding();
        // Example: width 300, text 100 px, drawable 24, drawable padding 8 and left padding 10
        // give a block of 132 and a shift of (300-132)/2-10 = 74.
        return (view.getWidth() - bodyWidth) / 2 - view.getPaddingLeft();
    }
}
