/* Stand-in for ViewFlow (org.taptwo.android.widget), a library project never published to a registry: a pager that shows one adapter view at a time, moved by a horizontal swipe or setSelection, with its dot indicator. */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, the current page's one filled. */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewFlow viewFlow;
    private int dotCount = -1;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and colours are fixed here, and attrs only reach the View superclass; the
        // library's CircleFlowIndicator reads them from its XML attributes.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(0x44FFFFFF);
    }

    /** Fixes the number of dots (otherwise the flow's view count). */
    public void setDotCount(int count) {
        dotCount = count;
        requestLayout();
        invalidate();
    }

    private int count() {
        if (dotCount >= 0) {
            return dotCount;
        }
        return viewFlow == null ? 0 : viewFlow.getViewsCount();
    }

    @Override
    public void onSwitched(View view, int position) {
        current = position;
        invalidate();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        current = view.getSelectedItemPosition();
        invalidate();
    }

    /**
     * Empty here, so the filled dot jumps on onSwitched; the library moves it along with the
     * scroll.
     */
    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count() * radius * 4 + getPaddingLeft() + getPaddingRight());
        int h = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float width = n * radius * 4;
        float left = (getWidth() - width) / 2 + radius * 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(left + i * radius * 4, cy, radius, i == current ? activePaint : inactivePaint);
        }
    }
}
