/*
 * Wraps a Baidu LocationClient that the constructor creates once and configures with a cached
 * default option set: high accuracy, bd09ll coordinates, address and POI data, and a 30-minute
 * repeat. Callers register BDLocationListener objects and then call start or requestLocation, and
 * the SDK delivers results to those listeners. objLock serialises client creation, start, stop and
 * request. setLocationOption replaces the options and leaves the client stopped until it is
 * started again.
 */
package cn.ralvonex.map;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务
 */
public class LocationService {


    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so once started the client locates every 30 minutes. This is
     * well above the 1000 ms minimum noted below.
     */
    private static final int SCAN_SPAN = 30 * 60 * 1000;
    /**
     * client
     */
    private LocationClient client = null;
    /**
     * Stays null until setLocationOption accepts a non-null option, and getOption returns it.
     */
    private LocationClientOption customOption;
    /**
     * 防止多线程操作时,出现重复定位
     */
    private Object objLock = new Object();

    /**
     * Built lazily and then reused, so every caller of getDefaultLocationClientOption gets the
     * same object. Changes made to it are seen by later callers.
     */
    private LocationClientOption mOption;

    /**
     * 获取默认的定位参数配置
     *
     * @return 定位参数类
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built only on the first call, and each later call returns the same cached object.
        if (mOption == null) {
            mOption = new LocationClientOption();
            // 设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；
            // LocationMode. Battery_Saving：低功耗；
            // LocationMode. Device_Sensors：仅使用设备；
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            // 设置返回经纬度坐标类型，默认gcj02
            // gcj02：国测局坐标；
            // bd09ll：百度经纬度坐标；
            // bd09：百度墨卡托坐标；
            // 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            mOption.setCoorType("bd09ll");

            // 设置发起定位请求的间隔，int类型，单位ms
            // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
            // 如果设置非0，需设置1000ms以上才有效
            mOption.setScanSpan(SCAN_SPAN);

            // 设置定位结果是否包含地址信息，默认不包含
            mOption.setIsNeedAddress(true);

            // 设置是否返回地址语义化信息，默认不返回
            mOption.setIsNeedLocationDescribe(true);

            // 设置是否需要返回设备方向，默认不返回，设置需要后，会多消耗一些流量和电量
            mOption.setNeedDeviceDirect(false);

            // 设置是否当GPS有效时，按照1S1次的频率输出GPS结果，默认false
            mOption.setLocationNotify(false);

            // 设置定位SDK是否在后台发起定位请求，默认false
            mOption.setIgnoreKillProcess(true);

            // 设置是否获取街道环描，默认不获取
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(true);
            mOption.SetIgnoreCacheException(false);
        }
        return mOption;
    }

    /**
     * 构造函数
     *
     * @param context
     *            应用上下文
     */
    public LocationService(Context context) {
        // client is assigned only here, so the null checks in the other methods pass once
        // construction finishes.
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(context);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * 自定义的精度参数
     */
    public LocationClientOption getOption() {
        return customOption;
    }

    /**
     * 注册位置采集监听器
     */
    public boolean registerListener(BDLocationListener listener) {
        // Returns false only for a null listener. Otherwise the listener is registered and the
        // method returns true.
        boolean isSuccess = false;
        if (listener != null) {
            client.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 请求定位结果
     */
    public void requestLocation() {
        // If the client is already running, this asks for a fix now. Otherwise start() begins
        // locating, and that produces the first result.
        synchronized (objLock) {
            if (client != null) {
                if (client.isStarted()) {
                    client.requestLocation();
                } else {
                    client.start();
                }
            }
        }
    }

    /**
     * 设置定位参数
     *
     * @see LocationClientOption
     */
    public boolean setLocationOption(LocationClientOption option) {
        // A running client is stopped before the new option is applied and is not restarted, so
        // call start or requestLocation afterwards. A null option changes nothing and returns
        // false.
        boolean isSuccess = false;
        if (option != null) {
            if (client.isStarted()) client.stop();
            customOption = option;
            client.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    /** Start to locate: request locating */
    public void start() {
        synchronized (objLock) {
            // The isStarted check makes repeated start calls no-ops.
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    /** Stops to locate：stop locating */
    public void stop() {
        synchronized (objLock) {
            // The isStarted check makes stop a no-op on a client that is not running.
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    /**
     * 解注册位置采集监听器
     */
    public void unregisterListener(BDLocationListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

}
