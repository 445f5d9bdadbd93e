/*
 * Handles intents one at a time on the IntentService worker thread, splitting them by action. A
 * notification click parses the message JSON, filters types 11 to 19 by the logged-in user, and
 * opens PushResultActivity. Any other intent registers a push setting for a user and channel
 * through PushConnector. onCreate loads the user configuration before either path runs, because
 * both read the login user from it.
 */
package cn.ralvonex.light.receiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.bo.PushSetting;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.ui.PushResultActivity;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.PushConnector;
import cn.ralvonex.user.LoginUserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台用户消息通知更新
 */

public class PushMessageService extends IntentService {
    public static final String TAG = PushMessageService.class.getSimpleName();
    private static final String SERVICE_NAME = "ralvonex_message_push_service";
    private Configuration configuration;

    public PushMessageService() {
        super(SERVICE_NAME);
    }

    public PushMessageService(String name) {
        super(name);
    }

    /**
     * 判断是否是消息的更新
     *
     * @param data
     * @return 是否是消息更新
     */
    private boolean isPushMessageRefreshType(String data) {
        // type stays 0 when data is empty, lacks "type" or fails to parse, so all of those return
        // false and only type 28 returns true.
        int type = 0;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (!object.isNull("type")) {
                    type = object.optInt("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (type == 28) {
            return true;
        }
        return false;
    }

    /**
     * 设置推送
     *
     * @param userId  用户ID
     * @param channel 推送渠道
     */
    private void setPushSetting(String userId, String channel) {
        PushSetting pushSetting = new PushSetting();
        pushSetting.setPushUser(userId);
        pushSetting.setPushChanel(channel);
        pushSetting.setType(1);
        // Needs configuration, which is set in onCreate, to look up the logged-in user.
        PushConnector.setPush(getApplicationContext(), pushSetting, LoginUserManager.getLoginUser(configuration));
    }

    /**
     * 查看推送的text
     */
    private void startActivity(Context context, String title, String description, String data) {
        Log.v(TAG, "updateContent");
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), PushResultActivity.class);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isPushMessageRefreshType(data)) {
            // For type 28, an existing PushResultActivity is reused and the activities above it
            // are closed, rather than another being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("constant_title", title);
        intent.putExtra("constant_data", data);
        intent.putExtra("constant_inner_notify_flag", false);

        context.getApplicationContext().startActivity(intent);
    }


    protected void initConfiguation() {
        UserConfigurationUtils.loadUserConfig(getApplicationContext(), RalvonexUserConfigurationImpl.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The user config must be loaded before configuration is read on the next line.
        initConfiguation();
        configuration = ApplicationController.getConfiguration(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        //点击事件处理，点击通知打开推送结果界面
        if ("cn.ralvonex.light.action.notification.CLICK".equalsIgnoreCase(intent.getAction())) {
            String message = intent.getStringExtra("public_msg");
            String description = intent.getStringExtra("description");
            String title = intent.getStringExtra("title");
            //--判断是否是消息点击
            try {
                JSONObject object = new JSONObject(message);
                // optInt gives -1 when "type" is absent or not numeric, so such messages open
                // nothing.
                int mType = object.optInt("type", -1);
                // Types 11 to 19 open only for the user they name: a message with userId 5 while
                // user 7 is logged in returns silently, and a missing userId counts as 0.
                if (mType != -1 && mType > 10 && mType < 20) {
                    int userId = LoginUserManager.getLoginedUserId(configuration);
                    int message_userId = object.optInt("userId", 0);
                    if (message_userId != userId) {
                        return;
                    }
                }
                if (mType != -1) {
                    startActivity(this, title, description, message);
                }
            } catch (JSONException e) {
                // A message that cannot be parsed is logged and dropped without opening the
                // activity.
                e.printStackTrace();
            }
        } else {
            // Every other action is treated as a registration request carrying a user id and a
            // channel.
            String userId = intent.getStringExtra("constant_userid");
            String channel = intent.getStringExtra("constant_data");
            setPushSetting(userId, channel);
        }
    }
}
