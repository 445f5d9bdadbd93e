/*
 * Splash ad events: click, dismiss, show, no ad, and countdown tick in milliseconds.
 */
package cn.ralvonex.light.cyadvertisement;

public interface SplashAdStateListener {

    void notifyAdClicked();

    void notifyDismiss();

    void notifyShow();

    void notifyNoAd();

    void notifyAdTick(long ms);
}
