/*
 * No-op SDKListener: both the report callback and the init-event callback discard their arguments.
 */
package com.by.kp;

import org.json.JSONObject;

public class EmptySdkListener implements SDKListener {
    @Override
    public void onReport(JSONObject object) {

    }

    @Override
    public void onInitEvent(int event, Object... params) {

    }
}
