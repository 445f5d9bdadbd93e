/*
 * Callback told whether a checked image is too small or of normal size.
 */
package cn.ralvonex.light.module;

public interface ImageCheckListener {

    public void OnImageSizeTooSmall();

    public void OnImageSizeNormal();

}
