/*
 * Holds the touch and location values that AdRequester.fill substitutes into tracking URLs. Fields
 * never set stay at 0, which fill writes as "0.0". AdItem sets only lat and lon.
 */
package com.by.kp.e;

import com.by.kp.JSONProperty;

import java.io.Serializable;

public class TouchMacros implements Serializable{
    /**
     * A fixed serialVersionUID keeps instances serialised earlier readable after the class
     * changes.
     */
    private static final long serialVersionUID = 3381345298765918470L;
    @JSONProperty("down_x")
    private float down_x;
    @JSONProperty("down_y")
    private float down_y;
    @JSONProperty("lat")
    private float lat;
    @JSONProperty("lon")
    private float lon;
    @JSONProperty("up_x")
    private float up_x;
    @JSONProperty("up_y")
    private float up_y;

    public float getDown_x() {
        return down_x;
    }

    public float getDown_y() {
        return down_y;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public float getUp_x() {
        return up_x;
    }

    public float getUp_y() {
        return up_y;
    }

    public void setDown_x(float down_x) {
        this.down_x = down_x;
    }

    public void setDown_y(float down_y) {
        this.down_y = down_y;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public void setUp_x(float up_x) {
        this.up_x = up_x;
    }

    public void setUp_y(float up_y) {
        this.up_y = up_y;
    }

    @Override
    public String toString() {
        return "" +
                down_x +"" +
                ", down_y=" + down_y +"" +
                up_x +"" +
                up_y+
                ", lon=" + lon +
                ", lat=" + lat +
                "}";
    }
}
