/*
 * Builds the location object for a bid request from an Android Location and the name of its
 * provider.
 */
package com.by.kp.e;

import android.location.Location;

import com.by.kp.JSONProperty;

/**
 * A device location as the bid request carries it.
 */
public class Geo {
    @JSONProperty("lat")
    private float lat;
    @JSONProperty("lon")
    private float lon;
    @JSONProperty("type")
    private String type;

    /** Null when there is no location. */
    public static Geo parse(Location location, String provider) {
        if (location == null) {
            return null;
        }
        Geo geo = new Geo();
        // Narrowing from double to float keeps about seven significant digits, so coordinates lose
        // precision beyond roughly the fifth decimal place.
        geo.lat = (float) location.getLatitude();
        geo.lon = (float) location.getLongitude();
        geo.type = provider;
        return geo;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Geo{lat=" + lat + ", lon=" + lon + ", type=" + type + "}";
    }
}
