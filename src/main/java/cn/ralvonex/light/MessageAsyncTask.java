/*
 * A stateless singleton, reached through getTask(), that asks MessageConnector for a user's unread
 * message counts and unwraps the reply.
 */
package cn.ralvonex.light;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.network.MessageConnector;

/**
 * 读取登录用户的未读消息数（网络请求，须在后台线程调用）。
 */
public class MessageAsyncTask {

    private static final MessageAsyncTask sTask = new MessageAsyncTask();

    private MessageAsyncTask() {
    }

    public static MessageAsyncTask getTask() {
        return sTask;
    }

    /**
     * @param isTimeout 是否使用较短的超时
     */
    public ClientRecvObject loadClientRecvObject(Context context, User user, boolean isTimeout) {
        // A null context or user returns null without sending any request.
        if (context == null || user == null) {
            return null;
        }
        return MessageConnector.getNewMessageCount(context, user, isTimeout);
    }

    /**
     * @return 未读消息数；请求失败时为 null
     */
    public MessageCountBo loadMessageCountBo(Context context, User user, boolean isTimeout) {
        ClientRecvObject recv = loadClientRecvObject(context, user, isTimeout);
        // Null covers three cases: no reply, a reply that did not succeed, and client data of
        // another type.
        if (recv != null && recv.isSuccess() && recv.getClientData() instanceof MessageCountBo) {
            return (MessageCountBo) recv.getClientData();
        }
        return null;
    }
}
