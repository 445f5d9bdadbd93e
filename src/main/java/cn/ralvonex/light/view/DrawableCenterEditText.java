/*
 * Shifts the whole drawing of an EditText sideways by the amount
 * DrawableCenterTextView.centringShift computes, so a left drawable and its text sit centred as
 * one block.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose left drawable (a search icon) and hint or text are centred together, instead of the
 * drawable sitting at the left edge.
 */
public class DrawableCenterEditText extends EditText {

    public DrawableCenterEditText(Context context) {
        super(context);
    }

    public DrawableCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Measures the hint while the field is empty, since that is what is shown then.
        canvas.translate(DrawableCenterTextView.centringShift(this, getText().length() > 0 ? getText() : getHint()), 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
