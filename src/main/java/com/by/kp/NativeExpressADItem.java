/*
 * Pairs a GDT express view with its bid item and forwards click and exposure events to the item,
 * ignoring them when no item is set.
 */
package com.by.kp;

import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

public class NativeExpressADItem {
    private AdItem adItem;
    private NativeExpressADView adView;

    public AdItem getAdItem() {
        return adItem;
    }

    public NativeExpressADView getAdView() {
        return adView;
    }

    public void handleClick(View clickView) {
        // Passes no pending intent and a false flag, unlike NativeAD.handleClick.
        if (adItem != null)
            adItem.handleClick(clickView, null, false);
    }

    public void onExposured(View view) {
        if (adItem != null)
            adItem.onExposured(view);
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    public void setAdView(NativeExpressADView adView) {
        this.adView = adView;
    }
}
