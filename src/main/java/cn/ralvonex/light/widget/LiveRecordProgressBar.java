/*
 * Draws a thin translucent track, a white filled part in proportion to progress, and text to the
 * right of the track. The setters only store values, and update() or update(true) triggers the
 * redraw. onDraw computes all geometry from the current size and text each time.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录播进度条：按当前进度（毫秒）占总时长的比例画出进度，并在右侧显示时间文字。
 * 设置进度和文字后调用 update() 重画。
 */
public class LiveRecordProgressBar extends View {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 means no length is known yet; onDraw then draws only the empty track.
     */
    private int mMaxProgress;
    private int mCurProgress;
    private String mText = "";

    public LiveRecordProgressBar(Context context) {
        super(context);
        init();
    }

    public LiveRecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBarPaint.setColor(0x66FFFFFF);
        mProgressPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        // 12 sp, because scaledDensity follows the user's font size setting.
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public void setCurProgress(int curProgress) {
        mCurProgress = curProgress;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public void update() {
        update(false);
    }

    /**
     * @param fromWorkerThread 为 true 时用 postInvalidate，可在非界面线程调用
     */
    public void update(boolean fromWorkerThread) {
        if (fromWorkerThread) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = mTextPaint.measureText(mText);
        // The 8 dp gap exists only when there is text, so empty text lets the track reach the
        // right padding.
        float gap = textWidth > 0 ? 8 * getResources().getDisplayMetrics().density : 0;
        // The text is measured first and the track takes the rest. Example: width 300, no padding,
        // text 60 px wide and density 2 give a gap of 16 and a track from 0 to 224.
        float barRight = getWidth() - getPaddingRight() - textWidth - gap;
        float left = getPaddingLeft();
        float centerY = getHeight() / 2f;
        // Track 3 dp thick, centred vertically.
        float barHalf = 1.5f * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, centerY - barHalf, barRight, centerY + barHalf, mBarPaint);
        if (mMaxProgress > 0 && barRight > left) {
            // Progress outside 0..max is clamped for drawing; 30000 of 120000 ms gives 0.25 and
            // fills the example track to 56 px.
            float ratio = Math.max(0f, Math.min(1f, (float) mCurProgress / mMaxProgress));
            canvas.drawRect(left, centerY - barHalf, left + (barRight - left) * ratio, centerY + barHalf, mProgressPaint);
        }
        if (textWidth > 0) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Baseline chosen so the text's vertical centre sits on the track's centre line.
            canvas.drawText(mText, barRight + gap, centerY - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
