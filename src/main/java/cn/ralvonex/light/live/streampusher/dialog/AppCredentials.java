/*
 * Reads the push SDK's app id and auth key from string resources on every call, so a deployment
 * changes them through resources alone.
 */
package cn.ralvonex.light.live.streampusher.dialog;

import android.content.Context;

import cn.ralvonex.light.R;

/**
 * The app id and auth key the push SDK is set up with; they are string resources
 * (streampush_app_id, streampush_auth_key), set for each deployment.
 */
public class AppCredentials {

    /**
     * Only static lookups; no instances.
     */
    private AppCredentials() {
    }

    public static String getAppId(Context context) {
        return context.getString(R.string.streampush_app_id);
    }

    public static String getAuthKey(Context context) {
        return context.getString(R.string.streampush_auth_key);
    }
}
