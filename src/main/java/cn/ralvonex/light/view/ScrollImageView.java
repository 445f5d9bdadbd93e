/*
 * Inflates a layout holding a ScrollView and an ImageView, then moves the scroll view back and
 * forth on a timer without user input. Two integer attributes set the step distance and the delay
 * between steps. A Handler bound to the thread that builds the view makes one smooth step for each
 * MESSAGE_SCROLL message, turns around at either end and posts the next message, so the loop runs
 * until stopScroll clears the queue. Touches are intercepted, so the inner ScrollView never
 * scrolls by hand.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.ralvonex.light.R;

/**
 * 图片滚动
 */
public class ScrollImageView extends RelativeLayout {
    private static final String TAG = ScrollImageView.class.getSimpleName();
    private Context mContext;
    private ScrollView scrollView;
    private ImageView imageView;
    /**
     * Direction of the next step: true scrolls by +distance and false by -distance. It starts true
     * because the view begins at scrollY 0.
     */
    private boolean isScrollUp = true;
    /**
     * Both default to 0 when the attribute is missing. A distance of 0 keeps the view still while
     * the messages keep cycling.
     */
    private int timeInterval, distance;

    public ImageView getImageView() {
        return imageView;
    }

    public ScrollImageView(Context context) {
        this(context, null);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.layout_scroll_image_view, this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        imageView = (ImageView) findViewById(R.id.imageview);

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollImageView);
        // 属性下标：1 为滚动间隔，0 为每次滚动距离
        timeInterval = typedArray.getInteger(1, 0);
        distance = typedArray.getInteger(0, 0);
        typedArray.recycle();

        // Deferred through the scroll view's queue, so the first step runs only after construction
        // has finished.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageAtTime(MESSAGE_SCROLL, timeInterval);
            }
        });
    }

    private static final int MESSAGE_SCROLL = 0x0001;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_SCROLL) {
                int height = scrollView.getChildAt(0).getMeasuredHeight();
                int scrollY = scrollView.getScrollY();
                int scrollViewMeasuredHeight = scrollView.getHeight();
                if (isScrollUp) {
                    scrollView.smoothScrollBy(0, distance);
                } else {
                    scrollView.smoothScrollBy(0, distance * -1);
                }
                // The ends are tested with the scrollY read before this step's scroll starts. For
                // example, a 1000px child in a 400px viewport at scrollY 600 gives 400+600 >=
                // 1000, so the next step goes back. A child shorter than the viewport also passes
                // this test at scrollY 0, and the check below then sets the flag back to true.
                if (scrollViewMeasuredHeight + scrollY >= height) {
                    isScrollUp = false;
                }
                if (scrollY == 0) {
                    isScrollUp = true;
                }
                // Rescheduling on every message keeps the loop alive; stopScroll removing this
                // message ends it.
                handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, timeInterval);
            }
        }
    };

    public void stopScroll() {
        if (handler.hasMessages(MESSAGE_SCROLL)) {
            handler.removeMessages(MESSAGE_SCROLL);
        }
    }

    public ScrollImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event sends all gestures to this layout's own onTouchEvent, so the
        // child ScrollView never receives drags.
        return true;//将整个控件拦截，不允许子view的拦截
    }

}
