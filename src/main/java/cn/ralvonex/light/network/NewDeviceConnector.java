/*
 * Asks the server whether this device is new by fetching ad/isNewDevice from the configured
 * service URL without a cookie, parsing the reply into NewDeviceBo.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.NewDeviceBo;
import cn.ralvonex.network.TyClientDataUtils;

/**
 * Ad广告相关链接
 */
public class NewDeviceConnector {
    private static final String NEW_DEVICE_URL = "ad/isNewDevice";

    public static ClientRecvObject getIsNewDevice(Context context) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(NEW_DEVICE_URL);
        return TyClientDataUtils.getServerData(context, url.toString(), null, NewDeviceBo.ENTITY_CREATOR);
    }
}
