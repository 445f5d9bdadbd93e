/*
 * Filters clicks so that onClickNoDouble runs only when more than 800 ms have passed since the
 * last click this listener let through.
 */
package cn.ralvonex.light.module;

import android.view.View;

public abstract class OnClickNoDoubleListener implements View.OnClickListener {
    private static final int DELAYTIME = 800;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (((currentTime - lastClickTime) > DELAYTIME)) {
            lastClickTime = currentTime;
            onClickNoDouble(v);
        }
    }

    public abstract void onClickNoDouble(View view);
}
