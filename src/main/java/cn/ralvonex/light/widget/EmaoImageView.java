/*
 * An ImageView that can also paint an extra drawable, taken from its first styleable attribute,
 * centred in the view, and that can play a pulse animation. onMeasure sizes the view and computes
 * the centred rectangle, and onDraw paints the extra drawable there before the normal ImageView
 * content. startEmaoAnimator scales and fades the whole view, then notifies an optional callback
 * when the animation ends.
 */
package cn.ralvonex.light.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.ralvonex.light.R;

/**
 * 二猫imageView的封装
 *
 */
public class EmaoImageView extends ImageView {

    /**
     * Public and also settable through setAnimEndCallBack; startEmaoAnimator reads it when the
     * animation finishes.
     */
    public onEmaoAnimCallBack mAnimEndCallBack;
    /**
     * The drawable painted by onDraw; it stays null unless the first attribute supplies one.
     */
    private Drawable mDrawable;
    private int mWidth, mHeight;
    private Rect mThumbRect;
    private int mPicWidth, mPicHeight;

    //二猫drawable
    private Drawable mEmaoDrawable;

    public EmaoImageView(Context context) {
        this(context, null);
    }

    public EmaoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmaoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = getTypedArray(context, attrs, R.styleable.EmaoImageView);
        if (ta == null) {
            return;
        }
        // Index 0 is the first entry of R.styleable.EmaoImageView.
        mEmaoDrawable = ta.getDrawable(0);
        if (mEmaoDrawable != null) {
            mDrawable = mEmaoDrawable;
        }
    }

    /**
     * Protected so that a subclass can change where the attributes come from.
     */
    protected TypedArray getTypedArray(Context context, AttributeSet attrs, int[] attr) {
        return context.obtainStyledAttributes(attrs, attr, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            // The bounds come from the rectangle computed in onMeasure, which keeps the drawable
            // centred at its intrinsic size.
            mDrawable.setBounds(mThumbRect);
            mDrawable.draw(canvas);
        }
        // Calling super after the extra drawable means the ImageView's own image is painted on top
        // of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int intrinsicWidth = 0, intrinsicHeight = 0;
        if (mDrawable != null) {
            intrinsicWidth = mDrawable.getIntrinsicWidth();
            intrinsicHeight = mDrawable.getIntrinsicHeight();
        }
        final int dwPaddingL = getPaddingLeft();
        final int dwPaddingR = getPaddingRight();
        final int dwPaddingT = getPaddingTop();
        final int dwPaddingB = getPaddingBottom();

        final int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int mWidthWithPadding = MeasureSpec.getSize(widthMeasureSpec);
        final int mHeightWithPadding = MeasureSpec.getSize(heightMeasureSpec);

        // Padding is added even in EXACTLY mode, so an exact width of 200 with 10px padding on
        // each side measures as 220.
        mWidth = getMeasure(mWidthWithPadding, mWidthMode, intrinsicWidth) + dwPaddingL
                + dwPaddingR;
        mHeight = getMeasure(mHeightWithPadding, mHeightMode, intrinsicHeight) + dwPaddingB
                + dwPaddingT;

        mPicWidth = intrinsicWidth;
        mPicHeight = intrinsicHeight;

        // Centres the drawable using integer halves, so a view 220 wide with a 100-wide drawable
        // gives a left edge of 60 and a right edge of 160. An odd width such as 101 yields a
        // rectangle 100 wide.
        int left = (mWidth / 2 - mPicWidth / 2);
        int top = (mHeight / 2 - mPicHeight / 2);
        int right = (mWidth / 2 + mPicWidth / 2);
        int bottom = (mHeight / 2 + mPicHeight / 2);
        mThumbRect = new Rect(left, top, right, bottom);

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Uses the spec size only for EXACTLY; AT_MOST and UNSPECIFIED fall back to the drawable's
     * intrinsic size and ignore the parent's limit.
     */
    private int getMeasure(int measureSize, int measureMode, int defaultSize) {

        int finalSize = defaultSize;
        switch (measureMode) {
            case MeasureSpec.EXACTLY:
                finalSize = measureSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                finalSize = defaultSize;
                break;
        }
        return finalSize;
    }

    public void setAnimEndCallBack(onEmaoAnimCallBack animEndCallBack) {
        mAnimEndCallBack = animEndCallBack;
    }

    public void startEmaoAnimator() {
        // Over 500ms the view grows to three times its size and fades to 10% opacity at the
        // midpoint, then returns to normal.
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 3f, 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 3f, 1f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.1f, 1f);

        ObjectAnimator objectAnimator = ObjectAnimator
                .ofPropertyValuesHolder(this, pvhScaleX, pvhScaleY, pvhAlpha);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Null-checked because a callback is optional.
                if (mAnimEndCallBack != null) {
                    mAnimEndCallBack.emaoAnimEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    public interface onEmaoAnimCallBack {
        void emaoAnimEnd();
    }

}
