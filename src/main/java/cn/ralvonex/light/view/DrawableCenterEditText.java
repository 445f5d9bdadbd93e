package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        if (drawableLeft != null) {
            CharSequence shown = getText().length() > 0 ? getText() : getHint();
            float textWidth = shown == null ? 0 : getPaint().measureText(shown.toString());
            int drawablePadding = getCompoundDrawablePadding();
            float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth() + drawablePadding;
            canvas.save();
            canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
