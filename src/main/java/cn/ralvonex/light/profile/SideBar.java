/*
 * Custom view that draws 27 index labels, A to Z then #, in equal slots from top to bottom, and
 * maps the touch y back to a slot. choose holds the highlighted slot, or -1 for none, and changes
 * only on touch. Each change redraws the view, notifies the listener and updates the optional
 * dialog TextView; lifting or cancelling clears it and hides the dialog.
 */
package cn.ralvonex.light.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index of the letters A to Z and #. Touching or sliding over it reports the letter under
 * the finger and shows it in the dialog text view.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index into LETTERS of the highlighted label; -1 means none is highlighted.
     */
    private int choose = -1;
    private final Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: at height 540 each slot is 20 px; at 550 it is still 20, and the last
        // 10 px stay blank.
        int singleHeight = height / LETTERS.length;
        // The text fills 80% of a slot but never exceeds 14sp: a 20 px slot at scaledDensity 2
        // gives min(16, 28) = 16 px.
        float textSize = Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(0x66, 0x66, 0x66));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits on the bottom of slot i, so label 0 ends at y = singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // reset clears colour, typeface, antialiasing and size, which is why each pass sets
            // them all again.
            paint.reset();
        }
    }

    /**
     * Overriding dispatch without calling super handles touches here alone, so an OnTouchListener
     * or onTouchEvent on this view is never reached.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Slot from y over the full height: at height 540, y = 250 gives 250 / 540 * 27 = 12.5,
        // truncated to 12, label M. The cast truncates toward zero, so y = -10 gives -0.5 and
        // becomes slot 0.
        final int c = (int) (y / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Reports only on a slot change, so moving within one label calls the listener
                // once; a y past the bottom gives 27 or more and is ignored.
                if (oldChoose != c && c >= 0 && c < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Always true, so the view consumes ACTION_DOWN and keeps receiving the move and up events
        // of that gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
