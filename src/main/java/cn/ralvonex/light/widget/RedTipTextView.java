/*
 * Text view that draws a red dot over its top right corner, on top of the normal text, while the
 * tip is visible.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can show a small red dot at its top right corner (an unread mark).
 */
public class RedTipTextView extends TextView {

    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRedTipVisible;

    public RedTipTextView(Context context) {
        super(context);
        init();
    }

    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTipPaint.setColor(Color.RED);
        mTipPaint.setStyle(Paint.Style.FILL);
    }

    public void setRedTipVisible(boolean visible) {
        // Redraws only when visibility actually changes.
        if (mRedTipVisible != visible) {
            mRedTipVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRedTipVisible) {
            float radius = 3 * getResources().getDisplayMetrics().density;
            // Radius 3 dp; the dot sits half the padding in from the right and top edges. Example:
            // density 2, width 100 and padding 10 give radius 6 and centre (89, 11).
            canvas.drawCircle(getWidth() - getPaddingRight() / 2f - radius, getPaddingTop() / 2f + radius, radius, mTipPaint);
        }
    }
}
