/*
 * Handles a tapped web push by reading the url field from the payload and opening it in
 * WebViewActivity. Notifications of this kind are always enabled.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.ui.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页推荐
 */
public class WebViewReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        String url = null;
        try {
            // getString throws when url is absent; the exception is printed and url stays null.
            url = data.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An absent or empty url opens nothing, so the tap has no visible effect.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("constant_webview_url", url);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        return true;
    }
}
