/*
 * Each press overwrites the stored down point and each release the up point, so only the latest
 * gesture is kept.
 */
package cn.ralvonex.light.advertisement;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps where the last touch on an ad view went down and came up (raw screen coordinates), the
 * points that ad click reports carry. It never consumes the touch, so the view's click listeners
 * still fire.
 */
class AdTouchListener implements View.OnTouchListener {
    private final View adView;
    private float downX, downY, upX, upY;

    AdTouchListener(View adView) {
        this.adView = adView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves, and presses or releases of a second finger, fall to default and leave the stored
        // points unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getRawX();
                upY = event.getRawY();
                break;
            default:
                break;
        }
        return false;
    }
}
