/*
 * A button that runs a per-second countdown on the main-thread Handler after init is called.
 * During the countdown it is unclickable and shows a formatted progress string. At zero it
 * restores the initial text and becomes clickable again. init must run before any countdown
 * because it supplies the Context and string ids that the runnable reads.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 带倒计时的Button
 *
 */
public class CountDownButton extends Button {
    private static final String TAG = CountDownButton.class.getSimpleName();
    private final Handler handler = new Handler();
    private Context context;
    private View.OnClickListener listener;
    private int maxCountDown;
    private int initialString;
    private int processString;
    private boolean initialEnable;
    private int countDown;
    /**
     * Each run shows the current count and then decrements it, so maxCountDown 3 shows 3, 2 and 1
     * at 0s, 1s and 2s, and restores the initial state at 3s.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            if (countDown == 0) {
                setClickable(true);
                setText(context.getString(initialString));
                // Stops the chain, because this branch returns before the one-second repost.
                handler.removeCallbacks(runnable);
                return;
            } else {
                setClickable(false);
                // processString is a format resource, and countDown is passed as its argument.
                setText(context.getString(processString, countDown));
                countDown--;
            }
            // 每秒执行一次
            handler.postDelayed(this, 1000);
        }
    };

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        setText(initialString);
        // setOnClickListener makes the view clickable, so setClickable below must come after it to
        // apply initialEnable.
        setOnClickListener(listener);
        if (initialEnable) {
            // With a count of zero, the first run restores the initial text and makes the button
            // clickable at once instead of counting down.
            countDown = 0;
        } else {
            countDown = maxCountDown;
        }
        // 设置Button的初始状态
        setClickable(initialEnable);
        handler.post(runnable);
    }

    public void init(Context context, int maxCountDown, int initialString, int processString,
                     boolean initialEnable, View.OnClickListener listener) {
        this.context = context;
        this.maxCountDown = maxCountDown;
        this.initialString = initialString;
        this.processString = processString;
        this.initialEnable = initialEnable;
        this.listener = listener;
        initView();
    }

    /**
     * 重置倒计时
     */
    public void resetCountDown() {
        // Removing pending callbacks first keeps a single chain running; two chains would
        // decrement twice per second.
        this.countDown = this.maxCountDown;
        // 先将Handler中的Runnable对象remove
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }
}
