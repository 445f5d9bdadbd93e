/*
 * Parses one conversation entry from JSON. The sender id and name are read from either of two key
 * spellings, and only the unread count can change afterwards.
 */
package cn.ralvonex.bo;

import org.json.JSONObject;

import cn.ralvonex.util.JSONUtil;

/**
 * A conversation of the group (public) messages: the sender and how many of its messages are
 * unread. One element of MessageGroupList (proxy/msg/selectMessageView).
 */
public class MessageGroupBo extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;

    private String userName;

    private int unreadCount;

    public MessageGroupBo(JSONObject json) {
        // The key arrays accept "senderId" or "userId", and "senderName" or "userName", defaulting
        // to 0 and "".
        userId = JSONUtil.getInt(json, new String[]{"senderId", "userId"}, 0);
        userName = JSONUtil.getString(json, new String[]{"senderName", "userName"}, "");
        unreadCount = JSONUtil.getInt(json, "unreadCount", 0);
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
