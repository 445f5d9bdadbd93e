/*
 * Drawable that builds its outline once, in the constructor, from a rectangle, corner radius,
 * arrow size and position and arrow side. initPath shrinks the rectangle on the arrow's side to
 * make room, adds a rounded rectangle and unions a triangle arrow onto it. With a stroke, two
 * outlines are built: a full-size one in the stroke colour drawn first and a fill one inset by the
 * stroke width on top, so a band of stroke colour shows around the edge. draw() only paints these
 * prepared paths.
 */
package cn.ralvonex.light.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of a BubbleLayout: a rounded rectangle with an arrow on one side, filled and optionally
 * stroked.
 */
class Bubble extends Drawable {

    private final RectF mRect;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mStrokePath;
    private Paint mStrokePaint;
    private final float mArrowWidth;
    private final float mCornersRadius;
    private final float mArrowHeight;
    private final float mArrowPosition;
    private final float mStrokeWidth;

    /**
     * mArrowPosition is an offset along the arrow's side: a y value for LEFT and RIGHT and an x
     * value for TOP and BOTTOM.
     */
    Bubble(RectF rect, float arrowWidth, float cornersRadius, float arrowHeight, float arrowPosition,
           float strokeWidth, int strokeColor, int bubbleColor, ArrowDirection arrowDirection) {
        this.mRect = rect;
        this.mArrowWidth = arrowWidth;
        this.mCornersRadius = cornersRadius;
        this.mArrowHeight = arrowHeight;
        this.mArrowPosition = arrowPosition;
        this.mStrokeWidth = strokeWidth;
        mPaint.setColor(bubbleColor);
        // The fill path is inset by the stroke width while the stroke path keeps full size, e.g.
        // with a 2 px stroke the fill starts 2 px inside each edge.
        if (strokeWidth > 0) {
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setColor(strokeColor);
            mStrokePath = new Path();
            initPath(arrowDirection, mPath, strokeWidth);
            initPath(arrowDirection, mStrokePath, 0);
        } else {
            initPath(arrowDirection, mPath, 0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke path goes first so the fill path drawn over it covers all but the outer band.
        if (mStrokeWidth > 0) {
            canvas.drawPath(mStrokePath, mStrokePaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and colour filter reach only the fill paint, not the stroke paint.
     */
    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the size of the rectangle passed in, truncated to whole pixels.
        return (int) mRect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mRect.height();
    }

    private void initPath(ArrowDirection arrowDirection, Path path, float strokeWidth) {
        float left = mRect.left + strokeWidth;
        float top = mRect.top + strokeWidth;
        float right = mRect.right - strokeWidth;
        float bottom = mRect.bottom - strokeWidth;
        // The radius is capped at half the inset width and height, measured before the arrow is
        // cut off, e.g. a 20 px radius on a 30 px tall bubble becomes 15.
        float radius = Math.min(mCornersRadius, Math.min((right - left) / 2, (bottom - top) / 2));
        // Removes the arrow's depth from the arrow side only: the arrow width on the left or right
        // side, the arrow height at the top or bottom.
        switch (arrowDirection) {
            case LEFT:
                left += mArrowWidth;
                break;
            case RIGHT:
                right -= mArrowWidth;
                break;
            case TOP:
                top += mArrowHeight;
                break;
            case BOTTOM:
                bottom -= mArrowHeight;
                break;
            default:
                break;
        }
        // Clockwise rounded rectangle; the arrow triangle is added to it next.
        path.addRoundRect(new RectF(left, top, right, bottom), radius, radius, Path.Direction.CW);
        Path arrow = new Path();
        switch (arrowDirection) {
            case LEFT:
                // The triangle's base lies on the body edge and its tip points outward; with a
                // stroke the base ends and tip move inward by the stroke width, so the inner arrow
                // stays inside the outer one.
                arrow.moveTo(left, mArrowPosition + strokeWidth);
                arrow.lineTo(left - mArrowWidth + strokeWidth, mArrowPosition + mArrowHeight / 2);
                arrow.lineTo(left, mArrowPosition + mArrowHeight - strokeWidth);
                break;
            case RIGHT:
                arrow.moveTo(right, mArrowPosition + strokeWidth);
                arrow.lineTo(right + mArrowWidth - strokeWidth, mArrowPosition + mArrowHeight / 2);
                arrow.lineTo(right, mArrowPosition + mArrowHeight - strokeWidth);
                break;
            case TOP:
                arrow.moveTo(mArrowPosition + strokeWidth, top);
                arrow.lineTo(mArrowPosition + mArrowWidth / 2, top - mArrowHeight + strokeWidth);
                arrow.lineTo(mArrowPosition + mArrowWidth - strokeWidth, top);
                break;
            case BOTTOM:
                arrow.moveTo(mArrowPosition + strokeWidth, bottom);
                arrow.lineTo(mArrowPosition + mArrowWidth / 2, bottom + mArrowHeight - strokeWidth);
                arrow.lineTo(mArrowPosition + mArrowWidth - strokeWidth, bottom);
                break;
            default:
                break;
        }
        arrow.close();
        // The union merges arrow and body into one outline, so there is no seam where the arrow
        // meets the body.
        path.op(arrow, Path.Op.UNION);
    }
}
