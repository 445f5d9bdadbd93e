/*
 * Wraps one download as a Runnable: run hands the ad view's context and the picture URL to
 * AdImageUtils on whatever thread runs it.
 */
package cn.ralvonex.light.advertisement;

import android.view.View;

/**
 * Saves an ad's picture into the picture cache (AdImageUtils), off the UI thread, so that the ad
 * can show it from the local file later.
 */
class ImageLoadTask implements Runnable {
    private final View adView;
    private final String imageUrl;

    ImageLoadTask(View adView, String imageUrl) {
        this.adView = adView;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        AdImageUtils.downLoadImageSelectively(adView.getContext(), imageUrl);
    }
}
