/*
 * Holds one ad decoded from the server, as annotated JSON fields, plus an optional GDT data
 * reference that is set only through setAdDataRef. The app reads texts, images and size through
 * the getters. It calls onExposured when the ad shows and handleClick when it is tapped. Both
 * delegate to the GDT reference when it and a view are present; otherwise they report the item's
 * own URLs. handleClick then opens AppActivity with the item encoded as a string extra.
 */
package com.by.kp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ads.sdk.util.AdItemCodec;
import com.ads.sdk.util.ClickReporter;
import com.by.kp.e.TouchMacros;
import com.by.kp.request.AdRequester;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.json.JSONObject;

/**
 * One ad as the SDK hands it to the app: its texts, images and size, the click and tracking URLs,
 * and, for ads served through GDT, the GDT item. An impression is reported once; a click reports
 * the click URLs and opens the landing page.
 */
public class AdItem implements JSONConvertable {
    @JSONProperty("type")
    private int type;
    @JSONProperty("stype")
    private int stype;
    @JSONProperty("title")
    private String title;
    @JSONProperty("text")
    private String text;
    @JSONProperty("w")
    private int w;
    @JSONProperty("h")
    private int h;
    @JSONProperty("aurl")
    private String[] aurl;
    @JSONProperty("curl")
    private String cUrl;
    @JSONProperty("cmurl")
    private String[] cmurl;
    @JSONProperty("murl")
    private String[] murl;
    @JSONProperty("appid")
    private String appID;
    @JSONProperty("posid")
    private String posID;
    @JSONProperty("app_name")
    private String appName;
    @JSONProperty("pkg_name")
    private String pkgName;
    @JSONProperty("used")
    private boolean used;
    @JSONProperty("exposured")
    private boolean exposured;

    /**
     * Never filled from JSON; only setAdDataRef sets it, and when it is null the item uses its own
     * URLs for clicks.
     */
    private transient NativeADDataRef adDataRef;

    public int getType() {
        return type;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    /**
     * Returns an empty array rather than null, so callers can loop over it without a check.
     */
    public String[] getAurl() {
        return aurl == null ? new String[0] : aurl;
    }

    public void setAurl(String[] aurl) {
        this.aurl = aurl;
    }

    public String getcUrl() {
        return cUrl;
    }

    public String[] getCmurl() {
        return cmurl == null ? new String[0] : cmurl;
    }

    public String getAppID() {
        return appID;
    }

    public String getPosID() {
        return posID;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public NativeADDataRef getAdDataRef() {
        return adDataRef;
    }

    public void setAdDataRef(NativeADDataRef adDataRef) {
        this.adDataRef = adDataRef;
    }

    /** Reports the impression URLs, once per item. */
    public void onExposured(View view) {
        // The flag is set before anything is reported. A second call, even one with a different
        // view, returns here and never reports again.
        if (exposured) {
            return;
        }
        exposured = true;
        // The GDT reference is told about the view, and the item's own impression URLs in murl are
        // still sent afterwards, with no macros filled.
        if (adDataRef != null && view != null) {
            adDataRef.onExposured(view);
        }
        AdRequester.sendTrackings(murl, null);
    }

    /**
     * Reports the click URLs; unless the GDT item takes the click, opens the landing page (with
     * the pending intent, if any), in a new task when newTask is set.
     */
    public void handleClick(View view, PendingIntent pendingIntent, boolean newTask) {
        // Only lat and lon are set below, from the last known location; the touch coordinates stay
        // at 0.
        TouchMacros macros = new TouchMacros();
        if (LocationHelper.lastLocation != null) {
            macros.setLat(LocationHelper.lastLocation.getLat());
            macros.setLon(LocationHelper.lastLocation.getLon());
        }
        // When the GDT reference handles the click, it returns before the cmurl report and before
        // the landing page opens.
        if (adDataRef != null && view != null) {
            adDataRef.onClicked(view);
            return;
        }
        ClickReporter.report(getCmurl(), macros);
        // Without a landing URL, or without a view to take a Context from, the click is reported
        // but no page is opened.
        if (cUrl == null || view == null) {
            return;
        }
        Context context = view.getContext();
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra("extra_ad_url", cUrl);
        // The whole item travels as an encoded string extra so that the landing page can rebuild
        // it.
        intent.putExtra("extra_ad_item", AdItemCodec.encode(this).toString());
        if (pendingIntent != null) {
            intent.putExtra("notification_pending_intent", pendingIntent);
        }
        if (newTask) {
            // The flag is needed when the view's context is not an Activity, for example the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public JSONObject toJSON() {
        return AdItemCodec.toJSONObject(this);
    }
}
