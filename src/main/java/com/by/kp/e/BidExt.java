/*
 * Maps the ad carried in a bid's ext object. The array getters return empty arrays instead of
 * null, so callers can loop without checks.
 */
package com.by.kp.e;

import com.by.kp.JSONProperty;

import java.util.List;

/**
 * The ad of a bid: its texts, images, links, tracking URLs, and for type 101 the GDT ids.
 */
public class BidExt {
    @JSONProperty("type")
    private int type;
    @JSONProperty("stype")
    private int stype;
    @JSONProperty("title")
    private String title;
    @JSONProperty("text")
    private String text;
    @JSONProperty("aurl")
    private String[] aurl;
    @JSONProperty("curl")
    private String curl;
    @JSONProperty("cmurl")
    private String[] cmurl;
    @JSONProperty("murl")
    private String[] murl;
    /**
     * May be null when the JSON has no "trackings"; unlike the arrays, its getter does not replace
     * null.
     */
    @JSONProperty("trackings")
    private List<Tracking> trackings;
    @JSONProperty("appid")
    private String appid;
    @JSONProperty("posid")
    private String posid;
    @JSONProperty("app_name")
    private String appName;
    @JSONProperty("pkg_name")
    private String pkgName;

    public int getType() {
        return type;
    }

    public int getStype() {
        return stype;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String[] getAurl() {
        return aurl == null ? new String[0] : aurl;
    }

    public String getCurl() {
        return curl;
    }

    public String[] getCmurl() {
        return cmurl == null ? new String[0] : cmurl;
    }

    public String[] getMurl() {
        return murl == null ? new String[0] : murl;
    }

    public List<Tracking> getTrackings() {
        return trackings;
    }

    public String getAppid() {
        return appid;
    }

    public String getPosid() {
        return posid;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
