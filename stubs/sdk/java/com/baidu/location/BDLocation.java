/* Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: there is no location service, so no location is ever delivered. */
package com.baidu.location;

public class BDLocation {
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private int locType = TypeServerError;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * Always null here, unlike Baidu's BDLocation, which gives resolved address parts.
     */
    public String getCity() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
