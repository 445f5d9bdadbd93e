/*
 * Callback receiving the text, path and image URL of a clicked picture.
 */
package cn.ralvonex.module;

/**
 * 图片被点击的
 */
public interface OnPictureClickedListener {
    public void onPictureClicked(final String text, final String path,
            final String imageUrl);
}
