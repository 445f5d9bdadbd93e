/*
 * Collects highlight areas through the chained setters and addTipCover. show then builds one
 * CoverLayout, inflates each area's tip into it at margins taken from the area or its
 * OnPosCallback, and adds the layout over the whole window. CoverLayout reads the helper's fields
 * directly while drawing and handling touches, so setters called after show take effect at the
 * next redraw or touch. show does nothing while an overlay is present; remove detaches it and
 * clears the reference so a later show builds a fresh one.
 */
package cn.ralvonex.light.reader.view.tipcoverview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide overlay: dims the screen except the given areas and shows a tip layout next to each area.
 * The tip's position comes from the caller's OnPosCallback. A tap on the overlay goes to the
 * OnClickCallback (callers remove the overlay there).
 */
public class TipCoverHelper {

    public enum MyType {
        DASH_LINE
    }

    /**
     * Shape of the undimmed area.
     */
    public enum MyShape {
        OVAL,
        RECTANGLE
    }

    /**
     * Pixel margins of a tip inside the overlay; show fills left and top from the area, and the
     * callback may overwrite any of them.
     */
    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public interface OnPosCallback {
        /**
         * rightX and bottomY are the area's right and bottom edges; the callback writes the tip
         * position into marginInfo.
         */
        void getPos(float rightX, float bottomY, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    private static class TipCover {
        RectF rectF;
        int layoutId;
        MyShape shape;
        OnPosCallback callback;
    }

    private final Activity mActivity;
    private View mAnchor;
    /**
     * True makes the overlay take every touch, so the screen below gets none while it is shown.
     */
    private boolean mIntercept = true;
    private boolean mShadow = true;
    private boolean mIsNeedBorder = true;
    /**
     * Corner radius in pixels for RECTANGLE areas, used for both the hole and its border; 0 gives
     * square corners.
     */
    private int mRadius;
    private MyType mBorderType = MyType.DASH_LINE;
    private final List<TipCover> mTipCovers = new ArrayList<>();
    private OnClickCallback mOnClickCallback;
    private CoverLayout mCoverLayout;

    public TipCoverHelper(Activity activity) {
        mActivity = activity;
    }

    public TipCoverHelper setAnchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public TipCoverHelper setIntercept(boolean intercept) {
        mIntercept = intercept;
        return this;
    }

    public TipCoverHelper setShadow(boolean shadow) {
        mShadow = shadow;
        return this;
    }

    public TipCoverHelper setIsNeedBorder(boolean isNeedBorder) {
        mIsNeedBorder = isNeedBorder;
        return this;
    }

    public TipCoverHelper setRadius(int radius) {
        mRadius = radius;
        return this;
    }

    public TipCoverHelper setMyBroderType(MyType type) {
        mBorderType = type;
        return this;
    }

    /**
     * Adds an area drawn as a rectangle with the set radius.
     */
    public TipCoverHelper addTipCover(RectF rectF, int layoutId, boolean flag, OnPosCallback callback) {
        return addTipCover(rectF, layoutId, flag, callback, MyShape.RECTANGLE);
    }

    /**
     * @param rectF    area left undimmed, in window coordinates
     * @param layoutId layout of the tip shown for the area
     * @param flag     passed by the callers; this overlay does not use it
     * @param callback places the tip; may be null, then the tip goes below the area
     * @param shape    shape of the area
     */
    public TipCoverHelper addTipCover(RectF rectF, int layoutId, boolean flag, OnPosCallback callback, MyShape shape) {
        // Keeps the RectF itself, so changing it later moves the hole at the next draw but not the
        // tip, whose margins show fixes once.
        TipCover tipCover = new TipCover();
        tipCover.rectF = rectF;
        tipCover.layoutId = layoutId;
        tipCover.shape = shape;
        tipCover.callback = callback;
        mTipCovers.add(tipCover);
        return this;
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        mOnClickCallback = onClickCallback;
    }

    public void show() {
        // A second show while one overlay exists, or a show on a finishing activity, is ignored.
        if (mCoverLayout != null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        // With an anchor, its root view is used, which may belong to another window such as a
        // dialog; otherwise the activity's decor view is used.
        if (mAnchor != null && mAnchor.getRootView() instanceof ViewGroup) {
            root = (ViewGroup) mAnchor.getRootView();
        }
        mCoverLayout = new CoverLayout(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (TipCover tipCover : mTipCovers) {
            // Passing the overlay as parent with attach false lets the tip layout's own attributes
            // be read, but the params are replaced when it is added below.
            View tip = inflater.inflate(tipCover.layoutId, mCoverLayout, false);
            MarginInfo marginInfo = new MarginInfo();
            // Default placement puts the tip's top-left corner at the area's bottom-left, right
            // under it; e.g. an area from (40,100) to (200,160) gives left 40, top 160.
            marginInfo.topMargin = tipCover.rectF.bottom;
            marginInfo.leftMargin = tipCover.rectF.left;
            if (tipCover.callback != null) {
                tipCover.callback.getPos(tipCover.rectF.right, tipCover.rectF.bottom, tipCover.rectF, marginInfo);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are truncated to whole pixels: 160.7 becomes 160.
            lp.leftMargin = (int) marginInfo.leftMargin;
            lp.topMargin = (int) marginInfo.topMargin;
            lp.rightMargin = (int) marginInfo.rightMargin;
            lp.bottomMargin = (int) marginInfo.bottomMargin;
            mCoverLayout.addView(tip, lp);
        }
        // Added last, so it covers everything already in the root.
        root.addView(mCoverLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (mCoverLayout != null && mCoverLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCoverLayout.getParent()).removeView(mCoverLayout);
        }
        // Cleared even when the overlay had no parent, so the next show always builds anew.
        mCoverLayout = null;
    }

    private class CoverLayout extends FrameLayout {
        private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        CoverLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            // Shadow gives the denser dim (alpha 0xCC), otherwise the lighter one (0x99); both are
            // black.
            mBgPaint.setColor(mShadow ? Color.argb(0xCC, 0, 0, 0) : Color.argb(0x99, 0, 0, 0));
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            if (mBorderType == MyType.DASH_LINE) {
                // Dashes of 10 px drawn and 6 px gaps, not scaled by density.
                mBorderPaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            // Even-odd fill paints only where an odd number of shapes cover a point: the
            // full-screen rectangle alone is dimmed, each area inside it is left clear, and where
            // two areas overlap the count is three, so the overlap is dimmed again.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (TipCover tipCover : mTipCovers) {
                if (tipCover.shape == MyShape.OVAL) {
                    mPath.addOval(tipCover.rectF, Path.Direction.CCW);
                } else {
                    mPath.addRoundRect(tipCover.rectF, mRadius, mRadius, Path.Direction.CCW);
                }
            }
            canvas.drawPath(mPath, mBgPaint);
            if (mIsNeedBorder) {
                for (TipCover tipCover : mTipCovers) {
                    if (tipCover.shape == MyShape.OVAL) {
                        canvas.drawOval(tipCover.rectF, mBorderPaint);
                    } else {
                        canvas.drawRoundRect(tipCover.rectF, mRadius, mRadius, mBorderPaint);
                    }
                }
            }
            // Children are drawn after onDraw, so the tips sit above the dim layer.
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any gesture that ends with a finger lift counts as a tap, wherever it lands,
            // including inside a clear area.
            if (event.getAction() == MotionEvent.ACTION_UP && mOnClickCallback != null) {
                mOnClickCallback.onClick();
            }
            return mIntercept || super.onTouchEvent(event);
        }
    }
}
