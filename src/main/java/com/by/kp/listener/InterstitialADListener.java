package com.by.kp.listener;

/**
 * 插屏广告接口
 */
public interface InterstitialADListener {
    /**
     * 广告接收时回调
     */
    void onADReceive();

    /**
     * 广告加载失败时回调
     * @param errorCode
     */
    void onADLoadFail(int errorCode);
    /**
     *
     * 广告无服务时回调
     * @param errorCode
     */
    void onNoAD(int errorCode);

    /**
     * 广告曝光时回调
     */
    void onADExposure();

    /**
     * 广告打开时回调
     */
    void onADOpened();

    /**
     * 广告点击时回调
     */
    void onADClicked();

    /**
     * 广告关闭时回调
     */
    void onADClosed();

    /**
     * 离开应用广告时回调
     */
    void onADLeftApplication();
}
