package cn.ralvonex.bo;

/**
 * 推送设置业务类
 * 
 * 
 */

public final class PushSetting extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Values for the switch fields below.
     */
    public final static int PUSH_STOP = 0; // 0代表停止推送
    public final static int PUSH_START = 1; // 1代表开启推送

    /**
     * 总体开关
     */
    private int pushdefault = 1;
    /**
     * Every switch starts at 1, PUSH_START, so a new instance has all pushes on until a setter
     * turns one off. The setters accept any int, but only 0 and 1 have named constants.
     */
    private int type = 1;
    private int inviteMsg = 1;
    private int applicationForum = 1;
    private int newPosts = 1;
    private int tribe = 1;
    private int site = 1;
    private int friends = 1;
    private int sys = 1;
    /**
     * Null until set. This class has no JSON parser, so these two change only through their
     * setters.
     */
    private String pushChanel = null;
    private String pushUser = null;

    /**
     * @return the applicationForum
     */
    public int getApplicationForum() {
        return applicationForum;
    }

    /**
     * @return the friends
     */
    public int getFriends() {
        return friends;
    }

    /**
     * @return the inviteMsg
     */
    public int getInviteMsg() {
        return inviteMsg;
    }

    /**
     * @return the newPosts
     */
    public int getNewPosts() {
        return newPosts;
    }

    /**
     * @return the pushChanel
     */
    public String getPushChanel() {
        return pushChanel;
    }

    /**
     * @return the pushUser
     */
    public String getPushUser() {
        return pushUser;
    }

    /**
     * @return the site
     */
    public int getSite() {
        return site;
    }

    /**
     * @return the sys
     */
    public int getSys() {
        return sys;
    }

    /**
     * @return the tribe
     */
    public int getTribe() {
        return tribe;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param applicationForum the applicationForum to set
     */
    public void setApplicationForum(int applicationForum) {
        this.applicationForum = applicationForum;
    }

    /**
     * @param friends the friends to set
     */
    public void setFriends(int friends) {
        this.friends = friends;
    }

    /**
     * @param inviteMsg the inviteMsg to set
     */
    public void setInviteMsg(int inviteMsg) {
        this.inviteMsg = inviteMsg;
    }

    /**
     * @param newPosts the newPosts to set
     */
    public void setNewPosts(int newPosts) {
        this.newPosts = newPosts;
    }

    /**
     * @param pushChanel the pushChanel to set
     */
    public void setPushChanel(String pushChanel) {
        this.pushChanel = pushChanel;
    }

    /**
     * @param pushUser the pushUser to set
     */
    public void setPushUser(String pushUser) {
        this.pushUser = pushUser;
    }

    /**
     * @param site the site to set
     */
    public void setSite(int site) {
        this.site = site;
    }

    /**
     * @param sys the sys to set
     */
    public void setSys(int sys) {
        this.sys = sys;
    }

    /**
     * @param tribe the tribe to set
     */
    public void setTribe(int tribe) {
        this.tribe = tribe;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

}
