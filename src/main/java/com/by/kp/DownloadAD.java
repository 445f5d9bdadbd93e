/*
 * Loads download ads, records their exposure and clicks, resolves each ad's download link and
 * reports its download progress. Every ad is kept as a DownloadItem in the shared SdkContext.dm
 * store. loadAD requests bids and saves each returned item, and the static methods later fetch an
 * item back by the string they are given and work on it. onExposured creates the item's mc, which
 * the click reports and the click-info request later send. getDownloadInfo answers on a new thread
 * through its listener, and reportDownloadStatus only moves an item's status forward, firing the
 * tracking URLs whose key matches the new status.
 */
package com.by.kp;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ads.sdk.util.ErrorLogger;
import com.by.kp.request.AdRequester;
import com.by.kp.e.BidResponse;
import com.by.kp.e.Geo;
import com.by.kp.e.Tracking;
import com.by.kp.e.TouchMacros;
import com.by.kp.listener.DownloadAdListener;
import com.by.kp.listener.DownloadInfoListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 下载广告
 */
public class DownloadAD extends BaseAD {
    private static final String TAG = "DownloadAD";

    /**
     * Items of this type already carry their download link in dUrl; every other type must first
     * resolve it through a click-info request in getGDTAd.
     */
    public static final int TYPE_PEAR_APK = 2;
    /**
     * 3600 * 1000 * 1 = 3,600,000 ms, applied as the new expiry offset each time a status is
     * reported for an item not of TYPE_PEAR_APK.
     */
    public static final long EXPIRE_INVERVAL = 3600 * 1000 * 1;// 广告逻辑有效期为1个小时

    private Context context;
    private String pid;
    private DownloadAdListener adListener;
    /**
     * True when no expiry check is pending; loadAD clears it before starting the delayed check
     * thread and that thread sets it back, so repeated loads do not start another check while one
     * waits.
     */
    private boolean goCheckExpire = true;
    private PendingIntent mPendingIntent;

    public void setPendingIntent(PendingIntent pendingIntent) {
        mPendingIntent = pendingIntent;
    }

    public DownloadAD(Context context, String pid, DownloadAdListener adListener) {
        this(context, pid, adListener, null);
    }

    public DownloadAD(Context context, String pid, DownloadAdListener adListener, PendingIntent pendingIntent) {
        this.context = context;
        this.pid = pid;
        this.adListener = adListener;
        mPendingIntent = pendingIntent;
    }

    /**
     * Looks the item up by link, fires its click-report URLs on the caller's thread, then resolves
     * the download link on a new thread and answers with onSuccess(link) or onFailed; an unknown
     * link logs error 539 and fails at once.
     */
    public static void getDownloadInfo(String link, DownloadInfoListener listener) {
        DownloadItem item = SdkContext.dm.getItem(link);
        if (item == null) {
            ErrorLogger.logError(539, new Object[0]);
            listener.onFailed();
            return;
        }
        handleClick(item);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For type 2, success needs a non-empty dUrl and a successful save; otherwise
                    // onFailed is reported.
                    if (item.getType() == TYPE_PEAR_APK) {
                        if (listener != null && !TextUtils.isEmpty(item.getDUrl()) && SdkContext.dm.saveItem(item)) {
                            listener.onSuccess(item.getDUrl());
                        } else if (listener != null) {
                            listener.onFailed();
                        }
                    } else {
                        // Other types need a click-info round trip; any exception it throws, such
                        // as a missing JSON key, is caught below and reported as onFailed.
                        getGDTAd(item, listener);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    ErrorLogger.logException(e, 100, new Object[0]);
                }
            }
        }).start();
    }

    /**
     * Requests click info for the item's dUrl, stores the returned clickid and dstlink on the
     * item, and succeeds with dstlink only when both are non-empty and the item saves.
     */
    private static void getGDTAd(final DownloadItem item, DownloadInfoListener listener) throws Exception {
        String result = null;
        String clickId = null;
        String regional_url = null;
        String durl = item.getDUrl();
        if (!TextUtils.isEmpty(durl)) {
            // Forces the action flag: a URL containing "acttype=&" becomes "acttype=1&", while one
            // already containing "acttype=1" is left as it is.
            if (!durl.contains("acttype=1")) {
                durl = durl.replace("acttype=", "acttype=1");
            }
            // The rewritten URL is kept on the item so the saved copy matches what was requested.
            item.setDUrl(durl);
            // The item's mc, created at exposure, is sent along with the request.
            result = AdRequester.requestClickInfo(durl, item.getMc());
            if (TextUtils.isEmpty(result)) {
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            } else {
                ErrorLogger.logDebug(804, result);
                // The body must hold an object data with string keys clickid and dstlink;
                // getJSONObject and getString throw JSONException when a key is absent, which ends
                // the method.
                JSONObject rootJson = new JSONObject(result);
                JSONObject data = rootJson.getJSONObject("data");
                if (data != null) {
                    clickId = data.getString("clickid");
                    regional_url = data.getString("dstlink");
                    item.setClickID(clickId);
                    item.setDstLink(regional_url);
                }
            }
        } else {
            if (listener != null) {
                listener.onFailed();
            }
        }

        if (listener != null) {
            if (!TextUtils.isEmpty(regional_url) && !TextUtils.isEmpty(clickId) && SdkContext.dm.saveItem(item)) {
                listener.onSuccess(regional_url);
            } else {
                listener.onFailed();
            }
        }
    }

    /**
     * Fires the click-report URLs with the item's touch and location macros; failures are only
     * logged, so the link lookup still goes ahead.
     */
    private static void handleClick(final DownloadItem item) {
        try {
            String[] cmurls = item.getCmurl();
            TouchMacros macros = item.getMc();
            if (cmurls != null && cmurls.length > 0) {
                AdRequester.reportUrls(cmurls, macros);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, 100, new Object[0]);
        }
    }

    /**
     * 广告曝光
     */
    public static void onExposured(final View view, String link) {
        // Runs once per item: the exposured flag is set before any reporting, so later calls for
        // the same link return at once even if the reporting below fails.
        try {
            final DownloadItem item = SdkContext.dm.getItem(link);
            if (item == null) {
                return;
            }
            if (item.getExposured()) {
                return;
            } else {
                item.setExposured(true);
            }

            // A fresh mc replaces any earlier one; it holds the last known latitude and
            // longitude if there are any, and later the touch coordinates.
            TouchMacros metrics = new TouchMacros();
            item.setMc(metrics);
            Geo location = LocationHelper.lastLocation;
            if (location != null) {
                metrics.setLat(location.getLat());
                metrics.setLon(LocationHelper.lastLocation.getLon());
            }
            String[] murl = item.getMurl();
            if (view != null) {
                final TouchMacros finalMetrics = item.getMc();
                // Every touch event on the view is handled: DOWN and UP store raw screen
                // coordinates in the item's mc, and the item is saved after each event, MOVE
                // included, so the stored macros stay current for the click report.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (finalMetrics != null && item != null) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    finalMetrics.setDown_x(event.getRawX());
                                    finalMetrics.setDown_y(event.getRawY());
                                    break;
                                case MotionEvent.ACTION_UP:
                                    finalMetrics.setUp_x(event.getRawX());
                                    finalMetrics.setUp_y(event.getRawY());
                                    break;
                            }
                            SdkContext.dm.saveItem(item);
                        }
                        // Returning false leaves the event unconsumed, so the view's own click
                        // handling still runs.
                        return false;
                    }
                });
            }
            // Exposure URLs are reported with the fresh macros, which at this point hold only the
            // location.
            if (murl.length > 0) {
                AdRequester.reportUrls(murl, metrics);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, 100, new Object[0]);
        }
    }

    /**
     * 下载状态上报
     */
    public static void reportDownloadStatus(String packageName, int status) {
        // Items are found by package name here; the new status is stored, items not of
        // TYPE_PEAR_APK get their expiry pushed an hour ahead, and the first tracking whose key
        // equals the status has its URLs reported with the item's click ID.
        try {
            DownloadItem downloadItem = SdkContext.dm.getItem(packageName);
            if (downloadItem == null) {
                return;
            }

            // Example: with stored status 2, a report of 1 or 2 returns here, while 3 is stored,
            // saved and fires the trackings keyed 3; a new item holds 0, so its first report of 1
            // passes.
            if (status <= downloadItem.getStatus()) {
                return;
            }
            downloadItem.setStatus(status);

            if (downloadItem.getType() != TYPE_PEAR_APK) {
                // A report at time T ms sets the expiry to T + 3,600,000.
                downloadItem.setExpireTime(System.currentTimeMillis() + EXPIRE_INVERVAL);
            }
            // Statuses 1 to 3 are saved here; DOWNLOAD_INSTALLED (4) is not, but its trackings are
            // still reported below.
            switch (status) {
                case DownloadItem.DOWNLOAD_STARTED:
                    SdkContext.dm.saveItem(downloadItem);
                    break;
                case DownloadItem.DOWNLOAD_FINISHED:
                    SdkContext.dm.saveItem(downloadItem);
                    break;
                case DownloadItem.DOWNLOAD_INSTALL_STARTED:
                    SdkContext.dm.saveItem(downloadItem);
                    break;
            }
            List<Tracking> trackings = downloadItem.getTrackings();
            if (trackings == null) {
                return;
            }
            Tracking tracking = null;
            // Only the first tracking whose key matches is used.
            for (Tracking track : trackings) {
                if (track.getTracking_key() == status) {
                    tracking = track;
                    break;
                }
            }
            if (tracking != null) {
                String[] tracking_values = tracking.getTracking_value();
                if (tracking_values.length > 0) {
                    String clickID = downloadItem.getClickID();
                    // Items resolved through getGDTAd carry the clickid it stored, which goes with
                    // every tracking URL.
                    AdRequester.reportTrackingUrls(tracking_values, clickID);
                }
            }

        } catch (Exception e) {
            ErrorLogger.logException(e, 100, new Object[0]);
        }
    }

    /**
     * Requests bids for pid when hasPermission passes, and otherwise fails with 2005 and logs
     * error 510. On success every returned item is saved before onADLoaded, and an empty or
     * missing list becomes onNoAD(1000); failure code 1000 also maps to onNoAD, while any other
     * code goes to onADLoadFail.
     */
    public void loadAD() {
        if (hasPermission(context)) {
            AdRequester.request(context, pid, new AdRequester.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse bidResponse) {
                    List<DownloadItem> ads = bidResponse.getDownloadItems();
                    // Items are saved only when a listener exists; with a null listener the
                    // returned bids are dropped.
                    if (ads != null && ads.size() > 0 && adListener != null) {
                        for (DownloadItem downloadItem : ads) {
                            SdkContext.dm.saveItem(downloadItem);
                        }
                        adListener.onADLoaded(ads);
                    } else if (adListener != null) {
                        adListener.onNoAD(1000);
                    }
                }

                @Override
                public void onFail(int code) {
                    if (adListener != null) {
                        if (code == 1000) {
                            adListener.onNoAD(code);
                        } else {
                            adListener.onADLoadFail(code);
                        }
                    }
                }
            }, 0, secret);
            if (goCheckExpire) {
                goCheckExpire = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The expiry sweep waits 5 seconds and then runs on this thread;
                            // errors are logged and the flag is reset either way.
                            Thread.sleep(5000);
                            SdkContext.dm.checkExpire();
                        } catch (Exception e) {
                            ErrorLogger.logException(e, 100, new Object[0]);
                        }
                        goCheckExpire = true;
                    }
                }).start();
            }
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            ErrorLogger.logError(510);
        }
    }
}
