/*
 * Fetches one ad for a placement and shows it as a custom system notification. loadAd must succeed
 * before push, because it stores the first bid item in a field that push reads. push then
 * downloads the item's first image, picks a layout by the image's aspect ratio, builds a pending
 * intent to AppActivity carrying the encoded item, and posts the notification. An item is shown at
 * most once, since push marks it used afterwards.
 */
package com.by.kp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.by.kp.request.AdRequester;
import com.by.kp.e.BidResponse;
import com.by.kp.listener.NotificationAdListener;
import com.ads.sdk.util.AdItemCodec;
import com.ads.sdk.util.BitmapLoader;
import com.ads.sdk.util.DensityUtil;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.ResourceUtil;

import java.io.IOException;
import java.util.List;

public class NotificationAd extends BaseAD {
    private final String TAG = getClass().getSimpleName();
    /**
     * Preference key holding the last generated notification id; genNotifyId reads it and
     * increments it.
     */
    private final String KEY_NOTIFY_ID = "key_notify_id";
    /**
     * On API 26 and above, notifications are posted on this channel, which is created with low
     * importance.
     */
    private final String CHANNEL_NOTI_ID = "channel_noti";
    private final String CHANNEL_NOTI_NAME = "channel_noti";

    private Context context;
    private NotificationAdListener listener;

    /**
     * Set by the last successful loadAd and read by push; a later load that returns an empty list
     * keeps the previous item.
     */
    private AdItem item;
    private String pid;
    //when true, every push reuses id 0 and replaces the previous notification
    private boolean notiOverride = true;

    private int iconSmall;//Notification small icon
    private String desc = null;//Default using notion in adItem,if it is not empty, the inputted desc will be using prior.

    /**
     * Fetched in push before a builder is made, since getBuilderO registers the channel through
     * it.
     */
    NotificationManager notificationManager;
    private PendingIntent mPendingIntent;

    /**
     * The counter is persisted through SdkContext, so ids keep growing across instances: the first
     * call returns 1, then 2, and so on. The method is synchronized so that two pushes on this
     * instance never get the same id.
     */
    private synchronized int genNotifyId() {
        int nid = SdkContext.getInt(KEY_NOTIFY_ID, 0) + 1;
        SdkContext.putInt(KEY_NOTIFY_ID, nid);
        return nid;
    }

    public NotificationAd(Context context, String pid, int iconSmall, NotificationAdListener listener) {
        this.context = context;
        this.pid = pid;
        this.listener = listener;
        this.iconSmall = iconSmall;
    }

    private Notification.Builder getBuilder() {
        Notification.Builder nb = null;
        try {
            nb = new Notification.Builder(context)
                    .setSmallIcon(iconSmall)
                    .setOngoing(false);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return nb;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private Notification.Builder getBuilderO() {
        Notification.Builder nb = null;
        try {

            NotificationChannel channel = new NotificationChannel(CHANNEL_NOTI_ID, CHANNEL_NOTI_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            nb = new Notification.Builder(context, CHANNEL_NOTI_ID)
                    .setSmallIcon(iconSmall)
                    .setOngoing(false);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return nb;
    }

    @NonNull
    private RemoteViews getRemoteViews(AdItem item) throws IOException {
        try {
            // Only the first image address is used. A download that returns null makes this method
            // return null, which push reports as 2004.
            Bitmap bitmap = BitmapLoader.load(item.getAurl()[0]);
            if (bitmap == null)
                return null;

            // Width over height picks the layout: 400x200 gives 2.0, above 1.3, so horizontal;
            // 300x300 gives 1.0, so square; 200x400 gives 0.5, so vertical.
            float scale = ((float) bitmap.getWidth()) / bitmap.getHeight();
            RemoteViews rv = null;
            if (scale > 1.3) {
                rv = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "ad_max_noti_ad_horizontol"));
            } else if (scale >= 1) {
                rv = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "ad_max_noti_ad_square"));
            } else {
                rv = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "ad_max_noti_ad_vertical"));
            }

            String title = item.getTitle();
            String text = item.getText();
            if (!TextUtils.isEmpty(title))
                rv.setTextViewText(ResourceUtil.getId(context, "tv_title_s_small"), item.getTitle());
            else
                rv.setViewVisibility(ResourceUtil.getId(context, "tv_title_s_small"), View.GONE);

            // Text priority is the desc set through setDesc, then the item's text; if both are
            // empty, the view is hidden.
            if (!TextUtils.isEmpty(desc))
                rv.setTextViewText(ResourceUtil.getId(context, "tv_text_s_small"), desc);
            else if (!TextUtils.isEmpty(text)) {
                rv.setTextViewText(ResourceUtil.getId(context, "tv_text_s_small"), item.getText());
            } else
                rv.setViewVisibility(ResourceUtil.getId(context, "tv_text_s_small"), View.GONE);

            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            rv.setTextViewText(ResourceUtil.getId(context, "tv_time"), DensityUtil.getCurrentTime());
            rv.setImageViewBitmap(ResourceUtil.getId(context, "iv_main_s_small"), bitmap);
            return rv;

        } catch (Exception e) {
            // Any exception is logged and becomes a null result, so the declared IOException is
            // never thrown from here.
            Logger.error("error: " + e.getMessage());
            return null;
        }
    }

    public void loadAd() {
        try {
            if (hasPermission(context)) {
                AdRequester.request(context, pid, new AdRequester.BidCallback<BidResponse>() {
                    @Override
                    public void onSuccess(BidResponse response) {
                        List<AdItem> list = response.getAdItems();
                        // An empty or null list leaves any earlier item in place, so the listener
                        // may still get onADLoaded with a previously loaded item.
                        if (list != null && list.size() > 0) {
                            item = list.get(0);
                        }
                        if (listener != null)
                            if (item != null)
                                listener.onADLoaded(item);
                            else
                                listener.onNoAD(1000);
                    }

                    @Override
                    public void onFail(int errCode) {
                        if (listener != null)
                            if (errCode == 1000)
                                listener.onNoAD(errCode);
                            else
                                listener.onADLoadFail(errCode);
                    }
                }, 0L, secret);
            } else {
                if (listener != null)
                    listener.onADLoadFail(2005);
                Logger.error("权限不足！");
            }
        } catch (Exception e) {
            Logger.error("error: " + e.getMessage());
        }
    }

    public void push() {
        try {
            // The id also serves as the PendingIntent request code in getActivity, so with fresh
            // ids each notification keeps its own intent extras.
            int nid = 0;
            if (!notiOverride)
                nid = genNotifyId();

            // Both checks run before any system service or network work; a zero icon or an already
            // shown item returns without calling the listener.
            if (iconSmall == 0) {
                Logger.error("Notification ad notificationIconSmall should BidExt set");
                return;
            }

            if (item.isUsed()) {
                Logger.error("Notification ad is already pushed...");
                return;
            }
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            RemoteViews remoteViews = getRemoteViews(item);
            Logger.debug("tv_title_s_large==" + item.getTitle() + "  tv_text_s_large==" + item.getText() + "  iv_main_s_large==" + item.getAurl()[0]);
            if (remoteViews == null) {
                if (listener != null)
                    listener.onADLoadFail(2004);
                return;
            }
            Intent intent = new Intent(context, AppActivity.class);
            intent.setAction("action.ad.notification");

            // The item goes to AppActivity as an encoded string under extra_ad_item, together with
            // the optional caller intent.
            String s_ai = AdItemCodec.encode(item).toString();
            Logger.debug("s_ai: " + s_ai);
            intent.putExtra("extra_ad_item", s_ai);

            if (mPendingIntent != null)
                intent.putExtra("notification_pending_intent", mPendingIntent);

            // FLAG_UPDATE_CURRENT refreshes the extras when a pending intent with the same request
            // code already exists, for example id 0 while override is on.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(ResourceUtil.getId(context, "iv_main_s_small"), pendingIntent);

            Notification notification;
            Notification.Builder builder = null;
            int apiVersion = Build.VERSION.SDK_INT;
            // API 26, Android O, requires a channel for every notification, so a different builder
            // is used there.
            if (apiVersion >= 26) {
                builder = getBuilderO();
            } else {
                builder = getBuilder();
            }

            // On API 16 and above, the custom RemoteViews replace the standard content; below it,
            // the title and text go through the standard setters instead.
            if (apiVersion >= 16)
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            if (apiVersion >= 16) {
                notification = builder
                        .setContentIntent(pendingIntent)
                        .build();
                notification.contentView = remoteViews;
            } else {
                notification = builder
                        .setContentTitle(item.getTitle())
                        .setContentText(item.getText())
                        .setContentIntent(pendingIntent).getNotification();
            }
            // The assignment replaces any flags set by the builder, leaving only auto-cancel, so a
            // tap dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(nid, notification);
            Logger.debug("Notification id ==" + nid);
            // Exposure is reported with no view, and the item is marked used only after notify
            // succeeds.
            item.onExposured(null);
            item.setUsed(true);
        } catch (IOException e) {
            Logger.error("error: " + e.getMessage());
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNotiOverride(boolean notiOverride) {
        this.notiOverride = notiOverride;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }
}
