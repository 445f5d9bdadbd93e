/*
 * Requests an interstitial bid through AdRequester and shows it one of two ways: through the
 * com.qq.e interstitial SDK, or through an InterstitialAdPopWindow that displays the bid's image.
 * loadAD parses the bids and acts on the first bid that has an extension. Extension type 101
 * passes the app and position ids to solveAD. Any other type stores the click URL and the bid for
 * show. The type, cmurl, cUrl and bid fields are written by the load callback and read by show,
 * destroy and the click handlers, so show only has something to display after onADReceive has
 * fired. Touch coordinates captured on the pop image go into the TouchMacros used whenever click
 * and monitoring URLs are reported.
 */
package com.by.kp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.by.kp.request.AdRequester;
import com.by.kp.e.Bid;
import com.by.kp.e.BidExt;
import com.by.kp.e.BidResponse;
import com.by.kp.e.SeatBid;
import com.by.kp.e.TouchMacros;
import com.by.kp.listener.InterstitialADListener;
import com.ads.sdk.util.ClassChecker;
import com.ads.sdk.util.ClickReporter;
import com.ads.sdk.util.Logger;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class InterstitialAD extends BaseAD {
    /**
     * Click-monitoring URLs from the last bid extension examined; reported on every click in both
     * display paths.
     */
    private String[] cmurl;
    /**
     * Click-through URL of the image ad; reported and handed to AppActivity when the image is
     * tapped.
     */
    private String cUrl;
    /**
     * First entry of the extension's aurl list; a non-101 bid only counts as received when this
     * list is non-empty.
     */
    private String aUrl;
    /**
     * Extension type of the last parsed bid: 101 routes show and destroy to the com.qq.e
     * interstitial, any other value to the pop window; it is 0 until a load sets it.
     */
    private int type;
    private String pid;
    private Bid bid;

    private Activity activity;
    private InterstitialADListener adListener;

    /**
     * Built in the constructor so its listeners are attached before any load; only shown for bids
     * whose type is not 101.
     */
    private InterstitialAdPopWindow adview;
    private com.qq.e.ads.interstitial.InterstitialAD inAD;
    /**
     * Shared by the touch listener, which fills in press and release coordinates, and by every
     * report call, so each report carries the last recorded touch position.
     */
    private TouchMacros macros;
    private PendingIntent mPendingIntent;//通知栏参数

    public InterstitialAD(Activity activity, String pid) {
        this(activity, pid, null);
    }

    /**
     * 插屏也支持通知敞口
     */
    public InterstitialAD(Activity activity, String pid, PendingIntent mPendingIntent) {
        this.activity = activity;
        this.mPendingIntent = mPendingIntent;
        this.pid = pid;
        macros = new TouchMacros();
        adview = new InterstitialAdPopWindow(activity);
        // On tap: notify the listener, add the last known location to the macros, report the click
        // and monitoring URLs, then open AppActivity with the click URL; onADLeftApplication fires
        // after the launch.
        adview.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onADClicked();
                }
                // When LocationHelper has no fix, the macros keep whatever lat and lon they
                // already held.
                if (null != LocationHelper.lastLocation) {
                    macros.setLat(LocationHelper.lastLocation.getLat());
                    macros.setLon(LocationHelper.lastLocation.getLon());
                }
                ClickReporter.report(cUrl, macros);
                if (cmurl != null && cmurl.length > 0) {
                    AdRequester.reportUrls(cmurl, macros);
                }
                Intent intent = new Intent(activity, AppActivity.class);
                intent.setAction("action.ad.interstitial");
                intent.putExtra("extra_ad_url", cUrl);
                // The field is read at click time, so a setPendingIntent call made after
                // construction still applies.
                if (null != InterstitialAD.this.mPendingIntent) {
                    intent.putExtra("notification_pending_intent", InterstitialAD.this.mPendingIntent);
                }
                // Started for result with request code 100, so the result is delivered to the host
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 100);
                if (adListener != null) {
                    adListener.onADLeftApplication();
                }
            }
        });

        // Records raw screen coordinates on press and on release; returning false leaves the event
        // unconsumed, so the image's click listener still fires.
        adview.setImageTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        macros.setDown_x(event.getRawX());
                        macros.setDown_y(event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        macros.setUp_x(event.getRawX());
                        macros.setUp_y(event.getRawY());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Called by the pop window's close button after the window has already dismissed itself.
        adview.setCloseListener(new InterstitialAdPopWindow.PopOncloseListenr() {
            @Override
            public void onClose() {
                if (adListener != null) {
                    adListener.onADClosed();
                }
            }
        });
    }

    /**
     * Builds and loads the com.qq.e interstitial on the UI thread, because the bid callback that
     * calls this may arrive on another thread; each SDK callback is forwarded to adListener.
     */
    private void solveAD(final String appId, final String posId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inAD = new com.qq.e.ads.interstitial.InterstitialAD(activity, appId, posId);
                inAD.setADListener(new com.qq.e.ads.interstitial.InterstitialADListener() {
                    @Override
                    public void onADClicked() {
                        // On this path only the cmurl list is reported on click; cUrl is not
                        // reported here.
                        if (cmurl != null && cmurl.length > 0) {
                            AdRequester.reportUrls(cmurl, macros);
                        }
                        if (adListener != null) {
                            adListener.onADClicked();
                        }
                    }

                    @Override
                    public void onADClosed() {
                        if (adListener != null) {
                            adListener.onADClosed();
                        }
                    }

                    @Override
                    public void onADExposure() {
                        if(adListener != null){
                            adListener.onADExposure();
                        }
                    }

                    @Override
                    public void onADLeftApplication() {
                        if (adListener != null) {
                            adListener.onADLeftApplication();
                        }
                    }

                    @Override
                    public void onADOpened() {
                        if (adListener != null) {
                            adListener.onADOpened();
                        }
                    }

                    @Override
                    public void onADReceive() {
                        if (adListener != null) {
                            adListener.onADReceive();
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        if (adListener != null) {
                            // Only the integer error code is forwarded to the caller; the rest of
                            // the AdError is dropped.
                            adListener.onNoAD(error.getErrorCode());
                        }
                    }
                });
                inAD.loadAD();
            }
        });
    }

    public void close() {
        destroy();
        if (adListener != null) {
            adListener.onADClosed();
        }
    }

    /**
     * Clears the listener first so no later callback reaches the caller, then releases whichever
     * display path the last bid's type selected; the pop window is dismissed only if it is
     * showing.
     */
    public void destroy() {
        adListener = null;
        if (type == 101) {
            if (inAD != null) {
                inAD.destroy();
            }
        } else {
            if (adview != null && adview.isShowing()) {
                adview.dismiss();
            }
        }
    }

    /**
     * Requests a bid only when hasPermission passes; otherwise it reports onADLoadFail(2005) and
     * logs. The request passes 0 and the secret field inherited from BaseAD.
     */
    public void loadAD() {
        if (hasPermission(activity)) {
            AdRequester.request(this.activity, pid, new AdRequester.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse result) {
                    // The loops skip bids with no extension and stop at the first bid that has
                    // one, with one exception: a non-101 bid with an empty aurl list is passed
                    // over and the loop moves to the next bid.
                    List<SeatBid> seatBids = result.getSeatbid();
                    if (seatBids != null) {
                        for (SeatBid seatBid : seatBids) {
                            for (Bid bid : seatBid.getBid()) {
                                BidExt adBidExt = bid.getExt();
                                if (adBidExt != null) {
                                    // Overwritten by every extension examined, so after the loops
                                    // cmurl belongs to the last bid looked at.
                                    cmurl = adBidExt.getCmurl();
                                    String[] tempArray = adBidExt.getMurl();
                                    // The murl list is reported as soon as the bid is parsed,
                                    // before anything is shown.
                                    if (tempArray.length > 0) {
                                        AdRequester.reportUrls(tempArray, macros);
                                    }
                                    type = adBidExt.getType();
                                    if (type == 101) {
                                        // If the com.qq.e interstitial class is absent at runtime,
                                        // a 101 bid fails with 2006 before any code touches that
                                        // class.
                                        if (!ClassChecker.hasClass("com.qq.e.ads.interstitial.InterstitialAD")) {
                                            if (adListener != null) {
                                                adListener.onADLoadFail(2006);
                                            }
                                            return;
                                        }
                                        String appId = adBidExt.getAppid();
                                        String posId = adBidExt.getPosid();
                                        String appName = adBidExt.getAppName();
                                        String packageName = adBidExt.getPkgName();
                                        // The GDTAD fields are first checked by reflection. They
                                        // are filled from the bid only when either one is still
                                        // empty and the bid supplies both values, so values the
                                        // host app already set are kept.
                                        if (ClassChecker.hasField("com.qq.e.ads.cfg.GDTAD", "APP_NAME") &&
                                                ClassChecker.hasField("com.qq.e.ads.cfg.GDTAD", "PKG_NAME")) {
                                            if ((TextUtils.isEmpty(GDTAD.APP_NAME) || TextUtils.isEmpty(GDTAD.PKG_NAME)) &&
                                                    !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName)) {
                                                GDTAD.APP_NAME = appName;
                                                GDTAD.PKG_NAME = packageName;
                                            }
                                        }
                                        // With an empty appId or posId nothing is loaded and no
                                        // listener callback fires, but the method still returns.
                                        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
                                            solveAD(appId, posId);
                                        }
                                        return;
                                    }
                                    cUrl = adBidExt.getCurl();
                                    InterstitialAD.this.bid = bid;
                                    String[] aUrlList = adBidExt.getAurl();
                                    // A bid with no image URL is passed over, but it has already
                                    // replaced cUrl and bid.
                                    if (aUrlList.length == 0) {
                                        continue;
                                    }
                                    aUrl = aUrlList[0];
                                    if (adListener != null) {
                                        adListener.onADReceive();
                                    }
                                    return;
                                }
                            }
                            // Runs once for each seat bid that produced no return, so two seat
                            // bids with no usable bid trigger onNoAD(1000) twice.
                            if (adListener != null) {
                                adListener.onNoAD(1000);
                            }
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onNoAD(1000);
                        }
                    }
                }

                @Override
                public void onFail(int reason) {
                    if (adListener != null) {
                        // Reason 1000 goes to onNoAD, the same code used for an empty response
                        // above; every other reason goes to onADLoadFail.
                        if (1000 == reason) {
                            adListener.onNoAD(reason);
                        } else {
                            adListener.onADLoadFail(reason);
                        }
                    }
                }
            }, 0, secret);
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            Logger.error("权限不足！");
        }
    }

    public void setADListener(InterstitialADListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Applies to clicks made after this call, since the image click listener reads the field when
     * tapped.
     */
    public void setPendingIntent(PendingIntent mPendingIntent) {
        this.mPendingIntent = mPendingIntent;
    }

    /**
     * Runs on the UI thread and picks the display path from the type set by the last load.
     */
    public void show() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == 101) {
                        if (inAD != null) {
                            inAD.show();
                        }
                    } else {
                        // showAd loads the image asynchronously, so the window appears later, or
                        // never if the bid has no aurl or the download fails.
                        if (bid != null) {
                            adview.showAd(activity, bid);
                        }

                        if (adListener != null) {
                            //这个回调应该在pop展示的时候回调
                            adListener.onADExposure();
                            adListener.onADOpened();
                        }
                    }
                }
            });
        }
    }
}
