/*
 * Callback interface for reporting JSON payloads and integer init events with extra arguments.
 */
package com.by.kp;

import org.json.JSONObject;

public interface SDKListener {
    void onReport(JSONObject jo);
    void onInitEvent(int event,Object...obj);
}
