/*
 * Maps one bid of a seat from JSON, and reports clicks on ads shown in a page from the click URLs
 * in that page's JSON.
 */
package com.by.kp.e;

import com.by.kp.JSONProperty;
import com.by.kp.request.AdRequester;

import org.json.JSONObject;

/**
 * One bid of a seat: its id and its ad (ext).
 */
public class Bid {
    @JSONProperty("id")
    private String id;
    @JSONProperty("ext")
    private BidExt ext;

    public String getId() {
        return id;
    }

    public BidExt getExt() {
        return ext;
    }

    /**
     * A click on an ad a page shows: the click URLs in the JSON ("curl", "cmurl") are reported;
     * the callback hears success, or failure when there is nothing to report.
     */
    public static void handleClick(JSONObject json, AdRequester.BidCallback callback) {
        // optJSONArray returns null for a missing key, and toArray turns that into an empty array,
        // so either list may be absent.
        String[] curl = AdRequester.toArray(json.optJSONArray("curl"));
        String[] cmurl = AdRequester.toArray(json.optJSONArray("cmurl"));
        if (curl.length == 0 && cmurl.length == 0) {
            callback.onFail(AdRequester.ERROR_NO_AD);
            return;
        }
        // Both lists are sent with no touch macros, so any macro placeholders in them go out
        // unfilled.
        AdRequester.sendTrackings(curl, null);
        AdRequester.sendTrackings(cmurl, null);
        callback.onSuccess(json);
    }
}
