/*
 * A mutable holder read by NetWorkService: urlName is looked up in ConfigManager, and each param
 * entry becomes one form field. param starts null, which sends an empty body. setParam stores the
 * given map itself, so later changes to the map affect a request not yet sent.
 */
package com.android.thinkive.framework.network;

import java.util.HashMap;

/**
 * A request: the address name to send to, the form parameters and the protocol.
 */
public class RequestBean {

    private String urlName;
    private HashMap<String, String> param;
    private ProtocolType protocolType = ProtocolType.HTTP;

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public HashMap<String, String> getParam() {
        return param;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }
}
