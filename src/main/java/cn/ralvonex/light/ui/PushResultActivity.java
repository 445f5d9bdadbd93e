/*
 * Acts as a screen with no layout that is opened when a push notification is tapped. It parses the
 * JSON in "constant_data" and reads its type. For a positive type it hands the click to the
 * ReceiverMessage for that type, then saves the push with PushDBDataManager on a separate thread.
 * It finishes itself in every case.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.PushDBDataManager;
import cn.ralvonex.light.receiver.push.ReceiverMessage;
import cn.ralvonex.light.util.PushUtils;
import cn.ralvonex.user.LoginUserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：作为推送消息的跳转activity
 *
 */

public class PushResultActivity extends Activity {

    /**
     * Stays 0 when the data is missing, cannot be parsed or has no type, and in that case nothing
     * is dispatched or stored.
     */
    private int remindType = 0;

    private ConfigurationEx configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(this);
        final String pushContent = getIntent().getStringExtra("constant_data");
        JSONObject jsonData = null;
        if (!TextUtils.isEmpty(pushContent)) {
            try {
                jsonData = new JSONObject(pushContent);
                if (!jsonData.isNull("type")) {
                    remindType = jsonData.optInt("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A positive type can only come from a successful parse, so jsonData is never null inside
        // this block.
        if (remindType > 0) {
            updateContent(this, remindType, jsonData);
            final String title = getIntent().getStringExtra("constant_title");
            final int userId = LoginUserManager.getLoginedUserId(configuration);
            // The title and user id are read on the UI thread first, and the thread then inserts
            // them with the raw push content.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushDBDataManager.insert(PushResultActivity.this, null, remindType, userId, title, pushContent, true);
                }
            }).start();
        }
        finish();
    }

    /**
     * 功能描述：根据提醒类型处理通知的点击
     */
    private void updateContent(Context context, int remindType, JSONObject jsonObject) {
        ReceiverMessage receiverMessage = PushUtils.getReceiverMessage(remindType);
        try {
            // Adds the inner-notify flag from the intent to the JSON before it is passed on, so
            // the handler can tell how the notification was raised.
            jsonObject.put("isInnerNotify", getIntent().getBooleanExtra("constant_inner_notify_flag", false));
            receiverMessage.clicknotification(context, configuration, jsonObject);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
