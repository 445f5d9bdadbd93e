/*
 * Opens the picture viewer for an image URL, but only while the activity that owns it is still
 * live.
 */
package cn.ralvonex.twitter;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvonex.light.module.ActivityBuilder;

/**
 * Shows a picture of the feed, tapped in a list, in the picture viewer.
 */
public class PictureInternalHelper {

    /**
     * The activity the viewer is started from; it is kept for the helper's whole life.
     */
    private final Activity mActivity;

    public PictureInternalHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Does nothing without a URL or once the activity is gone.
     */
    public void showPicture(String imageUrl) {
        // Checking isFinishing keeps a tap that arrives while the screen is closing from starting
        // a new activity on top of it.
        if (TextUtils.isEmpty(imageUrl) || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ActivityBuilder.showPictureActivity(mActivity, imageUrl);
    }
}
