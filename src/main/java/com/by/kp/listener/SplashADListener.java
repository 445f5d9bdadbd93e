package com.by.kp.listener;

public interface SplashADListener {
    /**
     * 广告加载无数据时回调
     * @param errorCode
     */
    void onNoAD(int errorCode);

    /**
     * 广告加载失败时回调
     * @param errorCode
     */
    void onADLoadFail(int errorCode);

    /**
     * 广告曝光时回调
     */
    void onADExposure();

    /**
     * 广告完全展示时回调
     */
    void onADPresent();

    /**
     * 广告点击时回调
     */
    void onADClicked();

    /**
     * 广告计时回调
     * @param tick
     */
    void onADTick(long tick);

    /**
     * 广告关闭时回调
     */
    void onADDismissed();
}
