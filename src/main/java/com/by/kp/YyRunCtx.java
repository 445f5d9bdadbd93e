package com.by.kp;

import com.ads.sdk.util.AdItemCodec;

import org.json.JSONObject;

public class YyRunCtx implements JSONConvertable, AppInfo {
    private int permission;
    private String appId;
    private String appVersion;
    private int network;
    private String vendor;
    private String model;
    private String osVersion;
    private String sdkVersion;
    private int osType = 1;

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getModel() {
        return this.model;
    }

    public int getNetwork() {
        return this.network;
    }

    public int getOsType() {
        return this.osType;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public int getPermission() {
        return this.permission;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public String getVendor() {
        return this.vendor;
    }

    public void setAppId(String paramString) {
        this.appId = paramString;
    }

    public void setAppVersion(String paramString) {
        this.appVersion = paramString;
    }

    public void setModel(String paramString) {
        this.model = paramString;
    }

    public void setNetwork(int paramInt) {
        this.network = paramInt;
    }

    public void setOsType(int paramInt) {
        this.osType = paramInt;
    }

    public void setOsVersion(String paramString) {
        this.osVersion = paramString;
    }

    public void setPermission(int paramInt) {
        this.permission = paramInt;
    }

    public void setSdkVersion(String paramString) {
        this.sdkVersion = paramString;
    }

    public void setVendor(String paramString) {
        this.vendor = paramString;
    }

    public JSONObject toJSON() {
        return AdItemCodec.toJson(this);
    }

    public String toString() {
        return "YyRunCtx{permission=" + this.permission + ", appId='" + this.appId + '\'' + ", appVersion='" + this.appVersion + '\'' + ", network=" + this.network + ", vendor='" + this.vendor + '\'' + ", model='" + this.model + '\'' + ", osVersion='" + this.osVersion + '\'' + ", sdkVersion='" + this.sdkVersion + '\'' + ", osType=" + this.osType + '}';
    }
}
