package cn.ralvonex.light.module;

/**
 * Asks the implementer to show the previous or next photo.
 */
public interface PhotoGestureListener {
    void moveToPrePhoto();

    void moveToNextPhoto();
}
