/*
 * Holds one download ad: its creative fields from the bid, the macros and IDs gathered at exposure
 * and click, and its download status and expiry. DownloadAD reads and writes these through the
 * getters and setters and saves the item to the SdkContext.dm store after each change. The status
 * constants rise in download order, so DownloadAD.reportDownloadStatus, which accepts only a
 * higher value, moves each item forward one way.
 */
package com.by.kp;

import com.by.kp.e.Bid;
import com.by.kp.e.Tracking;
import com.by.kp.e.TouchMacros;

import java.util.Arrays;
import java.util.List;

public class DownloadItem  {
    /**
     * Tracking keys are compared against these values, and any value not above the stored status
     * is ignored by reportDownloadStatus.
     */
    public static final int DOWNLOAD_STARTED = 1;//下载已经开始
    public static final int DOWNLOAD_FINISHED = 2;//下载完成
    public static final int DOWNLOAD_INSTALL_STARTED = 3;//开始安装
    public static final int DOWNLOAD_INSTALLED = 4;//已安装
    private static final long serialVersionUID = -1543228504794147837L;
    /**
     * Defaults to one hour after the object is created; the full constructor overwrites it, and
     * reportDownloadStatus pushes it forward for items not of TYPE_PEAR_APK.
     */
    private long expireTime = System.currentTimeMillis() + DownloadAD.EXPIRE_INVERVAL;
    /**
     * Set by onExposured before its reporting, so exposure is reported once per item.
     */
    private boolean exposured = false;
    String adid;
    private Long id;
    int h;// 高
    /**
     * DownloadAD.TYPE_PEAR_APK (2) means dUrl is the download link itself; other values send dUrl
     * through a click-info request.
     */
    int type;// 物料类型
    int w;// 宽
    int stype;
    String[] aurl;// 图片URL
    String title;// title
    String text;// desc
    String cUrl;// URL
    /**
     * For types other than 2, getGDTAd rewrites its acttype flag and stores the result back here.
     */
    String dUrl;// URL
    /**
     * Reported with mc when the ad is first exposed.
     */
    String[] murl;// 监测链接
    /**
     * Reported with mc when download info is requested.
     */
    String[] cmurl;// 点击上报
    boolean used;// 是否使用过
    Long bid_id;// BID
    /**
     * Replaced by a new object on exposure, then filled with the last location and the raw
     * coordinates of DOWN and UP touch events.
     */
    TouchMacros mc;//位置信息
    Bid bid;
    private String onlyID;
    /**
     * Starts at 0, below DOWNLOAD_STARTED, until reportDownloadStatus or the full constructor sets
     * it.
     */
    private int status;//下载状态
    private String appMd5;//应用md5
    /**
     * The clickid from the click-info response, sent along with tracking URLs.
     */
    private String clickID;
    /**
     * The dstlink from the click-info response, handed to DownloadInfoListener.onSuccess for types
     * other than 2.
     */
    private String dstLink;
    private String packageName;
    /**
     * Each entry's key is compared with a new status, and only the first match has its URLs
     * reported.
     */
    private List<Tracking> trackings;//上报地址

    @Override
    public String toString() {
        // Lists every field; arrays are printed element by element through Arrays.toString, and
        // null fields print as null.
        return "DownloadItem{" +
                "id=" + id +
                ", h=" + h +
                ", type=" + type +
                ", w=" + w +
                ", stype=" + stype +
                ", aurl=" + Arrays.toString(aurl) +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", cUrl='" + cUrl + '\'' +
                ", dUrl='" + dUrl + '\'' +
                ", murl=" + Arrays.toString(murl) +
                ", cmurl=" + Arrays.toString(cmurl) +
                ", used=" + used +
                ", bid_id=" + bid_id +
                ", mc=" + mc +
                ", bid=" + bid +
                ", onlyID='" + onlyID + '\'' +
                ", status=" + status +
                ", expireTime=" + expireTime +
                ", clickID='" + clickID + '\'' +
                ", dstLink='" + dstLink + '\'' +
                ", exposured=" + exposured +
                ", adid='" + adid + '\'' +
                ", trackings=" + trackings +
                ", appMd5=" + appMd5 +
                ", packageName=" + packageName +
                '}';
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setExposured(boolean exposured) {
        this.exposured = exposured;
    }

    public boolean getExposured() {
        return exposured;
    }

    /**
     * Keeps only the bid, and every other field has its default, including an expiry one hour
     * ahead.
     */
    public DownloadItem(Bid bid) {
        this.bid = bid;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the array itself, not a copy, so changes made by the caller show in this item; the
     * same holds for murl and cmurl.
     */
    public String[] getAurl() {
        return this.aurl;
    }

    public void setAurl(String[] aurl) {
        this.aurl = aurl;
    }

    public Long getBid_id() {
        return this.bid_id;
    }

    public void setBid_id(Long bid_id) {
        this.bid_id = bid_id;
    }

    public TouchMacros getMc() {
        return this.mc;
    }

    public void setMc(TouchMacros mc) {
        this.mc = mc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getUsed() {
        return this.used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getCUrl() {
        return this.cUrl;
    }

    public void setCUrl(String cUrl) {
        this.cUrl = cUrl;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getW() {
        return this.w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getStype() {
        return this.stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getH() {
        return this.h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDUrl() {
        return this.dUrl;
    }

    public void setDUrl(String dUrl) {
        this.dUrl = dUrl;
    }

    public String[] getMurl() {
        return this.murl;
    }

    public void setMurl(String[] murl) {
        this.murl = murl;
    }

    public String getOnlyID() {
        return onlyID;
    }

    public void setOnlyID(String onlyID) {
        this.onlyID = onlyID;
    }

    public String[] getCmurl() {
        return cmurl;
    }

    public void setCmurl(String[] cmurl) {
        this.cmurl = cmurl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public String getClickID() {
        return clickID;
    }

    public void setClickID(String clickID) {
        this.clickID = clickID;
    }

    public String getDstLink() {
        return dstLink;
    }

    public void setDstLink(String dstLink) {
        this.dstLink = dstLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<Tracking> getTrackings() {
        return trackings;
    }

    public void setTrackings(List<Tracking> trackings) {
        this.trackings = trackings;
    }

    /**
     * Leaves all fields at their defaults: expiry one hour from now, status 0, not exposured and
     * no macros.
     */
    public DownloadItem() {

    }

    /**
     * Restores every field except bid, which stays null; expireTime, status and exposured replace
     * their defaults. packageName comes before appMd5 in the parameter list, although the fields
     * are declared the other way round.
     */
    public DownloadItem(Long id, int h, int type, int w, int stype, String[] aurl, String title, String text,
                        String cUrl, String dUrl, String[] murl, String[] cmurl, boolean used, Long bid_id, TouchMacros mc, String onlyID,
                        int status, long expireTime, String clickID, String dstLink, boolean exposured, String adid, List<Tracking> trackings, String packageName, String appMd5) {
        this.id = id;
        this.h = h;
        this.type = type;
        this.w = w;
        this.stype = stype;
        this.aurl = aurl;
        this.title = title;
        this.text = text;
        this.cUrl = cUrl;
        this.dUrl = dUrl;
        this.murl = murl;
        this.cmurl = cmurl;
        this.used = used;
        this.bid_id = bid_id;
        this.mc = mc;
        this.status = status;
        this.expireTime = expireTime;
        this.clickID = clickID;
        this.dstLink = dstLink;
        this.onlyID = onlyID;
        this.exposured = exposured;
        this.adid = adid;
        this.trackings = trackings;
        this.appMd5 = appMd5;
        this.packageName = packageName;
    }
}
