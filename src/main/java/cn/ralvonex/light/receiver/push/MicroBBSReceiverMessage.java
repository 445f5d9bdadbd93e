/*
 * On click, opens the board named by "c", passing "ft" as its permission; a missing or empty
 * category does nothing. Pushes with an empty or null description are dropped before any display.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.module.ActivityBuilder;

import org.json.JSONObject;

/**
 * 版块队列
 *
 */
public class MicroBBSReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        String categoryId = data.optString("c");
        // "ft" falls back to 0 when it is absent or not a number.
        int permission = data.optInt("ft",0);
        if (!TextUtils.isEmpty(categoryId)) {
            MicrobbsBo microbbs = new MicrobbsBo();
            microbbs.setId(categoryId);
            microbbs.setPermission(permission);
            ActivityBuilder.showMicroBBSActivity(context, microbbs, true);
        }
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }

    @Override
    public void showNotification(Context context, int type, int id, String title, String description,
                                 String publicMsg) {
        // The check runs before the parent chooses between in-app and system display, so neither
        // path sees such a push.
        if (!TextUtils.isEmpty(description)) {
            super.showNotification(context, type, id, title, description, publicMsg);
        }
    }
}
