/*
 * A single-method interface, so a lambda can take the ratio.
 */
package ralvonex.shortvideo.view;

/**
 * Told the zoom the user pinched to, from 0 (none) to 1 (full).
 */
public interface ZoomChangedListener {
    void onZoomChanged(float zoomRatio);
}
