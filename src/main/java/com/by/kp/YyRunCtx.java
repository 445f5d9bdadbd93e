/*
 * Data object that describes the running app and device: app id and version, network, vendor,
 * model, OS and SDK versions, a permission value and an OS type. It exposes these through AppInfo
 * getters and setters, and converts to JSON through AdItemCodec.toJson.
 */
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
    /**
     * osType starts at 1 unless it is set. The other fields default to 0 or null until their
     * setters run.
     */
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

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public JSONObject toJSON() {
        // The JSON's field set and names are whatever AdItemCodec.toJson produces for this object.
        return AdItemCodec.toJson(this);
    }

    public String toString() {
        // Lists every field in declaration order, with string values in single quotes, so a null
        // string shows as 'null'.
        return "YyRunCtx{permission=" + this.permission + ", appId='" + this.appId + '\'' + ", appVersion='" + this.appVersion + '\'' + ", network=" + this.network + ", vendor='" + this.vendor + '\'' + ", model='" + this.model + '\'' + ", osVersion='" + this.osVersion + '\'' + ", sdkVersion='" + this.sdkVersion + '\'' + ", osType=" + this.osType + '}';
    }
}
