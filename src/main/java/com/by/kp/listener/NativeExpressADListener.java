package com.by.kp.listener;

import com.by.kp.NativeExpressADItem;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public interface NativeExpressADListener {
    /**
     * 自定义模板广告加载成功时回调 NativeExpressADItem对象列表
     * @param list
     */
    void onADLoaded(List<NativeExpressADItem> list);

    /**
     * 自定义渲染广告样式成功时回调
     * @param nativeExpressADView
     */
    void onRenderSuccess(NativeExpressADView nativeExpressADView);

    /**
     * 广告样式出错时回调
     * @param nativeExpressADView
     */
    void onRenderFail(NativeExpressADView nativeExpressADView);

    /**
     * 广告曝光时回调
     * @param nativeExpressADView
     */
    void onADExposure(NativeExpressADView nativeExpressADView);

    /**
     * 广告被点击时回调
     * @param nativeExpressADView
     */
    void onADClicked(NativeExpressADView nativeExpressADView);

    /**
     * 广告被关闭时触发
     * @param nativeExpressADView
     */
    void onADClosed(NativeExpressADView nativeExpressADView);

    /**
     *点击打开应用广告时回调
     * @param nativeExpressADView
     */
    void onADLeftApplication(NativeExpressADView nativeExpressADView);

    /**
     * 点击浮层被首次展示时回调
     * @param nativeExpressADView
     */
    void onADOpenOverlay(NativeExpressADView nativeExpressADView);

    /**
     * 点击浮层被关闭时回调
     * @param nativeExpressADView
     */
    void onADCloseOverlay(NativeExpressADView nativeExpressADView);
    /**
     * 模板广告加载失败时回调
     * @param errorCode
     */
    void onADLoadFail(int errorCode);

    /**
     *  广告加载无数据时回调
     * @param errorCode
     */
    void onNoAD(int errorCode);
}
