/*
 * Keeps its own image matrix. Pinch and double tap change a scale that is clamped to 1–3, and
 * drags pan the picture while it is zoomed. After every change fixTranslation pulls the picture
 * back, centring it when it is smaller than the view and leaving no gap at an edge when it is
 * larger; that step also updates onLeftSide and onRightSide for the pager. resetScale refits the
 * picture whenever the size or bitmap changes. A posted runnable steps GIF frames until play,
 * recycleBitmap or leaving the window removes it.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import cn.ralvonex.gif.AnimatedGifDrawable;

/**
 * Picture that can be zoomed (pinch or double tap) and moved while zoomed. It tells its pager whether
 * a swipe should turn the page (pagerCanScroll, onLeftSide, onRightSide), and can play an animated GIF.
 */
public class TouchImageView extends ImageView {

    /**
     * Scale 1 is the fitted picture from fitImage; mSaveScale is measured relative to that fit,
     * not to the bitmap's pixels.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /** The zoomed picture's left / right edge is at the view's edge: a swipe that way turns the page. */
    public boolean onLeftSide = true;
    public boolean onRightSide = true;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private float mSaveScale = MIN_SCALE;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Last touch point, so each move pans by the distance since the previous event.
     */
    private float mLastX;
    private float mLastY;
    private AnimatedGifDrawable mGifDrawable;
    /**
     * Shows the next frame and reposts itself after that frame's duration, at least 20 ms even
     * when the duration is 0. It stops once mGifDrawable is null.
     */
    private final Runnable mGifRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGifDrawable != null) {
                mGifDrawable.nextFrame();
                postDelayed(this, Math.max(20, mGifDrawable.getFrameDuration()));
            }
        }
    };

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Clickable so that single taps confirmed by the gesture detector reach performClick and
        // the view's click listener.
        setClickable(true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a tap that does not start a double tap counts as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: when zoomed in it goes back to the fit, and at the fit it
                // doubles the scale around the tap point.
                if (mSaveScale > MIN_SCALE) {
                    resetScale();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before panning runs, so a pinch is recognised before a
        // move is treated as a drag.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed in, not during a pinch, and only in matrix mode.
                if (!mScaleDetector.isInProgress() && mSaveScale > MIN_SCALE && getScaleType() == ScaleType.MATRIX) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                // Updated even when not panning, so the first pan after a pinch does not jump by
                // the pinch's movement.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Always consumes the touch, so the detectors receive the whole gesture.
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Nothing happens unless the scale type is MATRIX.
        if (getScaleType() != ScaleType.MATRIX) {
            return;
        }
        float origScale = mSaveScale;
        // The new scale is clamped to 1–3, and the factor is recomputed from what was really
        // applied. At a scale of 2.5 with a factor of 1.6, the result of 4 is clamped to 3 and the
        // matrix is scaled by 1.2.
        mSaveScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mSaveScale * factor));
        factor = mSaveScale / origScale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The picture's rectangle in view coordinates after the current matrix.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        int width = getWidth();
        int height = getHeight();
        // Each axis is handled on its own. A picture no wider than the view is centred; a wider
        // one is shifted only when an edge has come inside the view, for example a left edge at 30
        // moves it by -30.
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        mMatrix.getValues(mValues);
        rect.offset(dx, dy);
        // The shifted rectangle sets the edge flags, with 1 px of slack for rounding; a picture
        // that fits shows both edges, so both flags are true.
        onLeftSide = rect.left >= -1;
        onRightSide = rect.right <= width + 1;
    }

    /** true while the picture is not zoomed in: a swipe turns the page. */
    public boolean pagerCanScroll() {
        // A scale at or below 1 means the picture is fitted.
        return mSaveScale <= MIN_SCALE;
    }

    /** Back to the whole picture, fitted and centred. */
    public void resetScale() {
        // The flags are forced true even when fitImage returns early, for example before layout
        // while the width is 0.
        mSaveScale = MIN_SCALE;
        fitImage();
        onLeftSide = true;
        onRightSide = true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Needs a drawable, a measured size and matrix mode; otherwise the matrix is left as it
        // was.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        mMatrix.reset();
        // Fits the whole intrinsic picture into the view, keeping its aspect ratio and centring
        // it.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the old matrix stale, so zoom starts over.
        resetScale();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetScale();
    }

    /** The bitmap shown, or null when it is not a bitmap. */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /** Frees the shown bitmap (the page was dropped by its pager). */
    public void recycleBitmap() {
        // Stops the GIF first so the runnable does not step a freed frame. The drawable is then
        // detached before its bitmap is recycled, so the view never holds a recycled one.
        removeCallbacks(mGifRunnable);
        if (mGifDrawable != null) {
            mGifDrawable.recylceBitmap();
            mGifDrawable = null;
        }
        Bitmap bitmap = getBitmap();
        setImageDrawable(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public AnimatedGifDrawable getAnimatedGifDrawable() {
        return mGifDrawable;
    }

    /** Plays an animated GIF: frame after frame, each for its own duration. */
    public void play(AnimatedGifDrawable drawable) {
        removeCallbacks(mGifRunnable);
        mGifDrawable = drawable;
        if (drawable != null) {
            // Shows the drawable that the GIF object returns and refits it; the first frame change
            // comes after the current frame's duration.
            setImageDrawable(drawable.getDrawable());
            resetScale();
            postDelayed(mGifRunnable, Math.max(20, drawable.getFrameDuration()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending frame changes are dropped when the view leaves the window; play has to be called
        // again to restart them.
        removeCallbacks(mGifRunnable);
        super.onDetachedFromWindow();
    }
}
