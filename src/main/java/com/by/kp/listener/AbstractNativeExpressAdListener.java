/*
 * Adapter that implements all eleven NativeExpressADListener callbacks with empty bodies, so a
 * subclass overrides only the events it cares about.
 */
package com.by.kp.listener;

import com.by.kp.NativeExpressADItem;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 移动应用广告监听适配类,实现对应监听接口，用户可以选择重写需要的方法。
 */
public abstract class AbstractNativeExpressAdListener implements NativeExpressADListener {

    /**
     * Because the list is ignored here, loaded items are dropped unless a subclass overrides this.
     */
    @Override
    public void onADLoaded(List<NativeExpressADItem> list){}

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    /**
     * Both failure paths, onADLoadFail and onNoAD, are silent by default, so a subclass that does
     * not override them gets no signal when loading fails.
     */
    @Override
    public void onADLoadFail(int errorCode) {

    }

    @Override
    public void onNoAD(int errorCode) {

    }


}
