package cn.ralvonex.light.util;

import android.content.Context;

import cn.ralvonex.bo.PushSetting;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.receiver.push.EmptyReceiverMessage;
import cn.ralvonex.light.receiver.push.HotReceiverMessage;
import cn.ralvonex.light.receiver.push.MessageReceiverMessage;
import cn.ralvonex.light.receiver.push.ReceiverMessage;
import cn.ralvonex.light.receiver.push.RewardReceiverMessage;
import cn.ralvonex.network.PushConnector;
import cn.ralvonex.user.LoginUserManager;

/**
 * 推送：把推送通道告诉服务器，按推送类型取处理通知点击的 ReceiverMessage。
 */
public class PushUtils {

    /**
     * 热帖推送
     */
    public static final int TYPE_HOT = 4;

    /**
     * 消息推送
     */
    public static final int TYPE_MESSAGE = 10;

    /**
     * 打赏推送（RewardReceiverMessage.isReward 认的类型）
     */
    public static final int TYPE_REWARD = 23;

    /**
     * 网络诊断推送：不显示通知，按推送内容开始诊断（NetDiagnosisMessageHelper）
     */
    public static final int TYPE_NET_DIAGNOSIS = 99;

    /**
     * 登录后开启当前用户在本设备上的推送；注销后（没有登录用户）关闭本设备的推送。在后台线程请求。
     */
    public static void setServerPushSetting(Context context, ConfigurationEx configuration) {
        final Context appContext = context.getApplicationContext();
        final PushSetting pushSetting = new PushSetting();
        pushSetting.setPushChanel(configuration.getBaiduPushChannelId());
        pushSetting.setPushUser(configuration.getBaiduPushUserId());
        final User user = LoginUserManager.getLoginUser(configuration);
        new Thread(() -> {
            if (user != null) {
                pushSetting.setType(PushSetting.PUSH_START);
                PushConnector.setPush(appContext, pushSetting, user);
            } else {
                PushConnector.setPushUserLogout(appContext, pushSetting, null);
            }
        }).start();
    }

    /**
     * 按推送类型取通知的处理者；其他类型点击时打开主界面。
     */
    public static ReceiverMessage getReceiverMessage(int remindType) {
        switch (remindType) {
            case TYPE_HOT:
                return new HotReceiverMessage();
            case TYPE_MESSAGE:
                return new MessageReceiverMessage();
            case TYPE_REWARD:
                return new RewardReceiverMessage();
            default:
                return new EmptyReceiverMessage();
        }
    }
}
