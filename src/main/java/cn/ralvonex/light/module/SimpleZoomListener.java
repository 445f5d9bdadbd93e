/*
 * Turns touches on an image view into changes of a shared ImageZoomView.ZoomState and into
 * previous/next photo requests. One pointer pans by the finger's movement as a fraction of the
 * view size and, when lifted after a fling, may ask to flip photos. Two pointers zoom by how much
 * the distance between them changes. Every change is pushed with notifyObservers, and setZoomState
 * must be called before any touch arrives, since pan, zoom and lift steps all dereference the
 * state.
 */
package cn.ralvonex.light.module;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import cn.ralvonex.light.view.ImageZoomView;

/**
 * A simple implementer of the {@link View.OnTouchListener} interface. It currently supports
 * panning by swiping and zooming by pinching.
 */
public class SimpleZoomListener implements View.OnTouchListener {

    public enum ControlType {
        PAN, ZOOM
    }

    private ImageZoomView.ZoomState mState;
    private float mX;

    private float mY;

    private ControlType mControlType = ControlType.PAN;
    /**
     * Minimum horizontal travel in pixels between down and up before a fling can change the photo.
     */
    private static final int FLIP_DISTANCE_X = 80;

    /**
     * Finger distance at the previous zoom step; each two-finger ACTION_MOVE compares against it
     * and then replaces it, so zoom changes compound step by step.
     */
    private float mGap;

    /**
     * Copy of the last single-finger down event, kept to measure horizontal travel when the finger
     * lifts; the previous copy is recycled before a new one is obtained.
     */
    private MotionEvent mCurrentDownEvent;

    private VelocityTracker mVelocityTracker;

    private PhotoGestureListener mGestureListener;

    public SimpleZoomListener() {

        mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
        mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
    }

    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    /**
     * Euclidean distance between the two points; for example, (0,0) and (3,4) give 5.
     */
    private float getGap(float x0, float x1, float y0, float y1) {
        return (float) Math.pow(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2), 0.5);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        // The tracker is released at the end of each gesture, so it is obtained again on the first
        // event of the next gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x0;
        float y0;
        float x1;
        float y1;
        // 移动
        if (pointCount == 1) {
            x0 = event.getX();
            y0 = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mX = x0;
                    mY = y0;
                    if (mCurrentDownEvent != null) {
                        mCurrentDownEvent.recycle();
                    }
                    mCurrentDownEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pan deltas are fractions of the view size and move opposite to the finger:
                    // dragging 100 px right on a 500 px wide view gives dx = 0.2, so panX drops by
                    // 0.2.
                    float dx = (x0 - mX) / view.getWidth();
                    float dy = (y0 - mY) / view.getHeight();
                    mState.setPanX(mState.getPanX() - dx);
                    mState.setPanY(mState.getPanY() - dy);
                    mState.notifyObservers();

                    mX = x0;
                    mY = y0;
                    break;
                case MotionEvent.ACTION_UP:
                    // 当变小时复位
                    if (mState.getZoom() <= 1.0F) {
                        resetZoomState();
                    }
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // A unit of 1000 gives velocities in pixels per second, capped at the maximum
                    // fling speed.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);

                    final float velocityY = velocityTracker.getYVelocity();
                    final float velocityX = velocityTracker.getXVelocity();

                    // 快速滑动且未放大时切换图片
                    if ((Math.abs(velocityY) > mMinimumFlingVelocity)
                            || (Math.abs(velocityX) > mMinimumFlingVelocity)) {

                        // The photo flips only when the image is not zoomed in and a listener is
                        // set. A rightward swipe of more than 80 px asks for the previous photo
                        // and a leftward one asks for the next. A swipe slower than the minimum
                        // fling velocity flips nothing, whatever its length.
                        if ((event.getX() - mCurrentDownEvent.getX() > FLIP_DISTANCE_X)
                                && (null != mGestureListener) && mState.getZoom() <= 1.0F) {
                            mGestureListener.moveToPrePhoto();
                        }

                        if ((mCurrentDownEvent.getX() - event.getX() > FLIP_DISTANCE_X)
                                && (null != mGestureListener) && mState.getZoom() <= 1.0F) {
                            mGestureListener.moveToNextPhoto();
                        }
                    }
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancel();
                    break;
            }
        }
        // 缩放
        if (pointCount == 2) {
            x0 = event.getX(0);
            y0 = event.getY(0);
            x1 = event.getX(1);
            y1 = event.getY(1);
            float gap = getGap(x0, x1, y0, y1);
            switch (action) {
                case MotionEvent.ACTION_POINTER_UP:
                    // 第一个手指抬起，以第二个手指为准
                    mX = x1;
                    mY = y1;
                    break;
                // getAction() is compared unmasked, so this constant matches only the second
                // pointer lifting, and the first finger then becomes the pan origin.
                case MotionEvent.ACTION_POINTER_2_UP:
                    mX = x0;
                    mY = y0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    // Stores the starting distance so the first two-finger ACTION_MOVE has a base
                    // to compare with.
                    mGap = gap;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The relative change in distance is used as an exponent of 5: going from 100
                    // px to 120 px gives 0.2, 5^0.2 is about 1.38, so a zoom of 2 becomes about
                    // 2.76.
                    float value = (gap - mGap) / mGap;
                    float scale = (float) Math.pow(5, value);
                    scale *= mState.getZoom();
                    // 不准小于1
                    if (scale <= 1.0F) {
                        // A result of 1 or below snaps back to the centred, unzoomed state instead
                        // of shrinking. mGap is not updated on this path, so the next step still
                        // compares with the older distance.
                        resetZoomState();
                    } else {
                        mState.setZoom(scale);
                        mState.notifyObservers();
                        mGap = gap;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancel();
                    break;
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    /**
     * Pan 0.5/0.5 with zoom 1 is the centred state; any zoom of 1 or below also passes the no-zoom
     * test used for flipping photos.
     */
    private void resetZoomState() {
        mState.setPanX(0.5f);
        mState.setPanY(0.5f);
        mState.setZoom(1f);
        mState.notifyObservers();
    }

    private void cancel() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Sets the control type for this instance.
     */
    public void setControlType(ControlType controlType) {
        mControlType = controlType;
    }

    /**
     * Set the {@link ImageZoomView.ZoomState} to be controlled by this instance.
     */
    public void setZoomState(ImageZoomView.ZoomState state) {
        mState = state;
    }

    /** 设置监听 */
    public void setPhotoGestureListener(PhotoGestureListener gestureListener) {
        mGestureListener = gestureListener;
    }
}
