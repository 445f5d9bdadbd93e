/*
 * Request body whose fields serialize under the JSON keys AppId, EData, TS and RC. The
 * two-argument constructor stamps the current millisecond time padded to 16 characters and copies
 * SdkContext.rc. encryptData then replaces data with Base64 text of its encrypted UTF-8 bytes,
 * using ts as a second input. It therefore needs data and ts to be set, and each call encrypts the
 * current data again.
 */
package com.by.kp.e;

import com.by.kp.JSONProperty;
import com.by.kp.SdkContext;
import com.ads.sdk.util.DensityUtil;

import java.util.Date;

public class RRequest {
    public static final String PWD = "";
    @JSONProperty("AppId")
    private String appId;
    @JSONProperty("EData")
    private String data;
    @JSONProperty("TS")
    private String ts;
    @JSONProperty("RC")
    private Integer rc;


    public void encryptData() throws Exception {
        byte[] os = DensityUtil.Encryptor.encrypt(PWD, data.getBytes("utf-8"), ts.getBytes("utf-8"));
        String base64Str = new String(DensityUtil.Base64Codec.encode(os), "utf-8");
        data = base64Str.replaceAll("", "");
    }

    public RRequest() {
    }

    public String getAppId() {
        return appId;
    }

    public String getData() {
        return data;
    }

    public Integer getRc() {
        return rc;
    }

    public String getTs() {
        return ts;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setRc(Integer rc) {
        this.rc = rc;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }


    public RRequest(String appId, String data) {
        this.appId = appId;
        this.data = data;
        this.ts=( String.valueOf(new Date().getTime()));
        // pad the timestamp to 16 characters
        this.ts=ts+DensityUtil.paddingString().substring(0, 16-ts.length() );
        this.rc=SdkContext.rc;
    }
}
