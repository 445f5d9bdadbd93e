/*
 * Pairs an integer tracking key with an array of string values, both bound to JSON keys by
 * JSONProperty. It converts itself to a JSONObject by handing itself to AdItemCodec.toJSONObject.
 */
package com.by.kp.e;

import com.by.kp.JSONConvertable;
import com.by.kp.JSONProperty;
import com.ads.sdk.util.AdItemCodec;

import java.util.Arrays;

import org.json.JSONObject;

public class Tracking implements JSONConvertable{

    @JSONProperty("tracking_key")
    private int tracking_key;
    @JSONProperty("tracking_value")
    private String[] tracking_value;

    public int getTracking_key() {
        return tracking_key;
    }

    public String[] getTracking_value() {
        return tracking_value;
    }

    public void setTracking_key(int tracking_key) {
        this.tracking_key = tracking_key;
    }

    public void setTracking_value(String[] tracking_value) {
        this.tracking_value = tracking_value;
    }

    @Override public JSONObject toJSON() {
        return AdItemCodec.toJSONObject(this);
    }

    /**
     * Arrays.toString prints the values as their contents, for example [a, b], and prints null
     * when the array is null.
     */
    @Override public String toString() {
        return "Tracking{" +
                "tracking_key=" + tracking_key +
                ", tracking_value=" + Arrays.toString(tracking_value) +
                '}';
    }

}
