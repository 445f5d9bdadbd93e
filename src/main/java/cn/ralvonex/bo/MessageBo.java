/*
 * Models one chat or system message and builds it from server JSON. The two static creators call
 * parse, which fills the sender, recipient and counterpart fields and picks IN or OUT by comparing
 * the logged-in user id with fromUserId. parse also sets htmlFlag from mediaFlag and content
 * markers, then attaches a payload chosen by mediaFlag: a picture, voice, share or gift object, a
 * pay-read id, or a red packet. The nested enums convert direction and send status to and from
 * ints, and IMMessageColumnItems names the database columns for stored messages. The two filter
 * helpers rewrite colour and forum-link tags into plain text, and equality and hashing rest on
 * messageId, with the int id as fallback.
 */
package cn.ralvonex.bo;

import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.ralvonex.log.Log;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.NoteContentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息类<br>
 * 
 */
public class MessageBo extends Entity {

    /**
     * Fixed serial version, so serialized instances stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发微博
     */
    public static final int                        SHARE_TYPE_MICROBBS         = 4;
    
    /** 文本消息 */
    public static final int                        MESSAGEFALG_TEXT            = 0;

    /** 图片消息 */
    public static final int                        MESSAGEFALG_PICTURE         = 2;

    /** 语音消息 */
    public static final int                        MESSAGEFALG_VOICE           = 4;

    /** 微博消息 */
    public static final int                        MESSAGEFALG_MICROBBSINVITE  = 8;

    /** 微博回复 */
    public static final int                        MESSAGEFALG_MICROBBSAPPLY   = 16;

    /** 分享消息 */
    public static final int                        MESSAGEFALG_SHARE           = 33;

    /** 打赏礼物消息 */
    public static final int                        MESSAGEFALG_GIFT            = 65;

    /** 付费阅读的消息 */
    public static final int                        MESSAGEFALG_PAY             = 66;

    /** 红包消息 */
    public static final int                        MESSAGEFALG_REDPACKET       = 64;

    /** 没有加载 */
    public static final int                        DEFAULT                     = 0;

    /** 付费消息加载中 */
    public static final int                        LOADING                     = 1;

    /** 付费消息内容解析中 */
    public static final int                        PAYING                      = 2;

    /** 付费消息加载成功 */
    public static final int                        LOADSUCESS                  = 3;

    /** 阅读失败 */
    public static final int                        LOADFAILED                  = -1;

    /**
     * 论坛分享
     */
    public static final int                        SHARE_TYPE_FORUM            = 2;

    /**
     * 笔记
     */
    public static final int                        SHARE_TYPE_NOTE             = 1;

    /**
     * 博客分享
     */
    public static final int                        SHARE_TYPE_BLOG             = 3;

    /**
     * 名片分享
     */
    public static final int                        SHARE_TYPE_CARD             = 5;

    /**
     * 微博论坛分享
     */
    public static final int                        SHARE_TYPE_MICROBBS_FORUM   = 6;

    /**
     * 账号信息
     */
    public static final int                        SHARE_TYPE_RALVONEX_ACCOUNT_INFO      = 9;
    
    /**
     * 账号专栏
     */
    public static final int                        SHARE_TYPE_RALVONEX_ACCOUNT_COLUMN    = 10;
    
    /**
     * 账号文章
     */
    public static final int                        SHARE_TYPE_RALVONEX_ACCOUNT_ARTICLE   = 11;
    
    /** 打赏 */
    public static final int                        TYPE_DASHANG                = 50;

    /** 赞 */
    public static final int                        TYPE_DING                   = 77;

    /** 微博回复 */
    public static final int                        TYPE_WEIBO_REPLY            = 78;

    /** 关注 */
    public static final int                        TYPE_FOLLOWER               = 72;

    /** 聊聊好友 */
    public static final int                        TYPE_FRIEND                 = 71;

    /** 帖子和随记@ */
    public static final int                        TYPE_SUIJI_REPLY            = 75;

    /** 微博 */
    public static final int                        TYPE_MICROBBS               = 74;

    /** 随记@ */
    public static final int                        TYPE_SUIJI_AT               = 76;

    /** 笔记回复 */
    public static final int                        TYPE_NOTE                   = 2;

    /**
     * Note reply code. Its neighbours 32 and 33 continue the run, and 33 also equals
     * MESSAGEFALG_SHARE, so these TYPE_ codes must be compared only against the field they belong
     * to, never across constant families.
     */
    public static final int                        TYPE_NOTE_REPLY             = 31;

    /**
     * Code for a reply to a note comment, one above TYPE_NOTE_REPLY.
     */
    public static final int                        TYPE_NOTE_REPLY_COMMENT     = 32;

    /**
     * Code for a mention in a note; equal in value to MESSAGEFALG_SHARE, so a bare 33 cannot tell
     * the two apart.
     */
    public static final int                        TYPE_NOTE_AT                = 33;

    /** 用户升级 */
    public static final int                        TYPE_LEVELUP                = 97;

    /** 客服 */
    public static final int                        TYPE_KEFU                   = 101;
    
    /** 成功加入 */
    public static final String                     TIANYACLUB_INFO             = "成功加入";

    /** 大牌版用户id */
    public static final int                        TIANYACLUB_USERID           = 703407;

    /** 博客邀请 */
    public static final String                     TIANYASBLOG_INFO            = "邀请你加入博客";

    /**
     * Substring that makes parse set htmlFlag, whoever the sender is, when it appears in content
     * after the first character.
     */
    public static final String                     TIANYASEQU_QUESTION         = "http://service.forum.example/question/questionlist.do";

    /**
     * Checked by parse only when the sender is TIANYACLUB_USERID; a hit past index 0 sets
     * htmlFlag.
     */
    public static final String                     TIANYASEQU_INFO             = "提到了您";

    /** 时序用户id */
    public static final int                        TIANYASEQU_USERID           = 61654;
    
    /** 书用户id */
    public static final int                        TIANYABOOK_USERID           = 80388804;

    /**
     * Server message id from the JSON key id, read with an empty-string default; equals and
     * hashCode compare on this value first.
     */
    private String                                 messageId;

    /**
     * Numeric id that equals consults only when both messageIds are null; parse never sets it.
     */
    private int                                    id;

    /**
     * Raw content; parse replaces it with HTML-filtered text for contact messages that do not get
     * htmlFlag.
     */
    private String                                 content;

    /**
     * Id of the other party: the recipient for messages the logged-in user sent, and the sender
     * otherwise.
     */
    private int                                    userId;

    /**
     * Name paired with userId, chosen by the same direction test in parse.
     */
    private String                                 userName;

    /**
     * Creation time kept as text; compareTo orders messages by comparing these strings character
     * by character.
     */
    private String                                 createDate;

    /** 消息图片 */
    private RalvonexImage                            messageImage;

    /** 消息附带的对象（图片、语音、分享、礼物） */
    private MesageObject                           messageObject;

    /**
     * Path of a local media file; parse leaves it unset, so only setLocalFilePath fills it.
     */
    private String                                 localFilePath;

    /** 中文转成html后的标识，eg：字体颜色会转成html色彩显示 */
    private boolean                                htmlFlag;

    /**
     * Pending marker set only through setPending; parse leaves it false.
     */
    private boolean                                isPending;

    /** appurl，点击消息列表时，这个才用使用 */
    private String                                 appUrl;

    /**
     * Plain-text content from the JSON key noHtml, which optString turns into an empty string when
     * missing; the system creator may strip image markup from it.
     */
    private String                                 contentNoHtml;

    /** 消息状态 */
    private MessageStatusEnum                      messageStatus;

    /** 消息发出与接收的方向定义：in进入数据库的消息和out外出发的消息 */
    private MessageOrientation                     orientation;

    /** 发送消息的用户id */
    private int                                    fromUserId;

    /** 发送消息的用户名称 */
    private String                                 fromUserName;

    /** 收消息的用户标识 */
    private int                                    toUserId;

    /** 收消息的用户名称 */
    private String                                 toUserName;

    /** 消息的服务id */
    private String                                 advisoryId;

    /** 消息的服务id */
    private String                                 detailId;

    /** 消息标志id */
    private int                               mediaFlag;

    /** 消息类型 */
    private int                                    notifyType;
    
    /** 未读消息数 */
    private int                                    unreadCount;

    /**
     * Creator for contact messages: parses with HTML filtering on and uses the boxed id as the
     * logged-in user to decide direction.
     */
    public static final JsonCreatorEx.EntityJsonCreator<Integer> USER_ENTITY_CREATOR = new JsonCreatorEx.EntityJsonCreator<Integer>() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject, Integer userId) throws JSONException {
            // Delegates to the private constructor, which calls parse with isContactMessage true.
            return new MessageBo(userId.intValue(), jsonObject);
        }
    };

    /**
     * Creator for system messages: parses without HTML filtering, then lifts the first embedded
     * image out of the plain-text content.
     */
    public static final JsonCreatorEx.EntityJsonCreator<Integer> SYSTEM_ENTITY_CREATOR = new JsonCreatorEx.EntityJsonCreator<Integer>() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject, Integer userId) throws JSONException {
            // Uses the public constructor and calls parse directly, because the private
            // constructor always passes isContactMessage true and system messages need false.
            MessageBo messageBo = new MessageBo();
            messageBo.parse(userId, jsonObject, false);
            String messageNoHtml = messageBo.getContentNoHtml();
            // Only plain text containing IMG_PREFIX is touched; null or empty noHtml skips the
            // block entirely.
            if (!TextUtils.isEmpty(messageNoHtml) && messageNoHtml.indexOf(NoteContentUtils.IMG_PREFIX) >= 0) {
                messageBo.setMessageImage(NoteContentUtils.getFirstNoteContentImage(messageNoHtml));
                // replaceAll treats EXPRESSION_IMAGE as a regular expression and deletes each
                // match from the plain text; the content field keeps its original markup.
                messageBo.setContentNoHtml(messageNoHtml.replaceAll(NoteContentUtils.EXPRESSION_IMAGE, ""));
            }

            return messageBo;
        }
    };

    /** 付费阅读的payReadID */
    private String                                 payReadId;

    /** 红包 */
    private MessageRedpacketBo                     redpacketBo;

    /** 付费消息的付费信息 */
    private MessagePayInfo                           payInfo;

    /** 付费消息阅读的内容 0 默认代表没有加载，1代表加载中，2 解析中，3 加载成功，-1 加载失败 */
    private int                                    payContentLoadState       = DEFAULT;
    /**
     * 发消息方向
     * 
     */
    public static enum MessageOrientation {

        /** in:进入数据库的消息 */
        IN(0),

        /** out:外出发的消息 */
        OUT(1);

        private MessageOrientation(int orientation) {
            this.orientation = orientation;
        }

        /**
         * Int stored for the direction: 0 for IN, 1 for OUT.
         */
        private final int orientation;

        /**
         * Int form of the direction; valueOf(int) turns it back, so 0 and 1 round-trip exactly.
         */
        public int getValue() {
            return orientation;
        }

        /** 按数值取方向，非OUT的值都当作IN */
        public static MessageOrientation valueOf(int orientation) {
            // Compares against the enum's own field, so renumbering OUT changes the mapping
            // without touching this method.
            if (orientation == OUT.orientation) {
                return OUT;
            }
            return IN;
        }
    };

    /**
     * 消息状态
     * 
     */
    public static enum MessageStatusEnum {

        /** 无类型 */
        NONE(0),

        /** 已经发出 */
        SENDED(1),

        /** 发送失败 */
        FAILED(2),

        /** 发送中 */
        SENDING(3);

        private MessageStatusEnum(int type) {
            this.type = type;
        }

        /**
         * Int code written out by toInteger and read back by valueOf; the values 0 to 3 must stay
         * distinct for that round trip to hold.
         */
        private final int type;

        public int toInteger() {
            return type;
        }

        /** 按数值取状态，未知的值当作NONE */
        public static final MessageStatusEnum valueOf(int type) {
            if (type == SENDED.type) {
                return SENDED;
            }
            if (type == FAILED.type) {
                return FAILED;
            }
            if (type == SENDING.type) {
                return SENDING;
            }
            return NONE;
        }
    }

    /**
     * IMMessage
     * 
     */
    public class IMMessageColumnItems implements BaseColumns {

        /** UserId */
        public static final String USERID        = "USERID";
        /** FromUserId */
        public static final String FROMUSERID    = "FROMUSERID";
        /** FromUserName */
        public static final String FROMUSERNAME  = "FROMUSERNAME";
        /** OtherUserId */
        public static final String OTHERUSERID   = "OTHERUSERID";
        /** OtherUserName */
        public static final String OTHERUSERNAME = "OTHERUSERNAME";
        /** ToUserId */
        public static final String TOUSERID      = "TOUSERID";
        /** ToUserName */
        public static final String TOUSERNAME    = "TOUSERNAME";
        /**
         * SYSMESSAGEID
         */    
        public static final String SYSMESSAGEID  = "SYSMESSAGEID";
        
        /** MessageTime */
        public static final String MESSAGETIME   = "MESSAGETIME";
        /** 时间 */
        public static final String TIME_STAMP    = "TIME_STAMP";
        /** 内容 */
        public static final String CONTENT      = "CONTENT";
        /** MessageType */
        public static final String MESSAGETYPE   = "MESSAGETYPE";

        /** 图片 */
        public static final String PICTURES     = "PICTURES";

        /** 文件ID */
        public static final String FILEID       = "FILEID";

        /** 文件名 */
        public static final String FILENAME     = "FILENAME";

        /** 文件扩展名 */
        public static final String FILEEXTNAME  = "FILEEXTNAME";

        /** 文件类型 */
        public static final String FILETYPE     = "FILETYPE";

        /** localFilePath */
        public static final String LOCALFILEPATH = "FILEPATH";

        /** 语音文件时长 */
        public static final String DURATION    = "DURATION";

        /** 语音播放状态 */
        public static final String AUDIOPLAYED  = "AUDIOPLAYED";

        /** isPending */
        public static final String PENDINGFLAG   = "PENDINGFLAG";

        /** isHtml */
        public static final String HTMLFLAG         = "HTMLFLAG";

        /** MessageOrientation */
        public static final String ORIENTATION   = "ORIENTATION";
        /** mediaFlag 4:语音 2:图片 8:微博申请私信 */
        public static final String MEDIAFLAG     = "MEDIAFLAG";
        /** Read Time */
        public static final String READTIME     = "READTIME";
        /** SendStatus */
        public static final String SENDSTATUS     = "SENDSTATUS";

        /** 扩展属性列 */
        public static final String EXTCOLUMN1     = "EXTCOLUMN1";

        /** 扩展属性列 */
        public static final String EXTCOLUMN2     = "EXTCOLUMN2";

        /** 提 */
        public static final String GIFTNAME        = "GIFTNAME";

        /** 提 */
        public static final String GIFTMONEY       = "GIFTMONEY";

        /** 提分类 * */
        public static final String GIFTTYPE       = "GIFTTYPE";

        /** 提 */
        public static final String GIFTUNIT        = "GIFTUNIT";

        /** 提 */
        public static final String GIFTNUMBER      = "GIFTNUMBER";

        /** 红包 */
        public static final String REDPACKET       = "REDPACKET";

        /**
         * Private constructor blocks creating instances from outside; the class only holds
         * column-name constants, plus _ID and _COUNT inherited from BaseColumns. LOCALFILEPATH
         * maps to the column FILEPATH, not to a name matching the constant.
         */
        private IMMessageColumnItems() {
        }
        
    }

    /**
     * Get UserId
     * 
     * @return userId - UserId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Get FromUserId
     * 
     * @return fromUserId - fromUserId
     */
    public int getFromUserId() {
        return fromUserId;
    }

    /**
     * Get FromUserName
     * 
     * @return fromUserName - fromUserName
     */
    public String getFromUserName() {
        return fromUserName;
    }

    /**
     * Get ToUserId
     * 
     * @return toUserId - ToUserId
     */
    public int getToUserId() {
        return toUserId;
    }

    /**
     * Get ToUserName
     * 
     * @return toUserName - ToUserName
     */
    public String getToUserName() {
        return toUserName;
    }

    /**
     * Set ToUserId
     * 
     * @param toUserId - ToUserId
     */
    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * Set ToUserName
     * 
     * @param toUserName - ToUserName
     */
    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * Set UserId
     * 
     * @param userId - UserId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Set FromUserId
     * 
     * @param fromUserId - FromUserId
     */
    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * Set FromUserName
     * 
     * @param fromUserName - FromUserName
     */
    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    /**
     * Get UserName
     * 
     * @return userName - 对方用户的名称
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Get Content
     * 
     * @return strContent - Content
     */
    public String getContent() {
        return content;
    }

    /**
     * Get MessageId
     * 
     * @return messageId - MessageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Get CreateDate
     * 
     * @return createDate - CreateDate
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * Get MessageObject
     * 
     * @return messageObject - MessageObject
     */
    public MesageObject getMessageObject() {
        return messageObject;
    }

    /**
     * Get messageImages
     * 
     * @return messageImages - messageImages
     */
    public RalvonexImage getMessageImage() {
        return messageImage;
    }

    /**
     * Get LocalFilePath
     * 
     * @return localFilePath - LocalFilePath
     */
    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * Set CreateDate
     * 
     * @param createDate - CreateDate
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Set messageObject
     * 
     * @param messageObject - messageObject
     * @see Object
     */
    public void setMessageObject(MesageObject messageObject) {
        this.messageObject = messageObject;
    }

    /**
     * Set MessageImage
     * 
     * @param messageImage - messageImage
     */
    public void setMessageImage(RalvonexImage messageImage) {
        this.messageImage = messageImage;
    }

    /**
     * Get MediaFlag
     * 
     * @return mediaFlag - mediaFlag
     */
    public int getMediaFlag() {
        return mediaFlag;
    }

    /**
     * Get MessageStatus
     * 
     * @return messageStatus - {@link MessageStatusEnum}
     */
    public MessageStatusEnum getMessageStatus() {
        return messageStatus;
    }

    /**
     * Set Content
     * 
     * @param strContent - Content
     */
    public void setContent(String strContent) {
        this.content = strContent;
    }

    /**
     * Set UserName
     * 
     * @param strUserName - UserName
     */
    public void setUserName(String strUserName) {
        this.userName = strUserName;
    }

    /**
     * Set MessageStatus
     * 
     * @param messageStatus {@link MessageStatusEnum}
     */
    public void setMessageStatus(MessageStatusEnum messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * Set MediaFlag
     * 
     * @param mediaFlag - status
     */
    public void setMediaFlag(int mediaFlag) {
        this.mediaFlag = mediaFlag;
    }

    /**
     * Set MessageId
     * 
     * @param messageId - MessageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Set LocalFilePath
     * 
     * @param sLocalFilePath - LocalFilePath
     */
    public void setLocalFilePath(String sLocalFilePath) {
        this.localFilePath = sLocalFilePath;
    }

    /**
     * 语音播放状态的变化
     * 
     * @param playing 语音播放
     * @see MesageObject
     */
    public void setVoiceState(int playing) {
        // Routes play state to the payload that owns it: the MessageVoice object for voice
        // messages, payInfo for pay-read messages. The cast relies on messageObject being a
        // MessageVoice whenever mediaFlag is 4, which parse ensures, so callers of
        // setMessageObject must keep that pairing. Any other flag, or a null payload, leaves
        // everything unchanged.
        if (mediaFlag == MESSAGEFALG_VOICE && messageObject != null) {
            ((MessageVoice) messageObject).setPlayState(playing);
        } else if (mediaFlag == MESSAGEFALG_PAY && payInfo != null) {
            payInfo.setPlayState(playing);
        }

    }

    /**
     * Get OrientationType
     * 
     * @return orientation - {@link MessageOrientation}
     */
    public MessageOrientation getOrientation() {
        return orientation;
    }

    /**
     * Set Orientation
     * 
     * @param orientation - {@link MessageOrientation}
     */
    public void setOrientation(MessageOrientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Get isHtml
     * 
     * @return isHtml - isHtml
     */
    public boolean isHtml() {
        return htmlFlag;
    }

    /**
     * Get isPending
     * 
     * @return true - isPending
     * @see Boolean
     */
    public boolean isPending() {
        return isPending;
    }

    /**
     * set isHtml
     * 
     * @param isHtml - 判断是否需要html解析,实现内容可点击查看内容
     * @see Boolean
     */
    public void setHtml(boolean isHtml) {
        this.htmlFlag = isHtml;
    }

    /**
     * set isPending
     * 
     * @param isPending - isPending
     * @see Boolean
     */
    public void setPending(boolean isPending) {
        this.isPending = isPending;
    }

    /**
     * get AdvisoryId
     * 
     * @return AdvisoryId - AdvisoryId
     */
    public String getAdvisoryId() {
        return advisoryId;
    }

    /**
     * set AdvisoryId
     * 
     * @param advisoryId - AdvisoryId
     */
    public void setAdvisoryId(String advisoryId) {
        this.advisoryId = advisoryId;
    }

    /**
     * get DetailId
     * 
     * @return DetailId - DetailId
     */
    public String getDetailId() {
        return detailId;
    }

    /**
     * set DetailId
     * 
     * @param detailId - DetailId
     */
    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    /**
     * Get AppUrl
     * 
     * @return AppUrl - AppUrl
     */
    public String getAppUrl() {
        return appUrl;
    }

    /**
     * set AppUrl
     * 
     * @param appUrl - AppUrl
     * @see String
     */
    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /**
     * Get ContentNoHtml
     * 
     * @return contentNoHtml - contentNoHtml
     */
    public String getContentNoHtml() {
        return contentNoHtml;
    }

    /**
     * set ContentNoHtml
     * 
     * @param contentNoHtml - contentNoHtml
     * @see String
     */
    public void setContentNoHtml(String contentNoHtml) {
        this.contentNoHtml = contentNoHtml;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * compareTo
     * 
     * @param o - o 进行比较的对象
     * @return 按创建时间比较的结果，对象为空或不是消息时返回-1
     * @see Object
     */
    @Override
    public int compareTo(Object o) {
        // Orders by createDate text. A null or non-message argument returns -1, so this object is
        // reported as smaller; the same reference returns 0 before any field is read.
        if (o == null) {
            return -1;
        }
        if (this == o) {
            return 0;
        }
        if (o instanceof MessageBo) {
            MessageBo Message = (MessageBo) o;
            // String.compareTo is lexicographic. For example, abc against abd is negative, and 09
            // against 10 is negative, but 9 against 10 is positive, so values of mixed width do
            // not sort numerically.
            return this.createDate.compareTo(Message.createDate);
        }
        return -1;
    }

    /**
     * equals
     * 
     * @param other - 待比较的对象。
     * @return true - 如果传递的对象等于此对象，则该方法将返回该值。
     * @see Object
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other == null) || !(other instanceof MessageBo)) {
            return false;
        } else {
            MessageBo objEqual = (MessageBo) other;
            // With a null messageId, two messages are equal only if the other messageId is also
            // null and the int ids match; a null id never equals a non-null one.
            if (this.messageId == null) {
                return (objEqual.messageId == null) ? (this.id == objEqual.id) : false;
            }
            // Two parsed messages without an id key both hold an empty string, so they compare
            // equal here.
            return this.messageId.equals(objEqual.messageId);
        }
    }

    /**
     * hashCode
     * 
     * @return hashCode - 此对象的哈希码值
     * @see Object
     */
    @Override
    public int hashCode() {
        // Agrees with equals: messages equal through the null-messageId path both hash to 0, and
        // equal non-null ids share String's hash.
        return (this.messageId == null) ? 0 : this.messageId.hashCode();
    }

    /**
     * toString
     * 
     * @return toString - Object 的字符串表示
     * @see Object
     */
    @Override
    public String toString() {
        // Debug text; leaves out the from/to fields, payReadId, the red packet and the pay info.
        return "id=" + id + ";" + "messageId=" + messageId + ";" + "userId=" + userId + ";" + "userName=" + userName
                + ";" + "content=" + content + ";" + "mediaFlag=" + mediaFlag + ";" + "createDate=" + createDate + ";"
                + "messageObject=" + messageObject + ";" + "messageStatus=" + messageStatus + ";" + "orientation="
                + orientation + ";" + "isPending=" + isPending;
    }

    /**
     * Fields start unset, with messageStatus and orientation null until a setter or parse fills
     * them.
     */
    public MessageBo() {
    }

    /**
     * Builds a contact message: parse runs with HTML filtering on.
     */
    private MessageBo(int loginUserId, JSONObject jsonObj) throws JSONException {
        parse(loginUserId, jsonObj, true);
    }

    /**
     * parse
     * 
     * @param loginUserId - 当前登录用户id
     * @param jsonObj - 消息json
     * @param isContactMessage - 是否过滤内容中的html
     */
    private void parse(int loginUserId, JSONObject jsonObj, boolean isContactMessage) throws JSONException {
        // 消息id
        messageId = JSONUtil.getString(jsonObj, "id", "");
        // 收消息的用户id
        toUserId = JSONUtil.getInt(jsonObj, "toUserId", 0);
        // 收消息的用户名称
        toUserName = JSONUtil.getString(jsonObj, "toUserName", "");

        // 发送消息的用户标识
        fromUserId = JSONUtil.getInt(jsonObj, "fromUserId", 0);

        // 发送消息的用户名称
        fromUserName = JSONUtil.getString(jsonObj, "fromUserName", "");

        // Direction test. If the logged-in user sent the message, the counterpart is the recipient
        // and the message is OUT and already SENDED; otherwise the counterpart is the sender, IN,
        // with status NONE. Example: login 5 on a message from 5 to 9 gives userId 9 and OUT,
        // while login 9 on the same JSON gives userId 5 and IN.
        if (loginUserId == fromUserId) {
            userId = toUserId;
            userName = toUserName;
            orientation = MessageOrientation.OUT;
            messageStatus = MessageStatusEnum.SENDED;
        } else {
            userId = fromUserId;
            userName = fromUserName;
            orientation = MessageOrientation.IN;
            messageStatus = MessageStatusEnum.NONE;
        }

        // Defaults to 1 when the key is missing; the full JSON is then written to the debug log
        // under a fixed tag.
        notifyType = JSONUtil.getInt(jsonObj, "notifyType", 1);
        Log.d("SystemMsgActivity", notifyType + "/" + jsonObj.toString());

        appUrl = JSONUtil.getString(jsonObj, "appUrl", "");
        content = JSONUtil.getString(jsonObj, "content", "");
        // optString returns an empty string, not null, when noHtml is absent.
        contentNoHtml = jsonObj.optString("noHtml");
        mediaFlag = JSONUtil.getInt(jsonObj, "mediaFlag", 0);

        unreadCount = JSONUtil.getInt(jsonObj, "unreadCount", 0);
        // Reset first, so every path below starts from plain-text display.
        htmlFlag = false;
        // 微博消息按html显示
        if (mediaFlag == MESSAGEFALG_MICROBBSINVITE || mediaFlag == MESSAGEFALG_MICROBBSAPPLY) {
            htmlFlag = true;
        } else if (!TextUtils.isEmpty(content)) {
            if (fromUserId == TIANYASEQU_USERID && content.indexOf(TIANYACLUB_INFO) > 0 || fromUserId == TIANYACLUB_USERID
                    && content.indexOf(TIANYASEQU_INFO) > 0 || content.indexOf(TIANYASEQU_QUESTION) > 0
                    || content.indexOf(TIANYASBLOG_INFO) > 0 || content.indexOf("http://") > 0) {
                htmlFlag = true;
            } else if (isContactMessage) {
                // Only contact messages lose their HTML here; system messages and messages flagged
                // as HTML keep the markup.
                content = HtmlUtils.filterHtml(content);
            }
        }

        // Payload chosen by exact mediaFlag equality. Picture and voice are optional and skipped
        // when their key is missing, while share and gift use getJSONObject, so parse throws
        // JSONException if share or shang is absent or is not an object.
        if (mediaFlag == MESSAGEFALG_PICTURE) {
            if (jsonObj.has("picture")) {
                JSONObject picture = jsonObj.getJSONObject("picture");
                messageObject = new MessagePicture(picture);
            }
        } else if (mediaFlag == MESSAGEFALG_VOICE) {
            if (jsonObj.has("voice")) {
                JSONObject voice = jsonObj.getJSONObject("voice");
                messageObject = new MessageVoice(voice);
            }
        } else if (mediaFlag == MESSAGEFALG_SHARE) {
            messageObject = new MessageShare(messageId, jsonObj.getJSONObject("share"));
        } else if (mediaFlag == MESSAGEFALG_GIFT) {
            messageObject = new MessageGift(jsonObj.getJSONObject("shang"));
        } else if (mediaFlag == MESSAGEFALG_PAY) {
            // optJSONObject yields null for a missing or non-object payRead, leaving payReadId
            // null; an object without payReadId gives an empty string.
            JSONObject jsonPay = jsonObj.optJSONObject("payRead");
            payReadId = jsonPay == null ? null : jsonPay.optString("payReadId");
        } else if (mediaFlag == MESSAGEFALG_REDPACKET && jsonObj.has("hongbao")) {
            // Built only when hongbao exists. parse never fills payInfo, which has to come from
            // setPayInfo.
            JSONObject jsonObject = jsonObj.optJSONObject("hongbao");
            redpacketBo = new MessageRedpacketBo(jsonObject);
        }
        // Read with an empty-string default, like the other text fields above.
        createDate = JSONUtil.getString(jsonObj, "createDate", "");

        // kind stays null unless extend is an object that carries a kind key.
        if (jsonObj.has("extend")) {
            JSONObject extend = jsonObj.optJSONObject("extend");
            if (extend != null && extend.has("kind")) {
                kind = extend.optString("kind");
            }
        }
    }

    /**
     * 消息kind类型
     */
    private String kind;

    public String getKind() {
        return kind;
    }

    /**
     * 聊天内容支持颜色格式
     */
    private static final String                    COLOR_EXPRESS               = "<font color=red>((\\S)*)</font>";

    /**
     * 聊天内容支持颜色加入微博
     */
    private static final String                    MICROBBS_EXPRESS            = "<a href=\"http://bbs\\.forum\\.example/list-((\\S)*)\\.shtml\" target=\"_blank\">((\\S)*)</a>";

    /**
     * Compiled once and matched case-insensitively; group 1 holds the inner text, which \S* limits
     * to runs without whitespace.
     */
    private static final Pattern                   mExpressPatten              = Pattern.compile(COLOR_EXPRESS,
                                                                                       Pattern.CASE_INSENSITIVE);

    /**
     * Compiled once; group 1 captures the list id inside the link, and group 3 the link text that
     * filterMicrobbs keeps.
     */
    private static final Pattern                   mMicrobbsExpressPatten      = Pattern.compile(MICROBBS_EXPRESS,
                                                                                       Pattern.CASE_INSENSITIVE);

    /**
     * 内部类用来承载html tag标签内容
     * 
     * 
     */
    private static class ColorHtmlTag {

        /**
         * Start index of the whole match, inclusive.
         */
        private int    startPos;

        /**
         * End index from matcher.end, exclusive, which is the form StringBuilder.replace expects.
         */
        private int    endPost;

        /**
         * Replacement text taken from a capture group.
         */
        private String content;
    }

    /**
     * 去掉颜色标签，只保留标签内的文字
     * 
     * @param text
     * @return
     */
    private static String filterColor(String text) {
        // Returns the input unchanged for null or empty text, and also when nothing matches.
        String filterStr = text;
        if (TextUtils.isEmpty(text)) {
            return filterStr;
        }
        // List created lazily, so text without tags allocates nothing.
        List<ColorHtmlTag> tags = null;
        Matcher matcher = mExpressPatten.matcher(text);
        while (matcher.find()) {
            if (tags == null) {
                tags = new ArrayList<MessageBo.ColorHtmlTag>();
            }
            ColorHtmlTag colorHtmlTag = new ColorHtmlTag();
            int matcherStart = matcher.start();
            colorHtmlTag.startPos = matcherStart;
            colorHtmlTag.endPost = matcher.end();

            colorHtmlTag.content = matcher.group(1);
            tags.add(colorHtmlTag);
        }

        if (tags != null) {
            StringBuilder buffer = new StringBuilder(text);
            // Replaces from the last match backwards: each replacement shortens the text, and
            // working right to left keeps the earlier offsets valid. Example: a<font
            // color=red>hi</font>b has one match from 1 to 26, which becomes hi, giving ahib.
            for (int i = tags.size() - 1; i >= 0; i--) {
                buffer.replace(tags.get(i).startPos, tags.get(i).endPost, tags.get(i).content);
            }

            filterStr = buffer.toString();

        }
        return filterStr;
    }

    /**
     * 将加入微博的消息应该显示的内容
     * 
     * @param text
     * @return
     */
    private static String filterMicrobbs(String text) {
        // Same scheme as filterColor, but for forum-list anchor tags, keeping only the link text.
        String filterStr = text;
        if (TextUtils.isEmpty(text)) {
            return filterStr;
        }
        List<ColorHtmlTag> tags = null;
        Matcher matcher = mMicrobbsExpressPatten.matcher(text);
        while (matcher.find()) {
            if (tags == null) {
                tags = new ArrayList<MessageBo.ColorHtmlTag>();
            }
            ColorHtmlTag colorHtmlTag = new ColorHtmlTag();
            int matcherStart = matcher.start();
            colorHtmlTag.startPos = matcherStart;
            colorHtmlTag.endPost = matcher.end();

            // Group 3 is the anchor text; group 1, the list id, is dropped.
            colorHtmlTag.content = matcher.group(3);
            tags.add(colorHtmlTag);
        }

        if (tags != null) {
            StringBuilder buffer = new StringBuilder(text);
            // Right-to-left replacement, for the same offset reason as in filterColor.
            for (int i = tags.size() - 1; i >= 0; i--) {
                buffer.replace(tags.get(i).startPos, tags.get(i).endPost, tags.get(i).content);
            }

            filterStr = buffer.toString();

        }
        return filterStr;
    }

    /**
     * Entity
     * 
     * 
     */
    public static abstract class MesageObject extends Entity {

        /**
         * Payload id, fixed at construction and exposed to subclasses through getId.
         */
        private final String      id;

        public MesageObject(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

    }

    /**
     * Entity
     * 
     * 
     */
    public static class MessagePicture extends MesageObject {

        /**
         * serialVersionUID
         */
        private static final long            serialVersionUID = 1L;

        /**
         * Creator so picture payloads can be built from a JSON object on their own, without a
         * whole message.
         */
        public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR  = new JsonCreator.EntityJsonCreator() {

                                                                 @Override
                                                                 public Entity createFromJSONObject(
                                                                         JSONObject jsonObject) throws JSONException {
                                                                     return new MessagePicture(jsonObject);
                                                                 }
                                                             };

        /** file Name */
        private final String               fileName;

        /** file Ext */
        private final String               fileExt;

        public MessagePicture(String id, String fileName, String fileExt) {
            super(id);
            this.fileName = fileName;
            this.fileExt = fileExt;
        }

        /**
         * get FileExt
         * 
         * @return fileExt - FileExt
         * @see String
         */
        public String getFileExt() {
            return fileExt;
        }

        /**
         * get FileName
         * 
         * @return fileName - FileName
         * @see String
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * toString
         * 
         * @return url - toString
         * @see String
         */
        @Override
        public String toString() {
            return "id=" + super.getId() + ";" + "fileName=" + fileName + ";" + "fileExt=" + fileExt;
        }

        /**
         * Used by parse; pictureId, fileName and fileExt are read with empty-string defaults.
         */
        MessagePicture(JSONObject jsonObject) throws JSONException {
            super(JSONUtil.getString(jsonObject, "pictureId", ""));
            this.fileName = JSONUtil.getString(jsonObject, "fileName", "");
            this.fileExt = JSONUtil.getString(jsonObject, "fileExt", "");
        }
    }

    /**
     * Entity
     * 
     * 
     */
    public static class MessageVoice extends MesageObject {

        /**
         * serialVersionUID
         */
        private static final long            serialVersionUID = 1L;

        public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR  = new JsonCreator.EntityJsonCreator() {

                                                                 @Override
                                                                 public Entity createFromJSONObject(
                                                                         JSONObject jsonObject) throws JSONException {
                                                                     return new MessageVoice(jsonObject);
                                                                 }
                                                             };

        /**
         * Play-state values stored in playState. STOP_STATE is 0, which is also the int default,
         * so a voice built with the two-argument constructor starts stopped.
         */
        public static int                  PLAY_STATE       = 1;

        public static int                  STOP_STATE       = 0;

        /**
         * Voice length from voiceTime, 0 when missing.
         */
        private int                        time;

        private int                        playState;

        /**
         * 返回播放时长
         * 
         * @return time
         */
        public int getTime() {
            return time;
        }

        /**
         * 设置播放时长
         * 
         * @param time
         */
        public void setTime(int time) {
            this.time = time;
        }

        /**
         * 设置播放状态
         * 
         * @param playState 播放状态
         */
        public void setPlayState(int playState) {
            this.playState = playState;
        }

        /** 获取播放状态 */
        public int getPlayState() {
            return playState;
        }

        /**
         * MessageVoice
         * 
         */
        public MessageVoice(String id, int time) {
            super(id);
            this.time = time;
        }

        /**
         * toString
         * 
         * @return url - toString
         * @see String
         */
        @Override
        public String toString() {
            return "id=" + super.getId() + ";" + "time=" + time;
        }

        MessageVoice(JSONObject jsonObject) throws JSONException {
            super(JSONUtil.getString(jsonObject, "voiceId", ""));
            this.time = JSONUtil.getInt(jsonObject, "voiceTime", 0);
            // Starts stopped; setVoiceState on the owning message changes it later.
            playState = STOP_STATE;
        }
    }

    /**
     * Entity
     * 
     * 
     */
    public static class MessageShare extends MesageObject {
        /**
         * Share kind from the giftType key, one of the SHARE_TYPE_ constants; it decides which
         * fields initData reads.
         */
        int type;

        String title;

        int userId;

        int replyCount;

        int followCount;

        int fansCount;

        int clickCount;

        String categoryId;

        String postId;

        String picUrl;

        String contentId;

        String sourceId;

        String articleId;

        /**
         * JSON text of the share, kept alongside the parsed fields so it can be stored or parsed
         * again.
         */
        String json;

        public String getJson() {
            return json;
        }

        /**
         * String constructor. A malformed string is caught and its stack trace printed, leaving
         * every parsed field at its Java default (type 0, title null) while json keeps the raw
         * text.
         */
        public MessageShare(String id, String json) {
            super(id);
            this.json = json;
            try {
                JSONObject jsonObject = new JSONObject(json);
                initData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getPostId() {
            return postId;
        }

        public String getTitle() {
            return title;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public int getFansCount() {
            return fansCount;
        }

        public int getClickCount() {
            return clickCount;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getType() {
            return type;
        }

        /**
         * Used by parse; stores the object's text form in json, so both constructors hold the same
         * kind of data.
         */
        MessageShare(String id, JSONObject jsonObject) throws JSONException {
            super(id);
            json = jsonObject.toString();
            initData(jsonObject);
        }

        private void initData(JSONObject jsonObject) {
            // Defaults to 1, which is SHARE_TYPE_NOTE, so a share without giftType reads title,
            // replyCount and clickCount.
            type = JSONUtil.getInt(jsonObject, "giftType", 1);
            articleId = JSONUtil.getString(jsonObject, "articleId", "");
            switch (type) {
                // Card, forum and microbbs-forum shares carry a name, fan and follow counts, and a
                // pic URL.
                case MessageBo.SHARE_TYPE_CARD:
                case MessageBo.SHARE_TYPE_FORUM:
                case MessageBo. SHARE_TYPE_MICROBBS_FORUM:
                    title = JSONUtil.getString(jsonObject, "name", "");
                    fansCount = JSONUtil.getInt(jsonObject, "fansCount", 0);
                    followCount = JSONUtil.getInt(jsonObject, "followCount", 0);
                    picUrl = JSONUtil.getString(jsonObject, "pic", "");
                    break;

                // Blog, note and microbbs shares carry a title with reply and click counts.
                case MessageBo.SHARE_TYPE_BLOG:
                case MessageBo.SHARE_TYPE_NOTE:
                case MessageBo.SHARE_TYPE_MICROBBS:
                    title = JSONUtil.getString(jsonObject, "title", "");
                    replyCount = JSONUtil.getInt(jsonObject, "replyCount", 0);
                    clickCount = JSONUtil.getInt(jsonObject, "clickCount", 0);
                    break;
                    
                // Account info uses name as the title and imageUrl, not pic, as picUrl.
                case MessageBo.SHARE_TYPE_RALVONEX_ACCOUNT_INFO:
                    title = JSONUtil.getString(jsonObject, "name", "");
                    picUrl = JSONUtil.getString(jsonObject, "imageUrl", "");
                    break;
                    
                case MessageBo.SHARE_TYPE_RALVONEX_ACCOUNT_COLUMN:
                case MessageBo.SHARE_TYPE_RALVONEX_ACCOUNT_ARTICLE:
                    title = JSONUtil.getString(jsonObject, "title", "");
                    break;

                // Unknown kinds, for example 7, read none of the type-specific fields, leaving
                // title and picUrl null.
                default:
                    break;
            }
            // Common fields read for every kind; categoryId comes from the key item.
            categoryId = JSONUtil.getString(jsonObject, "item", "");
            postId = JSONUtil.getString(jsonObject, "postId", "");
            sourceId = JSONUtil.getString(jsonObject, "sourceId", "");
            contentId = JSONUtil.getString(jsonObject, "contentId", "");
            userId = JSONUtil.getInt(jsonObject, "userId", 0);

        }

        public String getContentId() {
            return contentId;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public int getUserId() {
            return userId;
        }

        public String getArticleId() {
            return articleId;
        }

        /**
         * @param picUrl the picUrl to set
         */
        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

    }

    /**
     * 提 对象的实体定义
     * 
     * 
     */
    public static class MessageGift extends MesageObject {

        /**
         * serialVersionUID
         */
        private static final long         serialVersionUID = 1L;

        /**
         * Creator for gift payloads built from JSON on their own, without a whole message.
         */
        public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR   = new JsonCreator.EntityJsonCreator() {

                                                                   @Override
                                                                   public Entity createFromJSONObject(JSONObject jsonObj)
                                                                           throws JSONException {
                                                                     return new MessageGift(jsonObj);
                                                                   }
                                                               };

        /** GIFTNAME */
        private String                    giftName;

        /** GIFTMONEY */
        private String                    giftMoney;

        /** GIFTNUMBER */
        private String                    giftNumber;

        /** GIFTUNIT */
        private String                    giftUnit;

        /** GIFTTYPE */
        private String                    giftType;
        
        /** 提的分类值 */
        private static final String TYPE_TYF = "tyf";

        /**
         * 
         * GiftMessageObject
         */
        public MessageGift(String id, String money, String name, String unit, String number, String type) {
            super(id);
            this.giftMoney = money;
            this.giftName = name;
            this.giftUnit = unit;
            this.giftNumber = number;
            this.giftType = type;
        }

        /**
         * get GiftMoney
         * 
         * @return giftMoney - GiftMoney
         * @see String
         */
        public String getGiftMoney() {
            return giftMoney;
        }

        /**
         * set GiftMoney
         * 
         * @param money - GiftMoney
         * @see String
         */
        public void setGiftMoney(String money) {
            this.giftMoney = money;
        }

        /**
         * get GiftNumber
         * 
         * @return giftNumber - GiftNumber
         * @see String
         */
        public String getGiftNumber() {
            return giftNumber;
        }

        /**
         * get GiftType
         * 
         * @return giftType - GiftType
         * @see String
         */
        public String getGiftType() {
            return giftType;
        }

        /**
         * set GiftNumber
         * 
         * @param number - GiftNumber
         * @see String
         */
        public void setGiftNumber(String number) {
            this.giftNumber = number;
        }

        /**
         * get GiftUnit
         * 
         * @return giftUnit - GiftUnit
         * @see String
         */
        public String getGiftUnit() {
            return giftUnit;
        }

        /**
         * set GiftUnit
         * 
         * @param unit - GiftUnit
         * @see String
         */
        public void setGiftUnit(String unit) {
            this.giftUnit = unit;
        }

        /**
         * get GiftName
         * 
         * @return giftName - GiftName
         * @see String
         */
        public String getGiftName() {
            return giftName;
        }

        /**
         * set GiftName
         * 
         * @param name - GiftName
         * @see String
         */
        public void setGiftName(String name) {
            this.giftName = name;
        }

        /**
         * toString
         * 
         * @return url - toString
         * @see String
         */
        @Override
        public String toString() {
            return "id=" + super.getId() + ";" + "Money=" + giftMoney + ";" + "Number=" + giftNumber + ":" + "Unit="
                    + giftUnit + ":" + "name=" + giftName;
        }

        MessageGift(JSONObject jsonObject) throws JSONException {
            // The payload id comes from propPic and the amount from shang; every field is read
            // with an empty-string default except giftType.
            super(JSONUtil.getString(jsonObject, "propPic", ""));
            this.giftName = JSONUtil.getString(jsonObject, "propName", "");
            this.giftMoney = JSONUtil.getString(jsonObject, "shang", "");
            this.giftNumber = JSONUtil.getString(jsonObject, "propCount", "");
            this.giftUnit = JSONUtil.getString(jsonObject, "propUnit", "");
            // optString gives an empty string when type is absent, so isFen is then false.
            this.giftType = jsonObject.optString("type");
        }

        /**
         * Compares from the constant side, so a null giftType from the public constructor returns
         * false instead of throwing.
         */
        public boolean isFen() {
            return TYPE_TYF.equals(giftType);
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    /**
     * @Description 实体定义
     * 
     * 
     */
    public static class MessageServicePicture extends MesageObject {

        /**
         * serialVersionUID
         */
        private static final long   serialVersionUID = 1L;

        /** ServiceSmallUrl */
        private String              smallUrl;

        /** ServiceMiddleUrl */
        private String              middleUrl;

        /** ServiceLargeUrl */
        private String              largeUrl;

        /**
         * 
         * 构建缩略图对象
         */
        public MessageServicePicture(String id, String large, String middle, String small) {
            // Holds three URL variants of one picture. There is no JSON constructor, so instances
            // come only from this constructor and are changed only through the setters.
            super(id);
            this.largeUrl = large;
            this.middleUrl = middle;
            this.smallUrl = small;
        }

        /**
         * 大图
         * 
         * @return LargeUrl - LargeUrl
         * @see String
         */
        public String getLargeUrl() {
            return largeUrl;
        }

        /**
         * 中缩略图
         * 
         * @return MiddleUrl - MiddleUrl
         * @see String
         */
        public String getMiddleUrl() {
            return middleUrl;
        }

        /**
         * 小缩略图
         * 
         * @return SmallUrl - SmallUrl
         * @see String
         */
        public String getSmallUrl() {
            return smallUrl;
        }

        /**
         * 设置大图
         * 
         * @param large - LargeUrl
         * @see String
         */
        public void setLargeUrl(String large) {
            this.largeUrl = large;
        }

        /**
         * 设置中缩略图
         * 
         * @param middle - MiddleUrl
         * @see String
         */
        public void setMiddleUrl(String middle) {
            this.middleUrl = middle;
        }

        /**
         * 设置小缩略图
         * 
         * @param small - small url
         */
        public void setSmallUrl(String small) {
            this.smallUrl = small;
        }
    }

    /**
     * 设置红包
     * 
     * @param redpacketBo
     */
    public void setRedpacketBo(MessageRedpacketBo redpacketBo) {
        this.redpacketBo = redpacketBo;

    }

    /**
     * 获取红包
     * 
     * @return
     */
    public MessageRedpacketBo getRedpacketBo() {
        return redpacketBo;
    }

    /**
     * 获取payReadId
     * 
     * @return
     */
    public String getPayReadId() {
        return payReadId;
    }

    /**
     * 设置payReadId
     * 
     * @param payReadId
     */
    public void setPayReadId(String payReadId) {
        this.payReadId = payReadId;
    }

    /**
     * 获取付费消息的付费信息
     * 
     * @return
     */
    public MessagePayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * 设置付费消息付费信息
     * 
     * @param payInfo
     */
    public void setPayInfo(MessagePayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * 获取付费阅读内容的加载状态
     * 
     * @return
     */
    public int getPayContentLoadState() {
        return payContentLoadState;
    }

    /**
     * 设置付费阅读内容的加载状态
     * 
     * @param payContentLoadState
     */
    public void setPayContentLoadState(int payContentLoadState) {
        // Any int is stored without a range check, so callers must pass one of DEFAULT, LOADING,
        // PAYING, LOADSUCESS or LOADFAILED.
        this.payContentLoadState = payContentLoadState;
    }

    /**
     * @return the unreadCount
     */
    public int getUnreadCount() {
        // Read from unreadCount in parse, with 0 as the default; there is no setter.
        return unreadCount;
    }
}
