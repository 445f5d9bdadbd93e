package cn.ralvonex.light.util;

import android.content.Context;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.receiver.message.NotificationMessage;

/**
 * 百度推送的绑定信息与通知开关。
 */
public class PushSettings {

    /**
     * 保存推送绑定得到的 user id 与 channel id
     */
    public static void saveBindInfo(Context context, String userId, String channelId) {
        ConfigurationEx configuration = ApplicationController.getConfiguration(context);
        if (configuration != null) {
            configuration.setBaiduPushId(channelId, userId);
        }
    }

    /**
     * 记为已绑定，并把推送通道告诉服务器
     */
    public static void applyBindInfo(Context context) {
        ConfigurationEx configuration = ApplicationController.getConfiguration(context);
        if (configuration != null) {
            configuration.setBaiduPushBind(true);
            PushUtils.setServerPushSetting(context, configuration);
        }
    }

    public static void setBound(Context context, boolean bound) {
        ConfigurationEx configuration = ApplicationController.getConfiguration(context);
        if (configuration != null) {
            configuration.setBaiduPushBind(bound);
        }
    }

    /**
     * 用户是否打开了推送通知（设置里的“推送通知”）
     */
    public static boolean isNotificationEnabled(Context context) {
        RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        return config == null || config.isPushNotificationSetting();
    }

    public static NotificationMessage getNotificationMessage(int pushType) {
        return new NotificationMessage(PushUtils.getReceiverMessage(pushType));
    }
}
