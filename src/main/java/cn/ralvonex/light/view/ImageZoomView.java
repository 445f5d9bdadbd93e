package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap zoomed and panned as its ZoomState says; gesture listeners change the state and
 * call notifyObservers, and the view redraws.
 */
public class ImageZoomView extends View implements Observer {

    /**
     * Zoom (1 = the whole picture fits) and pan (0.5/0.5 = centred; fractions of the picture) of an
     * ImageZoomView.
     */
    public static class ZoomState extends Observable {
        private float mZoom = 1f;
        private float mPanX = 0.5f;
        private float mPanY = 0.5f;

        public float getPanX() {
            return mPanX;
        }

        public float getPanY() {
            return mPanY;
        }

        public float getZoom() {
            return mZoom;
        }

        /** Horizontal zoom for a picture of the given aspect quotient (picture aspect / view aspect). */
        public float getZoomX(float aspectQuotient) {
            return Math.min(mZoom, mZoom * aspectQuotient);
        }

        public float getZoomY(float aspectQuotient) {
            return Math.min(mZoom, mZoom / aspectQuotient);
        }

        public void setPanX(float panX) {
            if (panX != mPanX) {
                mPanX = panX;
                setChanged();
            }
        }

        public void setPanY(float panY) {
            if (panY != mPanY) {
                mPanY = panY;
                setChanged();
            }
        }

        public void setZoom(float zoom) {
            if (zoom != mZoom) {
                mZoom = zoom;
                setChanged();
            }
        }
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    private float mAspectQuotient;
    private Bitmap mBitmap;
    private ZoomState mState;

    public ImageZoomView(Context context) {
        super(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        calculateAspectQuotient();
        invalidate();
    }

    public Bitmap getImage() {
        return mBitmap;
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        if (mState != null) {
            mState.addObserver(this);
        }
        invalidate();
    }

    private void calculateAspectQuotient() {
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mAspectQuotient = (((float) mBitmap.getWidth()) / mBitmap.getHeight())
                    / (((float) getWidth()) / getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null || mAspectQuotient == 0) {
            return;
        }
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int bitmapWidth = mBitmap.getWidth();
        final int bitmapHeight = mBitmap.getHeight();
        final float panX = mState.getPanX();
        final float panY = mState.getPanY();
        final float zoomX = mState.getZoomX(mAspectQuotient) * viewWidth / bitmapWidth;
        final float zoomY = mState.getZoomY(mAspectQuotient) * viewHeight / bitmapHeight;

        mRectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
        mRectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
        mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
        mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
        mRectDst.left = 0;
        mRectDst.top = 0;
        mRectDst.right = viewWidth;
        mRectDst.bottom = viewHeight;

        if (mRectSrc.left < 0) {
            mRectDst.left += -mRectSrc.left * zoomX;
            mRectSrc.left = 0;
        }
        if (mRectSrc.right > bitmapWidth) {
            mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
            mRectSrc.right = bitmapWidth;
        }
        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top * zoomY;
            mRectSrc.top = 0;
        }
        if (mRectSrc.bottom > bitmapHeight) {
            mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
            mRectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calculateAspectQuotient();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
