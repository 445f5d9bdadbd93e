/*
 * Runs off the UI thread to get a device id and store its MD5 hash in ConfigurationFactory and in
 * the default shared preferences. It then asks the server whether this is a new device. When the
 * server reports an existing device (getIsNewDevice is 0), it calls
 * CyAdvertisementManager.setNewDeviceBeginTime with the configuration passed in.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.bo.NewDeviceBo;
import cn.ralvonex.light.network.NewDeviceConnector;
import cn.ralvonex.util.MD5Util;

/**
 * 检查是否是新设备
 */
public class LoadCheckNewDeviceTask extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final ConfigurationEx configuration;

    public LoadCheckNewDeviceTask(Context context, ConfigurationEx configuration) {
        super();
        this.mContext = context;
        this.configuration = configuration;
    }

    public static String getIMEIDeviceId(Context context) {
        //获取设备ID
        String deviceId = VersionUtils.getAndroidUUID(context);
        Log.d("deviceId",deviceId);
        return deviceId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The id is hashed before it is stored, so the AndroidUUID preference and
        // ConfigurationFactory hold the MD5 digest, not the id itself. An empty id skips both
        // writes, but the server check below still runs.
        String uuid = getIMEIDeviceId(mContext);
        Log.d("LoadCheckNewDeviceTask",uuid);
        if (!TextUtils.isEmpty(uuid)) {
            uuid = MD5Util.MD5(uuid);
            ConfigurationFactory.updateUUID(uuid);
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("AndroidUUID", uuid).apply();
        }
        ClientRecvObject clientRecvObject = NewDeviceConnector.getIsNewDevice(mContext);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            NewDeviceBo newDeviceBo = (NewDeviceBo) clientRecvObject.getClientData();
            if (newDeviceBo.getIsNewDevice() == 0) {
                // 旧设备
                CyAdvertisementManager.setNewDeviceBeginTime(configuration);
            }
        }
        return null;
    }
}
