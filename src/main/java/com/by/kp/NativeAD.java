/*
 * Loads a native ad for one placement id and hands the result to a listener. loadAD checks
 * permissions, sends a bid request, and looks only at the first returned item to pick a path: type
 * 101 is filled through a GDT SDK native load, and any other type delivers the whole bid list
 * unchanged. A failed request with code 1000, or an empty list, reports onNoAD; other request
 * failures report onADLoadFail. handleClick passes clicks back to the item along with the pending
 * intent held here.
 */
package com.by.kp;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.by.kp.request.AdRequester;
import com.by.kp.e.BidResponse;
import com.by.kp.listener.NativeAdListener;
import com.ads.sdk.util.ClassChecker;
import com.ads.sdk.util.Logger;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD extends BaseAD {
    private Context context;
    private String pid;
    private NativeAdListener adListener;
    /**
     * Optional intent handed to AdItem.handleClick. It may be null, and it is set either by the
     * four-argument constructor or by setPendingIntent before a click.
     */
    private PendingIntent mPendingIntent;
    /**
     * Type of the first item from the last successful bid, written inside the callback.
     */
    private int type;

    /**
     * Holds the GDT loader created for a type-101 response; it is replaced on each such response.
     */
    com.qq.e.ads.nativ.NativeAD navAD;

    public NativeAD(Context context, String pid, NativeAdListener adListener) {
        // Delegates with no pending intent; one can be supplied later through setPendingIntent.
        this(context, pid, adListener, null);
    }

    public void handleClick(View view, AdItem adItem) {
        // The true flag is passed to AdItem unchanged; NativeExpressADItem passes false instead.
        adItem.handleClick(view, mPendingIntent, true);
    }

    public void loadAD() {
        // If the BaseAD permission check fails, no request is made; the listener gets 2005 and the
        // failure is logged.
        if (hasPermission(context)) {
            AdRequester.request(context, pid, new AdRequester.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse response) {
                    // A null list ends the callback silently, with no listener call at all.
                    List<AdItem> list = response.getAdItems();
                    if (list != null) {
                        // Results are dropped entirely when no listener was given, so no GDT load
                        // is started either.
                        if (adListener != null) {
                            if (list.isEmpty()) {
                                adListener.onNoAD(1000);
                                return;
                            }
                            // Only the first item is inspected. Its aurls are captured as final
                            // because the GDT callback below reads them later.
                            final AdItem adItem = list.get(0);
                            final String[] aurls = adItem.getAurl();
                            type = adItem.getType();
                            // type 101 is served through the GDT SDK
                            if (type == 101) {
                                // Guards against the GDT classes being absent at runtime, which
                                // would otherwise fail when the loader is constructed below.
                                if (!ClassChecker.exists("com.qq.e.ads.nativ.NativeAD")) {
                                    adListener.onADLoadFail(2006);
                                    return;
                                }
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

                                    GDTAD.APP_NAME = appName;
                                    GDTAD.PKG_NAME = pkgName;
                                }
                                // Both ids empty means there is nothing to load; one non-empty id
                                // is enough to attempt the GDT request.
                                if (TextUtils.isEmpty(appID) && TextUtils.isEmpty(posID)) {
                                    adListener.onNoAD(1000);
                                } else {
                                    navAD = new com.qq.e.ads.nativ.NativeAD(context, appID, posID,
                                            new com.qq.e.ads.nativ.NativeAD.NativeAdListener() {
                                                @Override
                                                public void onADError(NativeADDataRef adDataRef, AdError adError) {
                                                    if (adListener != null) {
                                                        int errCode = adError.getErrorCode();
                                                        adListener.onADLoadFail(errCode);
                                                    }
                                                }

                                                @Override
                                                public void onADLoaded(List<NativeADDataRef> list) {
                                                    // Any exception while copying fields is logged and
                                                    // reported as onNoAD(1000).
                                                    try {
                                                        List<AdItem> adItems = new ArrayList<>();
                                                        for (NativeADDataRef item : list) {
                                                            // When the bid carried no aurls, the GDT image url
                                                            // becomes the only image address; for example, an
                                                            // empty array is replaced by a one-element array
                                                            // holding getImgUrl().
                                                            if (aurls.length <= 0) {
                                                                String[] aurls = {item
                                                                        .getImgUrl()};
                                                                adItem.setAurl(aurls);
                                                            } else {
                                                                adItem.setAurl(aurls);
                                                            }
                                                            adItem.setText(item.getDesc());
                                                            adItem.setTitle(item.getTitle());
                                                            adItem.setStype(item.getAdPatternType());
                                                            adItem.setAdDataRef(item);

                                                            adItems.add(adItem);
                                                        }
                                                        // An empty GDT list reaches onNoAD here; a null one
                                                        // throws in the loop and reaches onNoAD through the
                                                        // catch.
                                                        if (adItems.size() > 0 && adItem
                                                                .getAdDataRef() != null) {
                                                            adListener.onADLoaded(adItems);
                                                        } else {
                                                            adListener. onNoAD(1000);
                                                        }
                                                    } catch (Exception e) {
                                                        Logger.error(e.getMessage());
                                                        if (adListener != null)
                                                            adListener. onNoAD(1000);
                                                    }
                                                }

                                                @Override
                                                public void onNoAD(AdError adError) {
                                                    // The GDT error code is not forwarded; every no-ad
                                                    // outcome here is reported as 1000.
                                                    if (adListener != null)
                                                        adListener.onNoAD(1000);
                                                }

                                                @Override
                                                public void onADStatusChanged(NativeADDataRef adDataRef) {

                                                }
                                            });
                                    // Requests one ad from the GDT SDK; results arrive through the
                                    // callbacks above.
                                    navAD.loadAD(1);

                                }
                            } else {
                                // Non-101 types deliver the complete bid list, not just the first
                                // item that was checked.
                                adListener.onADLoaded(list);
                            }
                        }
                    }
                }

                @Override
                public void onFail(int errCode) {
                    if (adListener != null) {
                        // Only 1000 is treated as a no-fill; any other request error code goes to
                        // onADLoadFail.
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

    public void setPendingIntent(PendingIntent pendingIntent) {
        // Takes effect on the next handleClick, because clicks read the field at call time.
        this.mPendingIntent = pendingIntent;
    }

    public NativeAD(Context context, String pid, NativeAdListener adListener, PendingIntent pendingIntent) {
        this.context = context;
        this.pid = pid;
        this.adListener = adListener;
        this.mPendingIntent = pendingIntent;
    }
}
