/*
 * Adapter that implements every NativeAdListener callback as a no-op, so subclasses override only
 * the ones they need.
 */
package com.by.kp.listener;

import com.by.kp.AdItem;

import java.util.List;

public abstract class AbstractNativeAdListener implements NativeAdListener {

    @Override
    public void onADLoaded(List<AdItem> list) {}

    @Override
    public void onADLoadFail(int errorCode) {}

    @Override
    public void onNoAD(int errorCode) {

    }
}
