/*
 * Handles reward push messages. On a tap, a logged-in user gets the payload copied into a PushBo,
 * which is passed to PushInfoActivity or MainActivity only if isReward accepts it. A user who is
 * not logged in is sent to LoginActivity instead. Notifications with an empty description are not
 * shown.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.bo.PushBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.module.ApplicationContext;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.ui.PushInfoActivity;
import cn.ralvonex.user.LoginUserManager;

import org.json.JSONObject;

/**
 * 消息打赏，提醒消息
 */
public class RewardReceiverMessage extends EmptyReceiverMessage {

    /**
     * Accepts a push only when its type string equals "23" and it points either at a note
     * (non-empty category id and note id above 0) or at a user (user id above 0). For example,
     * type "23" with an empty category and user id 7 passes.
     */
    public static boolean isReward(PushBo bo) {
        return String.valueOf(23).equals(bo.getType()) && (
                (!TextUtils.isEmpty(bo.getCategoryId()) && bo.getNoteId() > 0) || bo.getUserId() > 0);
    }

    @Override
    public void notificationClicked(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        int type = data.optInt("type");
        if (LoginUserManager.isLogined(oldConfiguration)) {
            PushBo bo = new PushBo();
            bo.setTitle(data.optString("title"));
            bo.setContent(data.optString("description"));
            bo.setPic(data.optString("p"));
            // The int type is turned back into a string so that isReward can compare it with "23".
            bo.setType(String.valueOf(type));
            bo.setCategoryId(data.optString("c"));
            bo.setNoteId(data.optInt("n"));
            bo.setUserId(data.optInt("userId"));

            if (RewardReceiverMessage.isReward(bo)) {
                // When ApplicationContext reports a current activity, PushInfoActivity is opened.
                // Otherwise MainActivity is started and receives the same push data extra.
                if (ApplicationContext.getCurrentActivity() != null) {
                    Intent intent = new Intent(context, PushInfoActivity.class);
                    intent.putExtra("constant_pushdata", bo);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("constant_pushdata", bo);
                    context.startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("show_login_type", 1);
            context.startActivity(intent);
        }
    }

    @Override
    public void showNotification(Context context, int type, int kind, String title, String description, String url) {
        if (!TextUtils.isEmpty(description))
            super.showNotification(context, type, kind, title, description, url);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        return true;
    }
}
