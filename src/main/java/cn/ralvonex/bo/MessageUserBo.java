/*
 * Represents one row of the current user's chat list, meaning one conversation with another user.
 * It holds the counterpart's id and name, the last message's content and time, total and unread
 * counts, a type and a follow flag. parse reads each field through JSONUtil with a fallback value,
 * and most fallbacks are 0 or "". The nested MessageUserColumnItems class names the columns of a
 * local database table for these rows. Because it implements BaseColumns, that table also has the
 * platform's _ID and _COUNT names.
 */
package cn.ralvonex.bo;

import android.provider.BaseColumns;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户的聊天列表
 */
public class MessageUserBo extends Entity implements IUserIdReable {

    /**
     * Fixed serial version so the serialized form stays stable across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Lets list parsers such as MessageUserList build these rows generically from each JSON
     * element.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new MessageUserBo(jsonObject);
        }
    };

    // 当前userId
    private int userId;

    // 当前userName
    private String userName;

    // 对方用户id
    private int otherUserId;

    // 对应用户名
    private String otherUserName;

    // 最后一条消息的内容
    private String content;

    // 当前会话总消息数
    private int count;

    // 当前会话未读消息数
    private int unreadCount;

    // 最后一条消息的时间
    private String createDate;

    // 消息类型
    private int type;

    // 是否关注
    private int isFollow;

    public MessageUserBo() {
        super();
    }

    // ====================================================
    // JSON解析数据
    // ====================================================
    private void parse(final JSONObject json) throws JSONException {
        // Each call passes a fallback for the case where JSONUtil finds no usable value; the keys
        // match the field names one for one.
        this.userId = JSONUtil.getInt(json, "userId", 0);
        this.userName = JSONUtil.getString(json, "userName", "");
        this.otherUserId = JSONUtil.getInt(json, "otherUserId", 0);
        this.otherUserName = JSONUtil.getString(json, "otherUserName", "");
        this.content = JSONUtil.getString(json, "content", "");
        this.count = JSONUtil.getInt(json, "count", 0);
        this.unreadCount = JSONUtil.getInt(json, "unreadCount", 0);
        this.createDate = JSONUtil.getString(json, "createDate", "");
        this.type = JSONUtil.getInt(json, "type", 0);
        // The follow flag is the one field whose fallback is 1 rather than 0, so a row without
        // "isFollow" reads as followed.
        this.isFollow = JSONUtil.getInt(json, "isFollow", 1);
    }

    /**
     * Implements the IUserIdReable contract by returning the current user's id, not the
     * counterpart's.
     */
    @Override
    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getType() {
        return type;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setUserId(final int userId) {
        this.userId = userId;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setOtherUserId(final int otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setOtherUserName(final String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setUnreadCount(final int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setCreateDate(final String createDate) {
        this.createDate = createDate;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setIsFollow(final int isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * Public, so MessageUserList can construct rows directly as well as through ENTITY_CREATOR.
     */
    public MessageUserBo(final JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * 当前用户Msg数据库表
     */
    public static class MessageUserColumnItems implements BaseColumns {
        /**
         * Private constructor; the class exists only to hold column-name constants.
         */
        private MessageUserColumnItems() {
        }

        public static final String OTHERUSERID = "OTHERUSERID";
        public static final String OTHERUSERNAME = "OTHERUSERNAME";
        public static final String USERID = "USERID";
        public static final String CONTENT = "CONTENT";
        public static final String TYPE = "TYPE";
        /**
         * The last message time is stored under this name, not under a column named after
         * createDate.
         */
        public static final String LASTMESSAGETIME = "LASTMESSAGETIME";
        public static final String DURATION = "DURATION";
        public static final String FILETYPE = "FILETYPE";
        public static final String MESSAGETYPE = "MESSAGETYPE";
        public static final String UNREADCOUNT = "UNREADCOUNT";
        public static final String TIME_STAMP = "TIME_STAMP";
        public static final String MESSAGEID = "MESSAGEID";
        /**
         * The friend flag is stored in a generic extension column, so queries must use this
         * constant rather than a column called IS_FRIEND.
         */
        public static final String IS_FRIEND = "EXTCOLUMN1";
    }

}
