/*
 * Touch listener that pans an ImageZoomView.ZoomState with one finger and turns a quick horizontal
 * swipe into a request for the previous or next photo. Down stores the position and a copy of the
 * event. Each move shifts the pan by the finger's movement as a fraction of the view size. Up
 * compares velocity and travel against the stored down event. A VelocityTracker is obtained on the
 * first event and recycled on up or cancel. setZoomState must be called before touches arrive,
 * since move and up read the state.
 */
package cn.ralvonex.light.module;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import cn.ralvonex.light.view.ImageZoomView;

public class LSimpleZoomListener implements View.OnTouchListener {
    /**
     * Minimum horizontal travel in pixels between down and up for a fling to switch photos.
     */
    private static final int FLIP_DISTANCE_X = 80;
    public enum ControlType {
        PAN,
        ZOOM
    }
    private float mX;
    private float mY;
    private ControlType mControlType = ControlType.PAN;
    private ImageZoomView.ZoomState mState;
    private VelocityTracker mVelocityTracker;
    /**
     * ViewConfiguration's static limits, used as the fling threshold and as the velocity cap.
     */
    private int mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
    private int mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
    private MotionEvent mCurrentDownEvent;
    private PhotoGestureListener mGestureListener;

    public void setPhotoGestureListener(PhotoGestureListener gestureListener){
        this.mGestureListener = gestureListener;
    }

    private float mGap;

    public void setZoomState(ImageZoomView.ZoomState state) {
        mState = state;
    }
    
    private void cancel() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
        // The switch uses the raw action, so pointer-indexed multi-touch actions match no case and
        // only feed the tracker.
        int action = event.getAction();
        
        float x = event.getX();
        float y = event.getY();

        if(mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();  
        }
        mVelocityTracker.addMovement(event);
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mX = x;
                mY = y;
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                // A copy is needed because the system reuses the event object; the previous copy
                // is recycled first.
                mCurrentDownEvent = MotionEvent.obtain(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Pixel movement is divided by the view size. In a 1000 px wide view, a move from
                // x=300 to x=400 gives dx=0.1, which lowers panX by 0.1.
                float dx = (x - mX) / v.getWidth();
                float dy = (y - mY) / v.getHeight();
                
                mState.setPanX(mState.getPanX() - dx);
                mState.setPanY(mState.getPanY() - dy);
                mState.notifyObservers();
                
                mX = x;
                mY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // 横向快速滑动时切换上一张或下一张图片
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocities are in pixels per second, capped at the maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                
                final float velocityY = velocityTracker.getYVelocity();
                final float velocityX = velocityTracker.getXVelocity();

                // A fling on either axis qualifies, but only horizontal travel picks the
                // direction. Down at x=100 and up at x=200 is 100 px to the right, over 80, so the
                // previous photo is shown; up at x=10 is 90 px to the left, so the next one is.
                // Images zoomed above 1 never switch.
                if ((Math.abs(velocityY) > mMinimumFlingVelocity)
                        || (Math.abs(velocityX) > mMinimumFlingVelocity)) {
                    if (((event.getX() - mCurrentDownEvent.getX()) > FLIP_DISTANCE_X) && (mGestureListener != null)&&(mState.getZoom()<=1)) {
                    	mGestureListener.moveToPrePhoto();
                    }
                    if ((mCurrentDownEvent.getX() - event.getX()) > FLIP_DISTANCE_X && (mGestureListener != null)&&(mState.getZoom()<=1)) {
                    	mGestureListener.moveToNextPhoto();
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;       
                
                break;
                
            }
            case MotionEvent.ACTION_CANCEL:
                // Recycles the tracker; the stored down event stays until the next down replaces
                // it.
                cancel();
                break;
        }
        
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
    
    public void setControlType(ControlType type) {
        mControlType = type;
    }

}
