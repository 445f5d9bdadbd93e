/*
 * Horizontal bar showing how much of a recording's maximum length is used. Lengths are in the
 * caller's units and map to x positions as the fraction of maxLength times the view width. The bar
 * fills from zero to the current length, pause marks draw segment boundaries as thin black strips,
 * and a white strip marks the minimum length. While inProgress is set by startRecording, the
 * latest segment between the last two pause marks is drawn red on top. setCurrentLength and
 * removeLastPause clear that flag.
 */
package ralvonex.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ralvonex.shortvideo.R;

public class TimeProgress extends View {

    Paint primaryPaint;
    Paint backgroundPaint;
    Paint pausePaint;
    Paint highlightPaint;

    /**
     * Width in pixels of each mark strip, extending right from its position.
     */
    int pauseMarkWidth = 3;

    long minLength = 0;
    /**
     * The length that fills the whole width; setRange must supply it before drawing.
     */
    long maxLength = 0;
    long currentLength;
    ArrayList<Long> pauseMarks;
    boolean inProgress = false;// !从停止继续录制的最后一段显示为不同的颜色

    public TimeProgress(Context context) {
        super(context);
        pauseMarks = new ArrayList<Long>();
        initPaints();
    }

    public TimeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        pauseMarks = new ArrayList<Long>();
        initPaints();
    }

    public TimeProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pauseMarks = new ArrayList<Long>();
        initPaints();
    }

    private void initPaints() {
        primaryPaint = new Paint();
        primaryPaint.setColor(getContext().getResources().getColor(R.color.defalut_primary_color));

        pausePaint = new Paint();
        pausePaint.setColor(Color.BLACK);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.RED);
    }

    public void setRange(long min, long max) {
        minLength = min;
        maxLength = max;
    }

    public void startRecording() {
        inProgress = true;
        invalidate();
    }

    /**
     * Drops the newest mark and rewinds to the previous one: marks [3000, 7000] become [3000] with
     * the current length 3000, and a single mark rewinds to 0.
     */
    public void removeLastPause() {
        if(pauseMarks.size()>=1) {
            pauseMarks.remove(pauseMarks.size()-1);
        }
        if(pauseMarks.size()>0) {
            currentLength = pauseMarks.get(pauseMarks.size() - 1);
        } else {
            currentLength = 0;
        }
        invalidate();
        inProgress = false;
    }

    public void setCurrentLength(long length) {
        inProgress = false;
        currentLength = length;
        invalidate();
    }

    /**
     * Does not invalidate, so the mark appears on the next redraw.
     */
    public void setPause(long length) {
        pauseMarks.add(length);
    }

    public void reset() {
        pauseMarks.clear();
        currentLength = 0;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing order matters: the minimum mark goes first, so the fill covers it once reached.
        // Pause marks and the highlight are drawn over the fill.
        drawPauseMark(canvas, minLength, backgroundPaint);
        drawRange(canvas, 0, currentLength, primaryPaint);

        for (int i = 0; i < pauseMarks.size(); i++) {
            drawPauseMark(canvas, pauseMarks.get(i), pausePaint);
        }

        int size = pauseMarks.size();
        if (inProgress) {
            // With one mark at 4000 the highlight spans 0 to 4000; with marks [4000, 9000] it
            // spans 4000 to 9000.
            if (pauseMarks.size() == 1) {
                drawRange(canvas, 0, pauseMarks.get(size - 1), highlightPaint);
            } else if (pauseMarks.size() > 1) {
                drawRange(canvas, pauseMarks.get(size - 2), pauseMarks.get(size - 1), highlightPaint);
            }
        }
    }

    private void drawRange(Canvas canvas, long left, long right, Paint paint) {
        int width = getWidth();
        int height = getHeight();
        // Example: width 600, maxLength 15000 and right 5000 give r = 200 px; positions are
        // truncated to whole pixels.
        float leftLen = (float)left / maxLength;
        float rightLen = (float)right / maxLength;
        int l = (int) (width * leftLen);
        int r = (int) (width * rightLen);
        int t = 0;
        int b = height;
        canvas.drawRect(l, t, r, b, paint);
    }

    private void drawPauseMark(Canvas canvas, long left, Paint paint) {
        int width = getWidth();
        int height = getHeight();
        float leftLen = (float)left / maxLength;
        int l = (int) (width * leftLen);
        int r = l + pauseMarkWidth;
        int t = 0;
        int b = height;
        canvas.drawRect(l, t, r, b, paint);
    }
}
