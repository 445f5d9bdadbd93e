/*
 * A tab underline indicator that slides sideways under a row of tabs. init sizes it to one tab's
 * width, based on the screen width. startSwitchAnimation then moves it from the last selected tab
 * to a new one and tells an optional listener when the slide ends. init must run before any
 * switch, because each slide's offset is a multiple of that width.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TopTabIndicator extends ImageView {

    public static final long SWITCH_ANIMATION_DUTATION = 400;
    private int mWidth;
    /**
     * mStartX and mLastPosition hold the indicator's current offset and tab index, starting at tab
     * 0 with offset 0.
     */
    private int mStartX = 0;
    private int mLastPosition;
    private TopTabIndicatorListener mListener;
    private final Context mContext;

    public TopTabIndicator(Context context) {
        super(context);
        mContext = context;
    }

    public void init(int count, int maxCount) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        // When there are more tabs than maxCount, the screen width is split into maxCount slots:
        // 1080px with 6 tabs and a maxCount of 4 gives 270px. Otherwise it is split over all tabs,
        // so count must be above zero.
        if (maxCount > 0 && count > maxCount) {
            mWidth = dm.widthPixels / maxCount;
        } else {
            mWidth = dm.widthPixels / count;
        }

        // The view must already sit in a LinearLayout with layout params set, or this cast and the
        // width assignment fail.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        lp.width = mWidth;
    }

    public void setListener(TopTabIndicatorListener listener) {
        this.mListener = listener;
    }

    public void startSwitchAnimation(final int position) {
        int deltaNum = position - mLastPosition;
        // Example: with a width of 270, moving from tab 1 at offset 270 to tab 3 gives destX = 270
        // + 2 * 270 = 810.
        int destX = mStartX + deltaNum * mWidth;
        Animation animation = new TranslateAnimation(mStartX, destX, 0, 0);
        // The state is updated before the slide runs, so a new call made during an animation
        // starts from the previous target, not from where the indicator is drawn.
        mLastPosition = position;
        mStartX = destX;
        // A TranslateAnimation does not move the layout position. Fill-after keeps the indicator
        // drawn at its destination, and that is the offset the next slide starts from.
        animation.setFillAfter(true);
        animation.setDuration(SWITCH_ANIMATION_DUTATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    public interface TopTabIndicatorListener {
        void onAnimationEnd();
    }
}
