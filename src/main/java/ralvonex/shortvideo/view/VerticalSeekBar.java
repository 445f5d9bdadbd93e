/*
 * Vertical seek bar made of an inflated layout with an upper track, a thumb and a lower track.
 * Progress is shown by resizing the two track views around the thumb. Touches map the y position
 * to progress, with the top as max and the bottom as 0, and go through updateProgress. That method
 * clamps the value to 0..max, stores it, resizes the tracks and notifies the listener. The
 * listener also hears when tracking starts and stops, and gets requests to block or allow parent
 * interception for the length of a touch.
 */
package ralvonex.shortvideo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ralvonex.shortvideo.R;

/**
 * 纵向的SeekBar
 */
public class VerticalSeekBar extends RelativeLayout {

    private int max = 100;  //Seek Bar的总进度值
    /**
     * Starts at 50, so setProgress(50) is a no-op until the value changes; onLayout sizes the bar
     * for the progress once the bar has its size.
     */
    private int progress = 50;
    /**
     * Set at the first progress change in a touch and cleared on up or cancel, so onStartTracking
     * fires at most once per touch.
     */
    private boolean dragging = false;

    private Context context;
    private View layout;
    private ImageView thumb;
    private View upBg;
    private View downBg;

    private OnProgressChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
        init(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        layout = LayoutInflater.from(context).inflate(R.layout.vertical_seekbar, this);
        thumb = (ImageView) layout.findViewById(R.id.thumb);
        upBg = layout.findViewById(R.id.up_bg);
        downBg = layout.findViewById(R.id.down_bg);
    }

    public void setThumb(Drawable drawable) {
        thumb.setBackgroundDrawable(drawable);
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // Does not clamp the current progress or resize the tracks; the new max applies at the
        // next update or layout.
        this.max = max;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * fromUser is true only for touch-driven changes. Values equal to the current progress cause
     * no relayout and no callback.
     */
    private void updateProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (this.progress != progress) {
            this.progress = progress;
            updateLayout(fromUser);
        }
    }

    private void updateLayout(boolean fromUser) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // The track excludes padding, thumb height and thumb margins. downBg (below the thumb)
        // grows with progress and upBg takes the rest. For example, track 200, max 100 and
        // progress 30 give down 60 and up 140. Before layout the sizes are skipped, but the
        // listener is still called; onLayout sets them once the bar has its size.
        int totalHeight = getHeight() - paddingTop - paddingBottom - thumb.getHeight();
        // The thumb's and tracks' layout params are cast to LinearLayout params, so the inflated
        // layout must keep them in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumb.getLayoutParams();
        int margin=lp.topMargin+lp.bottomMargin;
        totalHeight = totalHeight-margin;
        if (totalHeight > 0) {

            LinearLayout.LayoutParams lpDownBg = (LinearLayout.LayoutParams) downBg.getLayoutParams();
            // Integer division truncates, so the two heights can fall short of the track: a 199 px
            // track at progress 33 gives 65 + 133 = 198.
            lpDownBg.height = progress * totalHeight / max;
            downBg.setLayoutParams(lpDownBg);

            LinearLayout.LayoutParams lpUpBg = (LinearLayout.LayoutParams) upBg.getLayoutParams();
            lpUpBg.height = (max - progress) * totalHeight / max;
            upBg.setLayoutParams(lpUpBg);
        }
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Resizes only when the bar's bounds changed, which also applies progress set before the
        // first layout.
        if (changed) {
            updateLayout(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int y = (int) event.getY();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Unlike updateLayout, the touch range ignores the thumb, so the finger maps over the full
        // padded height.
        int totalHeight = getHeight() - paddingTop - paddingBottom;
        // Clamping y to the content area keeps the computed progress within 0..max.
        if (y < paddingTop) {
            y = paddingTop;
        }
        if (y > totalHeight + paddingTop) {
            y = totalHeight + paddingTop;
        }

        y -= paddingTop;

        if (action == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                // The listener decides how to stop parents from taking over the drag; the bar only
                // asks.
                listener.onRequestDisallowInterceptTouchEvent(true);
            }
            // Integer math from the bottom: height 400, max 100 and y 100 give 100 * 300 / 400 =
            // 75.
            int progress = (int) (max * (totalHeight - y) / totalHeight);
            if (progress != this.progress) {
                if (!dragging) {
                    dragging = true;
                    if (listener != null) {
                        listener.onStartTracking(this);
                    }
                }
                updateProgress(progress, true);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            int progress = (int) (max * (totalHeight - y) / totalHeight);
            if (progress != this.progress) {
                if (!dragging) {
                    dragging = true;
                    if (listener != null) {
                        listener.onStartTracking(this);
                    }
                }
                updateProgress(progress, true);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Up and cancel always release interception and report onStopTracking, even if the
            // touch never changed the progress.
            if (listener != null) {
                listener.onRequestDisallowInterceptTouchEvent(false);
            }
            dragging = false;
            if (listener != null) {
                listener.onStopTracking(this);
            }
        }
        // Touches are observed, not consumed, and still reach the child views.
        return super.dispatchTouchEvent(event);
    }

    public interface OnProgressChangeListener {
        public void onStartTracking(VerticalSeekBar seekBar);

        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        public void onStopTracking(VerticalSeekBar seekBar);

        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);

    }
}
