/*
 * Carries what a new post is sent with: the post to forward or comment on and its author, the
 * activity being forwarded or replied to with its author, the receiving user, and the content,
 * image and type of the post itself. It is a plain holder with no parsing or checks: int fields
 * start at 0, string fields at null, and each setter stores its argument as given. Related fields
 * are not linked, so setting a target id leaves the matching author id and name as they were.
 * Unlike the JSON-backed classes beside it, it has no ENTITY_CREATOR and is built only through the
 * no-argument constructor and setters.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;

/**
 * 发布微数时一起发布的内容 转发目标微数的ID 评论目标微数的ID 转发目标活动 回复目标活动
 * 
 * 
 */
public class TwComposeBo extends Entity {
    
    private static final long serialVersionUID = 1L;
    
    // /////////////////////////////////////////////////////
    // 要转发或评论或回复的目标数据
    /**
     * 转发目标微数的ID
     */
    private int              sharedId;
    
    /**
     * 转发目标微数的作者id
     */
    private int              sharedUserId;
    
    /**
     * 评论目标微数的ID
     */
    private int              parentId;
    
    /**
     * 转发或评论目标微数的作者
     */
    private int              parentUserId;
    
    /**
     * 转发评论的目标是对他人动作的转发评论 转发目标活动
     */
    private int              shareActId;
    
    /**
     * 转发目标活动作者ID
     */
    private int              shareActUserId;
    
    /**
     * 转发和评论时， 转发或评论目标活动的的作者名称
     */
    private String              shareActUserName;
    
    /**
     * 评论的目标是对他人动作的回复和评论 回复目标活动
     */
    private int              actId;
    
    /**
     * 活动类型
     */
    private int               actType;
    
    /**
     * 回复目标活动的作者ID
     */
    private int              actUserId;
    
    /**
     * 回复目标活动的作者名称
     */
    private String              actUserName;
    
    // /////////////////////////////////////////////////////
    
    /**
     * 接收用户的id
     */
    private int              receivedUserId;
    
    /**
     * 接受用户名
     */
    private String              receivedUserName;
    
    /**
     * 转发的内容，包括action信息
     */
    private String     shareContent;
    
    /**
     * 网址信息，如果发图片，里面存的就是图片地址
     */
    private String              imageUrl;
    
    /**
     * 发布内容
     */
    private String              content;
    
    /**
     * 要发布的内容的类型，如关注，签名，分享主题
     */
    private int                 type;
    
    /**
     * 应用标识
     */
    private String              appId;
    
    /**
     * Returns 0 until setActId is called; nothing here tells an unset id from a real 0.
     */
    public int getActId() {
        return actId;
    }
    
    public int getActType() {
        return actType;
    }
    
    public int getActUserId() {
        return actUserId;
    }
    
    /**
     * @return 接受动作用戶的姓名
     */
    public String getActUserName() {
        return actUserName;
    }
    
    /**
     * @return 返回应用的标志
     */
    public String getAppId() {
        return appId;
    }
    
    /**
     * @return 发布的微数内容
     */
    public String getContent() {
        return content;
    }
    
    /**
     * @return 获取发帖或评贴要代发的图片路径(或手机本地)
     */
    public String getImageUrl() {
        return imageUrl;
    }
    
    /**
     * @return 评论微数的ID
     */
    public int getParentId() {
        // Changing this id does not touch parentUserId; the two are set separately.
        return parentId;
    }
    
    /**
     * @return 评论或转发微数的原始微数作者
     */
    public int getParentUserId() {
        return parentUserId;
    }
    
    /**
     * @return 接收用户的id
     */
    public int getReceivedUserId() {
        return receivedUserId;
    }
    
    public String getReceivedUserName() {
        return receivedUserName;
    }
    
    public int getShareActId() {
        return shareActId;
    }
    
    /**
     * @return 转发源动作或微数的作者ID
     */
    public int getShareActUserId() {
        return shareActUserId;
    }
    
    /**
     * @return 转发源动作或微数的作者姓名
     */
    public String getShareActUserName() {
        return shareActUserName;
    }
    
    public String getShareContent() {
        return shareContent;
    }
    
    /**
     * @return 评论或转发微数的ID
     */
    public int getSharedId() {
        return sharedId;
    }
    
    /**
     * @return 评论或转发微数的作者ID
     */
    public int getSharedUserId() {
        return sharedUserId;
    }
    
    /**
     * Returns the raw int given to setType; no type constants are declared in this class.
     */
    public int getType() {
        return type;
    }
    
    /**
     * @param actId
     *            回复ids
     */
    public void setActId(int actId) {
        // Stores the id as given; actUserId and actUserName are not updated with it.
        this.actId = actId;
    }
    
    public void setActType(int actType) {
        this.actType = actType;
    }
    
    public void setActUserId(int actUserId) {
        this.actUserId = actUserId;
    }
    
    public void setActUserName(String actUserName) {
        this.actUserName = actUserName;
    }
    
    /**
     * @param appId
     *            the appId to set
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    /**
     * @param content
     *            发布的微数
     */
    public void setContent(String content) {
        this.content = content;
    }
    
    /**
     * @param imageUrl
     *            the imageUrl to set 获取发帖或评贴要代发的图片路径(或手机本地)
     */
    public void setImageUrl(String imageUrl) {
        // Stored as given; nothing here checks whether it is a remote URL or a local path.
        this.imageUrl = imageUrl;
    }
    
    /**
     * @param parentId
     *            the parentId to set 目标微数的id
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
    
    public void setParentUserId(int parentUserId) {
        this.parentUserId = parentUserId;
    }
    
    /**
     * receivedUserName is set separately and is not derived from this id.
     */
    public void setReceivedUserId(int receivedUserId) {
        this.receivedUserId = receivedUserId;
    }
    
    public void setReceivedUserName(String receivedUserName) {
        this.receivedUserName = receivedUserName;
    }
    
    /**
     * shareActUserId and shareActUserName keep their old values; each has its own setter.
     */
    public void setShareActId(int shareActId) {
        this.shareActId = shareActId;
    }
    
    public void setShareActUserId(int shareActUserId) {
        this.shareActUserId = shareActUserId;
    }
    
    public void setShareActUserName(String shareActUserName) {
        this.shareActUserName = shareActUserName;
    }
    
    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
    
    /**
     * sharedUserId stays as it was; set both when the forward target changes.
     */
    public void setSharedId(int sharedId) {
        this.sharedId = sharedId;
    }
    
    public void setSharedUserId(int sharedUserId) {
        this.sharedUserId = sharedUserId;
    }
    
    /**
     * Any int is accepted; there is no range check.
     */
    public void setType(int type) {
        this.type = type;
    }
    
}
