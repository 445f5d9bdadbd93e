/*
 * Callback that receives a loaded CYAdvertisement together with its index.
 */
package cn.ralvonex.ad.cy;

public interface FeedAdListener {
    void onAdLoaded(CYAdvertisement ad, int index);
}
