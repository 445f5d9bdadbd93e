package cn.ralvonex.light.advertisement;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches touches on a note ad: it remembers where the last press went down (view coordinates)
 * and lets the touch go on to the click handling.
 */
class AdTouchListener implements View.OnTouchListener {

    private final RalvonexNoteAdView adView;
    private float downX = -1;
    private float downY = -1;

    AdTouchListener(RalvonexNoteAdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return false;
    }
}
