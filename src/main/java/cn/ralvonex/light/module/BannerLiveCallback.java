/*
 * Receives whether the live banner should be shown or hidden.
 */
package cn.ralvonex.light.module;

public interface BannerLiveCallback {

    void showLiveBanner(boolean isShow);
}
