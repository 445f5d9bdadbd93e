/*
 * Draws a speech-bubble background behind the children of a FrameLayout, with the shape's sizes
 * and colors read from XML attributes or set through chained setters. The constructor reads the
 * attributes and widens the padding so children stay clear of the arrow side and the stroke. Each
 * setter that changes a size first removes that extra padding using the old values, stores the new
 * value, then adds the padding back. On every layout pass a Bubble is rebuilt from the view's full
 * size and the current fields, and dispatchDraw paints it before the children.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import cn.ralvonex.light.R;

/**
 * 
 * 一个三角，四个圆角的控件，自定义空间，使用方式举例
 * <cn.ralvonex.light.view.BubbleLayout
 * android:id="@+id/bl"
 * android:layout_width="200dp"
 * android:layout_height="80dp"
 * android:paddingLeft="8dp"
 * android:paddingRight="8dp"
 * android:paddingTop="5dp"
 * android:paddingBottom="5dp"
 * app:bl_arrowPosition="180dp"
 * app:bl_strokeWidth="2dp"
 * app:bl_cornersRadius="10dp"
 * app:bl_bubbleColor="#88f56991"
 * android:layout_gravity="center_horizontal"
 * >
 * 
 */
public class BubbleLayout extends FrameLayout {

    private Bubble mBubble;

    /**
     * A negative width, like this default, adds no stroke inset to the padding, because
     * initPadding and resetPadding only act when the width is above zero.
     */
    public static float DEFAULT_STROKE_WIDTH = -1f;

    private ArrowDirection mArrowDirection;

    /**
     * Sizes are in pixels. From XML the arrow width and height default to 8dp, the arrow position
     * to 12dp and the corner radius to 0.
     */
    private float mArrowHeight, mCornersRadius, mArrowWidth, mArrowPosition, mStrokeWidth;

    private int mBubbleColor, mStrokeColor;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Missing attributes fall back to the defaults below, and the arrow points left unless
        // bl_arrowDirection is given.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
        mArrowWidth = attributes.getDimension(R.styleable.BubbleLayout_bl_arrowWidth, convertDpToPixel(8F, context));
        mArrowHeight = attributes.getDimension(R.styleable.BubbleLayout_bl_arrowHeight, convertDpToPixel(8F, context));
        mCornersRadius = attributes.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, 0.0F);
        mArrowPosition = attributes.getDimension(R.styleable.BubbleLayout_bl_arrowPosition, convertDpToPixel(12F, context));
        mBubbleColor = attributes.getColor(R.styleable.BubbleLayout_bl_bubbleColor, Color.WHITE);
        mStrokeWidth = attributes.getDimension(R.styleable.BubbleLayout_bl_strokeWidth, DEFAULT_STROKE_WIDTH);
        mStrokeColor = attributes.getColor(R.styleable.BubbleLayout_bl_strokeColor, Color.GRAY);
        mArrowDirection = ArrowDirection.fromInt(attributes.getInt(R.styleable.BubbleLayout_bl_arrowDirection, ArrowDirection.LEFT.getValue()));
        attributes.recycle();
        // Runs only after every field is read, because the added padding depends on the arrow
        // direction, the arrow size and the stroke width.
        initPadding();
    }

    static float convertDpToPixel(float dp, Context context) {
        // The density ratio is an int quotient taken before the multiply, so on a 480 dpi screen
        // it is 3 and 8dp becomes 24f pixels.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private void initDrawable(int l, int r, int t, int b) {
        // With 0..width and 0..height from onLayout this holds for any measured size; if it
        // failed, the previous Bubble would be kept.
        if (r >= l && b >= t) {
            RectF rectF = new RectF(l, t, r, b);
            mBubble = new Bubble(rectF, mArrowWidth, mCornersRadius, mArrowHeight, mArrowPosition, mStrokeWidth, mStrokeColor, mBubbleColor, mArrowDirection);
        }
    }

    private void initPadding() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Only the side the arrow points to gets the arrow inset: the width for LEFT or RIGHT, the
        // height for TOP or BOTTOM. The int += float step truncates, so a padding of 8 plus an
        // arrow width of 8.5 gives 16.
        switch (mArrowDirection) {
            case LEFT:
                paddingLeft += mArrowWidth;
                break;
            case RIGHT:
                paddingRight += mArrowWidth;
                break;
            case TOP:
                paddingTop += mArrowHeight;
                break;
            case BOTTOM:
                paddingBottom += mArrowHeight;
                break;
        }
        if (mStrokeWidth > 0F) {
            paddingLeft += mStrokeWidth;
            paddingRight += mStrokeWidth;
            paddingTop += mStrokeWidth;
            paddingBottom += mStrokeWidth;
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Undoes initPadding using the current field values, so it must run before a field changes;
     * run after the change, it would subtract the new size instead of the one that was added.
     */
    private void resetPadding() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        switch (mArrowDirection) {
            case LEFT:
                paddingLeft -= mArrowWidth;
                break;
            case RIGHT:
                paddingRight -= mArrowWidth;
                break;
            case TOP:
                paddingTop -= mArrowHeight;
                break;
            case BOTTOM:
                paddingBottom -= mArrowHeight;
                break;
        }
        if (mStrokeWidth > 0f) {
            paddingLeft -= mStrokeWidth;
            paddingRight -= mStrokeWidth;
            paddingTop -= mStrokeWidth;
            paddingBottom -= mStrokeWidth;
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Null until the first layout pass builds it, so nothing is drawn before then.
        if (mBubble != null) {
            mBubble.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    public ArrowDirection getArrowDirection() {
        return mArrowDirection;
    }

    public float getArrowHeight() {
        return mArrowHeight;
    }

    public float getArrowPosition() {
        return mArrowPosition;
    }

    public float getArrowWidth() {
        return mArrowWidth;
    }

    public int getBubbleColor() {
        return mBubbleColor;
    }

    public float getCornersRadius() {
        return mCornersRadius;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilding on every layout picks up size changes, and it is also how the color and
        // radius setters take effect, since they only call requestLayout.
        initDrawable(0, getWidth(), 0, getHeight());
    }

    public BubbleLayout setArrowDirection(ArrowDirection arrowDirection) {
        resetPadding();
        mArrowDirection = arrowDirection;
        initPadding();
        return this;
    }

    public BubbleLayout setArrowHeight(float arrowHeight) {
        resetPadding();
        mArrowHeight = arrowHeight;
        initPadding();
        return this;
    }

    public BubbleLayout setArrowPosition(float arrowPosition) {
        resetPadding();
        mArrowPosition = arrowPosition;
        initPadding();
        return this;
    }

    public BubbleLayout setArrowWidth(float arrowWidth) {
        resetPadding();
        mArrowWidth = arrowWidth;
        initPadding();
        return this;
    }

    /**
     * Colors and radius don't affect padding, so only a relayout is requested, which rebuilds the
     * Bubble.
     */
    public BubbleLayout setBubbleColor(int bubbleColor) {
        mBubbleColor = bubbleColor;
        requestLayout();
        return this;
    }

    public BubbleLayout setCornersRadius(float cornersRadius) {
        mCornersRadius = cornersRadius;
        requestLayout();
        return this;
    }

    public BubbleLayout setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        requestLayout();
        return this;
    }

    public BubbleLayout setStrokeWidth(float strokeWidth) {
        resetPadding();
        mStrokeWidth = strokeWidth;
        initPadding();
        return this;
    }
}
