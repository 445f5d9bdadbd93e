/*
 * Callbacks for a splash ad. Only onLoaded(CYAdvertisement) must be implemented, and every other
 * method does nothing by default.
 */
package cn.ralvonex.ad.cy;

public interface SplashAdListener {
    default void onShown() { //广告暴露
    }

    default void onClosed() { //开屏广告倒计时结束关闭和点击广告后倒计时结束关闭的回调
    }

    default void onFailed() {
    }

    default void onClicked() { //开屏广告点击时回调
    }

    /**
     * The onFailed overloads are separate defaults, so overriding one does not receive calls made
     * to the others.
     */
    default void onFailed(int code) {
    }

    default void onFailed(int code, String errMessage) {
    }

    default void onLoaded(int code) {
    }

    void onLoaded(CYAdvertisement ad);

    default void onTick(long millisUntilFinished) { //广告剩余展示时间回调
    }

}
