/*
 * Timer task that fetches the logged-in user's message counts and posts them on the default
 * EventBus, where registered subscribers receive the MessageCountBo.
 */
package cn.ralvonex.light.util;

import android.app.Activity;

import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.MessageAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

public class MsgReminder extends TimerTask {

    private Activity mAct;

    public MsgReminder(Activity act) {
        this.mAct = act;
    }

    @Override
    public void run() {
        loadMsg(mAct);
    }

    /**
     * Static, so it can also be called directly, outside a timer; a null result posts nothing.
     */
    public static void loadMsg(Activity act) {
        User user = WidgetUtils.getLoginUser(act);
        MessageCountBo messageCountBo = MessageAsyncTask.getTask().loadMessageCountBo(act, user, true);
        if (messageCountBo != null) {
            // 推送消息到注册了消息监听器的中间类
            EventBus.getDefault().post(messageCountBo);
        }
    }
}
