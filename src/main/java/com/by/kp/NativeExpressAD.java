/*
 * Loads express ads for one placement and wraps each result in a NativeExpressADItem for the
 * listener. loadAD checks permissions, sends a bid request and inspects only the first item. For
 * type 101 it starts a GDT NativeExpressAD load at the configured size and forwards each of its
 * callbacks to the listener. For other types it wraps every bid item without a view. Code 1000 and
 * empty lists report onNoAD; other request failures report onADLoadFail.
 */
package com.by.kp;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.by.kp.request.AdRequester;
import com.by.kp.e.BidResponse;
import com.by.kp.listener.NativeExpressADListener;
import com.ads.sdk.util.ClassChecker;
import com.ads.sdk.util.Logger;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD extends BaseAD {
    private Activity act;
    private String pid;
    /**
     * Size handed to the GDT loader; the three-argument constructor uses ADSize(-1, -2).
     */
    private ADSize adSize;
    private NativeExpressADListener adListener;
    /**
     * Type of the first item from the latest successful bid.
     */
    private int type;

    /**
     * GDT express loader, created anew for each type-101 response.
     */
    private com.qq.e.ads.nativ.NativeExpressAD nativeExpressAD;

    public NativeExpressAD(@NonNull Activity act, @NonNull String pid, @NonNull NativeExpressADListener adListener) {
        // Three-argument form with a fixed default size; in the full constructor the size comes
        // before pid.
        this(act, new ADSize(-1, -2), pid, adListener);
    }

    public void loadAD() {
        // If the BaseAD permission check fails, the request is skipped and 2005 is reported.
        if (hasPermission(act)) {
            AdRequester.request(act, pid, new AdRequester.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse response) {
                    List<AdItem> list = response.getAdItems();
                    // A null item list or a missing listener ends the callback with no call made.
                    if (list != null) {
                        if (adListener != null) {
                            if (list.isEmpty()) {
                                adListener.onNoAD(1000);
                                return;
                            }
                            // Only this first item decides the path, and it is later attached to
                            // every GDT view.
                            AdItem adItem = list.get(0);
                            // Stored on the instance and overwritten by each successful response.
                            type = adItem.getType();

                            // type 101 is served through the GDT SDK
                            if (type == 101) {
                                // The app and position ids select the GDT placement; the names
                                // below are copied into the static fields of GDTAD.
                                String appID = adItem.getAppID();
                                String posID = adItem.getPosID();

                                String appName = adItem.getAppName();
                                String pkgName = adItem.getPkgName();

                                // fill in the GDT app and package names only if the SDK has them and they are still unset
                                if (ClassChecker.hasField("com.qq.e.ads.cfg.GDTAD", "APP_NAME") && ClassChecker.hasField
                                        ("com.qq.e.ads.cfg.GDTAD", "PKG_NAME") && (TextUtils
                                        .isEmpty(GDTAD.APP_NAME) || TextUtils
                                        .isEmpty(GDTAD.PKG_NAME)) && !TextUtils
                                        .isEmpty(appName) && !TextUtils.isEmpty(pkgName)) {

                                    // These are process-wide static fields. Values set by the
                                    // first qualifying response stay in place, and later responses
                                    // fill them only while one of them is still empty.
                                    GDTAD.APP_NAME = appName;
                                    GDTAD.PKG_NAME = pkgName;
                                }
                                // Both ids empty means no GDT load is possible, so onNoAD(1000) is
                                // reported; one id alone is enough to proceed.
                                if (TextUtils.isEmpty(appID) && TextUtils.isEmpty(posID)) {
                                    adListener.onNoAD(1000);
                                } else {
                                    nativeExpressAD = new com.qq.e.ads.nativ.NativeExpressAD(act, adSize, appID, posID, new com.qq.e.ads.nativ.NativeExpressAD.NativeExpressADListener() {
                                        @Override
                                        public void onADClicked(NativeExpressADView nativeExpressADView) {
                                            // Each event below is forwarded unchanged to the
                                            // listener with the same view, after a null check.
                                            if (adListener != null)
                                                adListener.onADClicked(nativeExpressADView);
                                        }

                                        @Override
                                        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                                            if (adListener != null)
                                                adListener.onADCloseOverlay(nativeExpressADView);
                                        }

                                        @Override
                                        public void onADClosed(NativeExpressADView nativeExpressADView) {
                                            if (adListener != null)
                                                adListener.onADClosed(nativeExpressADView);
                                        }

                                        @Override
                                        public void onADExposure(NativeExpressADView nativeExpressADView) {
                                            if (adListener != null)
                                                adListener.onADExposure(nativeExpressADView);
                                        }

                                        @Override
                                        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                                            if (adListener != null)
                                                adListener.onADLeftApplication(nativeExpressADView);
                                        }

                                        @Override
                                        public void onADLoaded(List<NativeExpressADView> list) {
                                            // Every returned view is paired with the same first
                                            // bid item, so clicks and exposures on any wrapper go
                                            // to that item.
                                            List<NativeExpressADItem> adViewList = new ArrayList<>();
                                            for (NativeExpressADView adView : list) {
                                                // Each wrapper holds both the GDT view for display
                                                // and the bid item for click and exposure handling.
                                                NativeExpressADItem item = new NativeExpressADItem();
                                                item.setAdView(adView);
                                                item.setAdItem(adItem);
                                                adViewList.add(item);
                                            }
                                            if (adListener != null)
                                                adListener.onADLoaded(adViewList);
                                        }

                                        @Override
                                        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                                            if (adListener != null)
                                                adListener.onADOpenOverlay(nativeExpressADView);
                                        }

                                        @Override
                                        public void onNoAD(AdError adError) {
                                            // Unlike the bid path, the GDT error code is forwarded
                                            // as it is, not replaced by 1000.
                                            if (adListener != null)
                                                adListener.onNoAD(adError.getErrorCode());
                                        }

                                        @Override
                                        public void onRenderFail(NativeExpressADView nativeExpressADView) {
                                            if (adListener != null)
                                                adListener.onRenderFail(nativeExpressADView);
                                        }

                                        @Override
                                        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                                            if (adListener != null)
                                                adListener.onRenderSuccess(nativeExpressADView);
                                        }
                                    });
                                    // Asks the GDT SDK for one ad; results come back through the
                                    // listener above.
                                    nativeExpressAD.loadAD(1);
                                }
                            } else {
                                // Non-101 items get wrappers with no view, so getAdView returns
                                // null for them and callers must render from the AdItem.
                                List<NativeExpressADItem> adViewList = new ArrayList<>();
                                for (AdItem item : list) {
                                    NativeExpressADItem exItem = new NativeExpressADItem();
                                    exItem.setAdItem(item);
                                    adViewList.add(exItem);
                                }
                                if (adListener != null)
                                    adListener.onADLoaded(adViewList);
                            }
                        }
                    }
                }

                @Override
                public void onFail(int errCode) {
                    if (adListener != null) {
                        // Code 1000 means no fill here; all other codes count as load failures.
                        if (errCode == 1000)
                            adListener.onNoAD(errCode);
                        else
                            adListener.onADLoadFail(errCode);
                    }
                }
            }, 0L, secret);
        } else {
            if (adListener != null)
                adListener.onADLoadFail(2005);
            Logger.error("permission error!");
        }

    }

    public NativeExpressAD(Activity act, ADSize adSize, String pid, NativeExpressADListener adListener) {
        this.act = act;
        this.pid = pid;
        this.adListener = adListener;
        // Stored as given; a null size reaches the GDT loader unchanged.
        this.adSize = adSize;
    }
}
