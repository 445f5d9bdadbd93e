/*
 * Click listener that passes a click to onNoDoubleClick only if more than one second has passed
 * since the last accepted click.
 */
package cn.ralvonex.light.reader.view.listener;

import android.view.View;

import java.util.Calendar;

/**
 * 防止连续快速点击事件
 */

public abstract class NoDoubleClickListener implements View.OnClickListener  {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    public NoDoubleClickListener() {
    }

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Strictly greater: a click 1000 ms after the last accepted one is dropped, one at 1001 ms
        // passes. Dropped clicks leave lastClickTime unchanged, and the initial 0 lets the first
        // click through.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View view);
}
