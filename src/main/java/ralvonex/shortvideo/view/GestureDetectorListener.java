/*
 * Implementers must supply the eleven abstract callbacks; the exposure start, exposure end and
 * touch-down hooks default to doing nothing.
 */
package ralvonex.shortvideo.view;

/**
 * The gestures of the record preview: scrolls, pinches, swipes, taps and the exposure drag.
 */
public interface GestureDetectorListener {
    void onScrollBegin();

    void onScrollEnd();

    void onScaleBegin();

    void onScaleEnd();

    void onSwipeLeft();

    void onSwipeRight();

    void onSwipeUp();

    void onSwipeDown();

    void onSingleTap();

    /**
     * The distance arrives as a whole number, one call per increase or decrease.
     */
    void onExposureIncrease(int distance);

    void onExposureDecrease(int distance);

    default void onExposureAdjustStart() {
    }

    default void onExposureAdjustEnd() {
    }

    default void onTouchDown() {
    }
}
