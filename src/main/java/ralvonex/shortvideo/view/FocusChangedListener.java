/*
 * A single-method interface, so a lambda can implement it.
 */
package ralvonex.shortvideo.view;

/**
 * Told where in the preview the user tapped to focus (view coordinates).
 */
public interface FocusChangedListener {
    void onFocusChanged(float x, float y);
}
