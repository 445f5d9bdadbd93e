/*
 * Turns raw touch events into left or right swipe callbacks. A caller forwards each MotionEvent to
 * onTouchEvent, which feeds the GestureDetector built in the constructor. The detector calls back
 * into this object, and onFling filters a fling by start height, vertical drift, horizontal
 * distance and speed before it calls leftToRight or rightToLeft. Distance limits are given in dp
 * and passed through ContextUtils.dip2px once, in the constructor.
 */
package cn.ralvonex.note.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

/**
 * 手势滑动辅助类
 */
public class SlidingGestureHelper implements GestureDetector.OnGestureListener {
    private static final String TAG = SlidingGestureHelper.class.getSimpleName();
    // 默认的左右手势滑动最小距离
    private static final int DEFAULT_HORIZONTAL_MIN_DISTANCE_IN_DP = 80;
    // 默认的上下手势滑动最大距离
    private static final int DEFAULT_VERTICAL_MAX_DISTANCE_IN_DP = 20;
    // 无效区域默认比例
    private static final float DEFAULT_INVALID_SCALE = 0;
    // 手势最小速度 默认为每秒400像素
    private static final int DEFAULT_MIN_VELOCITY = 400;
    private final GestureDetector gestureDetector;
    private Context context;
    private int horizontalMinDistance;
    private int verticalMaxDistance;
    private float invalidScale;
    private final int minVelocity;

    /**
     * 手势滑动辅助类
     * @param context 上下文
     */
    public SlidingGestureHelper(Context context) {
        this(context, DEFAULT_HORIZONTAL_MIN_DISTANCE_IN_DP, DEFAULT_VERTICAL_MAX_DISTANCE_IN_DP,
                DEFAULT_INVALID_SCALE, DEFAULT_MIN_VELOCITY);
    }

    /**
     * Returning false makes onTouchEvent report the down event as unhandled. A caller that hands
     * that result back from a view's own touch handling will not receive the later move and up
     * events, so onFling cannot fire.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * 判断是否是有效区域
     * @param e1 ev
     * @param e2 ev
     * @return 两个事件都在无效区域以下时返回true
     */
    protected boolean isInValidArea(MotionEvent e1, MotionEvent e2) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Both the start point and the end point must lie strictly below the cut-off. With
        // invalidScale 0.25 on a display 2000 px tall, both y values must exceed 500; with the
        // default 0, any y above 0 passes.
        return e1.getY() > screenHeight * invalidScale && e2.getY() > screenHeight * invalidScale;
    }

    /**
     * 滑动行为
     * @param e1 ev
     * @param e2 ev
     * @param velocityX float
     * @param velocityY float
     * @return boolean
     */
    protected boolean isLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // 向右滑动
        if (e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
            // Reached only when the finger moved right by more than horizontalMinDistance and the
            // horizontal speed, in either sign, beats minVelocity. velocityY is not consulted.
            return true;
        }
        return false;
    }

    /**
     * 滑动行为
     * @param e1 ev
     * @param e2 ev
     * @param velocityX float
     * @param velocityY float
     * @return boolean
     */
    protected boolean isRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // 向左滑动
        if (e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // 上下滑动的距离太大，认为是上下滑动，不是左右滑动
        if (e1 != null && e2 != null && isInValidArea(e1, e2)
                && (Math.abs(e1.getY() - e2.getY()) < verticalMaxDistance)) {
            // Worked case with horizontalMinDistance 160 and verticalMaxDistance 40. Down at (100,
            // 600) and up at (300, 620) with velocityX 900 gives dy 20 < 40, dx 200 > 160 and 900
            // > 400, so leftToRight runs. The right-to-left test is tried only when this one
            // fails.
            if (isLeftToRight(e1, e2, velocityX, velocityY)) {
                Log.d(TAG, "left to right"); //$NON-NLS-1$
                result = leftToRight(e1, e2, velocityX, velocityY);
            } else if (isRightToLeft(e1, e2, velocityX, velocityY)) {
                Log.d(TAG, "right to left"); //$NON-NLS-1$
                result = rightToLeft(e1, e2, velocityX, velocityY);
            }
        }
        return result;
    }

    /**
     * Returns false here and in rightToLeft, so onFling reports false unless a subclass overrides
     * them. Whatever an override returns becomes the result of onFling.
     */
    public boolean leftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean rightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 手势滑动辅助类
     * @param context ctx
     * @param horizontalMinDistance 左右手势滑动最小距离
     * @param verticalMaxDistance 上下手势滑动最大距离
     * @param invalidScale 无效比例
     * @param minVelocity 手势最小速度
     */
    private SlidingGestureHelper(Context context, int horizontalMinDistance,
            int verticalMaxDistance, float invalidScale, int minVelocity) {
        this.context = context;
        this.gestureDetector = new GestureDetector(context, this);
        if (horizontalMinDistance <= 0) {
            ContextUtils.dip2px(context, DEFAULT_HORIZONTAL_MIN_DISTANCE_IN_DP);
        } else {
            this.horizontalMinDistance = ContextUtils.dip2px(context, horizontalMinDistance);
        }
        if (verticalMaxDistance <= 0) {
            ContextUtils.dip2px(context, DEFAULT_VERTICAL_MAX_DISTANCE_IN_DP);
        } else {
            this.verticalMaxDistance = ContextUtils.dip2px(context, verticalMaxDistance);
        }

        // Only a scale from 0 to 1 inclusive is stored. Any other value, such as 1.5 or -0.2,
        // leaves the field at 0, so flings are accepted over the whole height.
        if (!(invalidScale > 1 || invalidScale < 0)) {
            this.invalidScale = invalidScale;
        }
        this.minVelocity = minVelocity;
        this.context = context;
    }

    /**
     * 触摸事件分发
     * @param ev ev
     * @return 是否是本控件的手势事件
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // For a down event this returns onDown's false. For the up event that ends a fling it
        // returns onFling's result.
        return gestureDetector.onTouchEvent(ev);
    }
}
