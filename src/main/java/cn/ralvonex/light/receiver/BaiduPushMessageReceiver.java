/*
 * Handles push-service callbacks. A successful bind saves and applies the ids, and a successful
 * unbind clears the bound flag. A pass-through message is parsed as JSON and routed by the "type"
 * in its "custom_content": the diagnosis type goes to a helper, and other non-negative types may
 * post a notification once the global switch and that type's NotificationMessage both allow it. A
 * tapped notification opens PushResultActivity, but for types 10 to 19 only when the pushed userId
 * matches the current account. The tag callbacks only log.
 */
package cn.ralvonex.light.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.account.AccountUtil;
import cn.ralvonex.utils.TextFormatter;
import cn.ralvonex.light.R;
import cn.ralvonex.light.account.AccountSource;
import cn.ralvonex.light.account.impl.AccountSourceImpl;
import cn.ralvonex.light.module.LiveModule;
import cn.ralvonex.light.receiver.message.NotificationMessage;
import cn.ralvonex.light.receiver.push.NetDiagnosisMessageHelper;
import cn.ralvonex.light.ui.PushResultActivity;
import cn.ralvonex.light.util.PushSettings;
import cn.ralvonex.light.util.PushUtils;
import cn.ralvonex.log.AppLog;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
    /**
     * TAG to Log
     */
    public static final String TAG = BaiduPushMessageReceiver.class
            .getSimpleName();
    /**
     * LOCK is static and shared by all receiver instances, but messageHandler belongs to each
     * instance, so every receiver object builds its own AccountSource.
     */
    private static final Object LOCK = new Object();
    private AccountSource messageHandler;

    /**
     * Creates the AccountSource on first use and returns the same instance afterwards. The second
     * null check inside the lock keeps two callers that both saw null from each creating an
     * instance.
     */
    public AccountSource getMessageHandler(Context context) {
        if (messageHandler != null) {
            return messageHandler;
        }
        synchronized (LOCK) {
            if (messageHandler != null) {
                return messageHandler;
            }
            messageHandler = new AccountSourceImpl(context);
            return messageHandler;
        }
    }

    /**
     * 绑定请求的结果回调。绑定成功时保存 user id 和 channel id。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                                    String userId, String channelId, String requestId) {
        // Nothing is stored on a nonzero errorCode. On success the ids are saved first and then
        // applied.
        if (errorCode == 0) {
            PushSettings.saveBindInfo(context, userId, channelId);
            PushSettings.applyBindInfo(context);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context           上下文
     * @param  message           推送的消息
     * @param customContentString 自定义内容
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        try {
            // The JSON comes from the message body itself, and its "custom_content" field holds
            // the routing data.
            JSONObject customJson = new JSONObject(message);
            JSONObject contentObj = null;
            // isNull is true both for a missing key and for a JSON null, and optJSONObject returns
            // null when the value is not an object. In any of these cases contentObj stays null
            // and the message is dropped.
            if (!customJson.isNull("custom_content")) {
                contentObj = customJson.optJSONObject("custom_content");
            }
            if (contentObj != null) {
                // A missing or non-numeric "type" becomes -1, which the check below ignores.
                int type = contentObj.optInt("type", -1);
                AppLog.info(TAG, "type-->" + type);
                // The diagnosis type is handled only by its helper and returns before the
                // notification path.
                if (type == PushUtils.TYPE_NET_DIAGNOSIS) {
                    NetDiagnosisMessageHelper.resolve(context, contentObj);
                    return;
                }
                // Negative types get no notification.
                if (type >= 0) {
                    boolean isOwner = true;
                    // For types 10 to 19 inclusive other than the diagnosis type, LiveModule is
                    // told about the push first, and the notification is still posted afterwards.
                    if (type > 9 && type < 20) {
                        if ((LiveModule.getInstance() != null)) {
                            LiveModule.getInstance().onPushMessage();
                        }
                    }
                    if (isOwner) {
                        // The content object's JSON text goes along as customContent, and the
                        // parsed object is passed as pushData.
                        notifyMessage(context, type, contentObj.toString(), contentObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context           上下文
     * @param title             推送的通知的标题
     * @param description       推送的通知的描述
     * @param customContentString 自定义内容
     */
    @Override
    public void onNotificationClicked(Context context,
                                    String title, String description, String customContentString) {
        try {
            // Here the JSON comes from customContentString.
            JSONObject customJson = new JSONObject(customContentString);
            // Only -1, meaning missing or non-numeric, is skipped here; other negative types still
            // open the result page, unlike onMessage, which requires a type of at least 0.
            int type = customJson.optInt("type", -1);
            if (type != -1) {
                boolean isOwner = true;
                // For types 10 to 19 the pushed "userId" must equal the current account's id. For
                // example, with account 42 and a pushed userId of 7 nothing opens, and a push
                // without userId counts as 0.
                if (type > 9 && type < 20) {
                    int userId = AccountUtil.getUserId(getMessageHandler(context));
                    int pushUserId = customJson.optInt("userId", 0);
                    if (pushUserId != userId) {
                        isOwner = false;
                    }
                }
                if (isOwner) {
                    startResultActivity(context, title, description, customContentString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param successTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                                    List<String> successTags, List<String> failTags, String requestId) {
        // The result is recorded only through AppLog.debug, because logResult has an empty body.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        AppLog.debug(TAG, responseString);
        logResult(context, responseString);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description,
                                    String customContentString) {
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param successTags 成功删除的tag
     * @param failTags   删除失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                                    List<String> failTags, String requestId) {
        // Same logging as onSetTags, for tag deletion.
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        AppLog.debug(TAG, responseString);
        logResult(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                                    String requestId) {
        // Unlike the other tag callbacks, this log line leaves out requestId.
        String responseString = "onListTags errorCode=" + errorCode
                + " tags=" + tags;
        AppLog.debug(TAG, responseString);
        logResult(context, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示解绑定成功
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // The bound flag is cleared only when errorCode is 0.
        if (errorCode == 0) {
            PushSettings.setBound(context, false);
        }
    }

    /**
     * 启动结果显示页面
     */
    private void startResultActivity(Context context, String title, String description,
                                     String customContentString) {
        Intent intent = new Intent();
        // The activity is started from the application context, which is not an Activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intent.setClass(context.getApplicationContext(), PushResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The result page receives the title and the raw custom content under these two extra
        // keys.
        intent.putExtra("constant_title", title);
        intent.putExtra("constant_data", customContentString);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * 通知消息
     *
     * @param pushType      推送通知的类型
     * @param customContent 自定义内容
     * @param pushData      推送通知的内容
     */
    private void notifyMessage(Context context, int pushType, String customContent,
                               JSONObject pushData) {
        // The notification handler is chosen by push type, and it decides whether to show the
        // notification and how.
        NotificationMessage notification = PushSettings.getNotificationMessage(pushType);
        // The global switch is checked first, so shouldNotify is consulted only when notifications
        // are enabled.
        boolean isOnOff = PushSettings.isNotificationEnabled(context);
        if (isOnOff) {
            isOnOff = notification.shouldNotify(context, getMessageHandler(context), pushData);
        }
        if (isOnOff) {
            String title = context.getString(R.string.app_name);
            // The text shown is the pushed "title" after formatting. An empty result shows no
            // notification.
            String description = pushData.optString("title");
            description = TextFormatter.format(description);
            if (!TextUtils.isEmpty(description)) {
                // The fallback id is the current time cast to int, which keeps the low 32 bits and
                // may be negative. A millisecond value of 4294967295 casts to -1 and becomes id 1.
                int id = (int) System.currentTimeMillis();
                if (id < 0)
                    id = -id;
                // A numeric "id" in the push overrides the time-based fallback.
                id = pushData.optInt("id", id);
                notification.showNotification(context, pushType, id, title, description, customContent);
            }
        }
    }

    private void logResult(Context context, String responseString) {
    }

}
