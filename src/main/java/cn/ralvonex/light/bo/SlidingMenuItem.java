/*
 * Immutable menu entry holding a key, a title and an int resource id, all fixed by the constructor
 * and exposed only through getters; nothing checks them for null.
 */
package cn.ralvonex.light.bo;

public class SlidingMenuItem {
    private final String mKey;
    private final String mTitle;
    private final int mDrawableResId;

    public SlidingMenuItem(String key, String title, int drawableResId) {
        mKey = key;
        mTitle = title;
        mDrawableResId = drawableResId;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }
}
