/*
 * Adds to TabChannelIndicator public setters for the two text colours, which pass both to the
 * parent so it repaints at once. It also draws a line under the selected tab after the children
 * are drawn. The line takes the parent's selected colour and finds the tab through the isSelected
 * flag that updateSelection sets.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tabs for the pages of a ViewPager, with configurable colours of the normal and the selected tab.
 */
public class TabPageIndicator extends TabChannelIndicator {

    /** How the tabs share the width: MODE_NOWEIGHT_EXPAND_NOSAME = each as wide as its title. */
    public enum IndicatorMode {
        MODE_NOWEIGHT_EXPAND_NOSAME
    }

    private IndicatorMode mIndicatorMode = IndicatorMode.MODE_NOWEIGHT_EXPAND_NOSAME;
    private int mTextColor = 0xFF666666;
    private int mTextColorSelected = 0xFF308EE3;
    private boolean mLine = true;
    private final Paint mLinePaint = new Paint();

    public TabPageIndicator(Context context) {
        super(context);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorMode(IndicatorMode indicatorMode) {
        mIndicatorMode = indicatorMode;
        notifyDataSetChanged();
    }

    /**
     * Both colours go to the parent together because it takes them as a pair; the other one keeps
     * its last value from here.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        setTextColors(mTextColor, mTextColorSelected);
    }

    public void setTextColorSelected(int color) {
        mTextColorSelected = color;
        setTextColors(mTextColor, mTextColorSelected);
    }

    /** Whether a line is drawn under the selected tab. */
    public void setLine(boolean line) {
        mLine = line;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line lies on top of the tab views.
        super.dispatchDraw(canvas);
        if (!mLine) {
            return;
        }
        for (int i = 0; i < getTabLayout().getChildCount(); i++) {
            View tab = getTabLayout().getChildAt(i);
            if (tab.isSelected()) {
                mLinePaint.setColor(getSelectedColor());
                // The line is 2 dp high, for example 3 px at density 1.5, and spans the tab from
                // its left to its right edge along the bottom of the view.
                float height = 2 * getResources().getDisplayMetrics().density;
                canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mLinePaint);
            }
        }
    }

    /** Redraws the tabs (titles and colours) when the screen comes back. */
    public void onResumeUpdate() {
        notifyDataSetChanged();
    }
}
