/*
 * Touch overlay for a recording screen that turns touches into focus, zoom, exposure and swipe
 * callbacks. onTouch feeds each event to a GestureDetector whose tap, scroll and fling callbacks
 * place the focus indicator, adjust exposure or report swipes, while scaleDetector reports to the
 * scale callbacks that update a zoom ratio clamped to 0..1. The shared flags scaling and
 * exposureShown decide which gestures act: scaling blocks the single-finger path, and
 * exposureShown turns scrolls into exposure steps and disables flings. A Handler hides the zoom
 * hint and the exposure view one second after their last use. The focus indicator, hint view and
 * exposure view are optional and must be supplied through the setters before those features do
 * anything.
 */
package ralvonex.shortvideo.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class RecordFrameLayout extends FrameLayout implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    protected ImageView focusView;
    protected View hintView;
    protected TextView hintText;

    /**
     * Kept for creating the focus and hint views in setFocusIndicator and setHintView.
     */
    protected Context context;
    protected ScaleGestureDetector scaleDetector;
    protected GestureDetector gestureDetector;
    protected Handler handler;

    /**
     * Both start false, so tap-to-focus and pinch zoom do nothing until they are set to true.
     */
    protected boolean focusEnabled = false;//定焦
    protected boolean zoomEnabled = false;//zoom功能
    protected boolean autoExposure = true;

    /**
     * Scale factor seen at the previous scale event; onScale adds only the change since then to
     * zoomRatio.
     */
    protected float lastScaleFactor;
    protected float zoomRatio;
    protected FocusChangedListener focusListener;
    protected ZoomChangedListener zoomListener;
    protected GestureDetectorListener gestureListener;
    protected Animator focusAnimator;
    /**
     * Pixel thresholds: scrollSlop applies to each scroll step, and flingThreshold to the total
     * movement from down to up.
     */
    protected static int scrollSlop = 10;
    protected static int flingThreshold = 50;
    protected View exposureView;
    /**
     * True while the exposure view is visible; switches onScroll to exposure steps and makes
     * onFling ignore flings.
     */
    boolean exposureShown = false;
    /**
     * Set during a pinch and while the zoom hint shows; while set, onTouch skips the gesture
     * detector.
     */
    boolean scaling = false;
    /**
     * Set by any scroll step over the slop and cleared on the next ACTION_UP, which also reports
     * onScrollEnd.
     */
    boolean scrolled = false;

    public RecordFrameLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecordFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    protected void init() {
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, this);
        setOnTouchListener(this);
        // Created without a Looper, so it is bound to the thread that constructs the view, and
        // delayed hides run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 100 is the delayed zoom-hint hide posted by showZoomHint.
                    case 100:
                        hideZoomHint();
                        break;
                    // Message 101 is the delayed exposure-view hide posted by
                    // finishExposureAdjust.
                    case 101:
                        hideExposureView();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Skipping the detector during a pinch keeps the fingers from also counting as taps,
        // scrolls or flings.
        if (!scaling) {
            gestureDetector.onTouchEvent(motionEvent);
            int action=motionEvent.getActionMasked();
            if(action == MotionEvent.ACTION_UP){
                // Lifting the finger ends an exposure adjustment and starts the one-second timer
                // that hides the exposure view.
                if(exposureShown){
                    finishExposureAdjust();
                }
            }
            if(action == MotionEvent.ACTION_UP && scrolled){
                scrolled = false;
               if(gestureListener != null){
                   gestureListener.onScrollEnd();
               }
            }
        }
        // Returning false leaves the event unconsumed, so it still reaches the view's own
        // onTouchEvent.
        return false;
    }

    /**
     * Integer percent of the view height, truncated: a step of 30 px on a 600 px view gives 3000 /
     * 600 = 5, and steps under 1% give 0.
     */
    protected int toPercent(float dy) {
        int percent = (int) (dy * 100) / getHeight();
        return percent;
    }

    /**
     * Expects a gesture listener to be set; the tap position is not used.
     */
    protected void notifyTap(float x, float y) {
        gestureListener.onExposureAdjustStart();
        showExposureView();
    }

    protected void increaseProgress(int distance) {
        if (gestureListener != null) {
            showExposureView();
            gestureListener.onExposureIncrease(distance);
        }
    }

    protected void decreaseProgress(int distance) {
        if (gestureListener != null) {
            showExposureView();
            gestureListener.onExposureDecrease(distance);
        }
    }

    /**
     * Called on ACTION_UP while the exposure view shows; expects a gesture listener to be set.
     */
    protected void finishExposureAdjust() {
        handler.sendEmptyMessageDelayed(101, 1000);
        gestureListener.onExposureAdjustEnd();
    }

    /**
     * Removing a pending hide keeps the view up while the user keeps adjusting. With no exposure
     * view set, exposureShown never becomes true, so scrolls never enter exposure mode.
     */
    private void showExposureView() {
        if (exposureView != null) {
            exposureShown = true;
            handler.removeMessages(101);
            exposureView.setVisibility(VISIBLE);
        }
    }

    private void hideExposureView() {
        if (exposureView != null) {
            exposureView.setVisibility(INVISIBLE);
            exposureShown = false;
        }
    }

    /**
     * The ratio moves by the difference between scale factors rather than by their product: with
     * zoomRatio 0.9, a factor going from 1.0 to 1.2 gives 1.1, which is clamped to 1 and labelled
     * "1.0x".
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        if (!zoomEnabled || zoomListener == null) {
            return false;
        }
        float offset = scaleGestureDetector.getScaleFactor() - lastScaleFactor;
        zoomRatio += offset;
        lastScaleFactor = scaleGestureDetector.getScaleFactor();
        if (zoomRatio < 0) {
            zoomRatio = 0;
        }
        if (zoomRatio > 1) {
            zoomRatio = 1;
        }
        zoomListener.onZoomChanged(zoomRatio);
        String ratioLabel = String.format(Locale.getDefault(), "%.1f", zoomRatio) + "x";
        setHintText(ratioLabel);
        return true;
    }

    /**
     * scaling is set even when zoom is off, so single-finger gestures stay blocked while two
     * fingers are down.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        scaling = true;
        if (!zoomEnabled) {
            return false;
        }
        // Starting from the current factor makes the first onScale offset close to zero, so a new
        // pinch continues from the existing ratio.
        lastScaleFactor = scaleGestureDetector.getScaleFactor();
        showZoomHint(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        scaling = false;
        if (zoomEnabled) {
            hideZoomHint();
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Reported for the start of every gesture that the detector sees, before the detector
        // knows what kind of gesture it is.
        if (gestureListener != null) {
            gestureListener.onTouchDown();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Tap-to-focus needs the indicator view, its animator and focusEnabled; without all three,
        // a tap does nothing.
        if (focusView == null || !focusEnabled || focusAnimator == null) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        showFocusAt(x, y);

        if (focusListener != null) {
            // The listener gets the tap position in this view's pixel coordinates.
            focusListener.onFocusChanged(x, y);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are the distance since the previous scroll event, old position
        // minus new. With the exposure view shown, an upward drag (distanceY > 0) decreases
        // exposure and a downward drag increases it, each by a percent of the view height.
        if (exposureShown) {
            int pro = toPercent(Math.abs(distanceY));
            if (distanceY > 0) {
                decreaseProgress(pro);
            } else {
                increaseProgress(pro);
            }
        } else {
            // Outside exposure mode, a mostly vertical step opens exposure adjustment at the
            // gesture's start point. For example, distanceX 3 and distanceY 15 qualify, but
            // distanceX 12 does not.
            if (Math.abs(distanceX) < scrollSlop && (Math.abs(distanceY) > scrollSlop)) {
                notifyTap(e1.getX(), e1.getY());
            }
        }

        // Fires onScrollBegin on every step over the slop, not only on the first one, so listeners
        // may get it many times per drag.
        if((Math.abs(distanceX) > scrollSlop) || (Math.abs(distanceY) > scrollSlop)){
            scrolled = true;
            if(gestureListener != null){
                gestureListener.onScrollBegin();
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(exposureShown){
            return false;
        }
        // Uses the total movement from down to up, not velocity. Horizontal is tested first, so dx
        // 60 and dy 100 counts as a right swipe.
        float distanceX= e2.getX()-e1.getX();
        float distanceY= e2.getY()-e1.getY();
        if(distanceX > 0  && distanceX > flingThreshold){
            if(gestureListener != null){
                gestureListener.onSwipeRight();
            }
        }else if(distanceX < 0  && Math.abs(distanceX) > flingThreshold){
            if(gestureListener != null){
                gestureListener.onSwipeLeft();
            }
        }else if(distanceY > 0  && distanceY > flingThreshold){
            if(gestureListener != null){
                gestureListener.onSwipeDown();
            }
        }else if(distanceY < 0  && Math.abs(distanceY) > flingThreshold){
            if(gestureListener != null){
                gestureListener.onSwipeUp();
            }
        }
        return true;
    }

    protected void showFocusAt(float x, float y) {
        // Cancelling first restarts the animation on every tap. The listener's end callback hides
        // the view, and start shows it again.
        focusAnimator.cancel();
        focusView.clearAnimation();

        int width = focusView.getWidth();
        int height = focusView.getHeight();
        // Centers the indicator on the point; for example, width 80 at x 300 gives left 260.
        focusView.setX(x - width / 2);
        focusView.setY(y - height / 2);
        focusAnimator.start();
    }

    protected void showZoomHint(float x, float y) {
        if (hintView != null) {
            // Each call restarts the one-second timer, so repeated zoom updates keep the hint up;
            // the timer's hideZoomHint clears scaling again.
            scaling = true;
            handler.removeMessages(100);
            hintView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    protected void hideZoomHint() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
            scaling = false;
        }
    }

    protected void setHintText(String text) {
        if (hintText != null) {
            hintText.setText(text);
        }
    }

    /**
     * 设置对焦框
     */
    public void setFocusIndicator(int imageResId, int animatorId) {
        // The indicator is added centered and invisible; the animator listener below makes it
        // visible only while the animation runs.
        focusView = new ImageView(context);
        focusView.setImageResource(imageResId);

        focusAnimator = AnimatorInflater.loadAnimator(context, animatorId);
        focusAnimator.addListener(focusAnimatorListener);

        addView(focusView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        focusAnimator.setTarget(focusView);
        focusView.setVisibility(INVISIBLE);
    }

    /**
     * Ties the indicator's visibility to the animation: shown on start and hidden on end.
     */
    protected Animator.AnimatorListener focusAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            if (focusView != null) {
                focusView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (focusView != null) {
                focusView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    public void setFocusChangedListener(FocusChangedListener listener) {
        this.focusListener = listener;
    }

    public void setZoomChangedListener(ZoomChangedListener listener) {
        this.zoomListener = listener;
    }

    public void setGestureDetectorListener(GestureDetectorListener listener) {
        this.gestureListener = listener;
    }

    /**
     * 缩放时显示的数字指示器
     */
    public void setHintView(int layoutId, int textId) {
        // Inflated without a parent, so the layout params come from addView below. If textId does
        // not resolve to a TextView, hintText stays null and setHintText does nothing.
        hintView = LayoutInflater.from(context).inflate(layoutId, null);
        if (hintView != null) {
            View textView = hintView.findViewById(textId);
            if (textView instanceof TextView) {
                hintText = (TextView) textView;
            }

            addView(hintView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    public void setDefaultExposureView(View view) {
        // The view is not added as a child here, so the caller positions it; this overlay only
        // toggles its visibility.
        exposureView = view;
    }

}
