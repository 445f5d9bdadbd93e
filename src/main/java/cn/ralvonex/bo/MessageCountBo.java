/*
 * Holds unread and pending counters for one user's messages, read from a single JSON object by
 * parse when ENTITY_CREATOR builds an instance. The first twelve keys are read strictly and fail
 * the parse if absent. The last four are read with a 0 fallback. Several counters are never read
 * from JSON and change only through their setters.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCountBo extends Entity {
  private static final long serialVersionUID = 1L;

  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(final JSONObject json) throws JSONException {
      return new MessageCountBo(json);
    }
  };

  private int weilunCount;
  private int total;
  private int replyCount;
  private int fanCount;
  private int userId;
  private int userCount; //@用户消息未读数
  private int inviteCount;//邀请提问数
  private int msgNum; // 私信总数
  private int liuyanCount; // 留言板总数
  private int sysCount; // 系统消息数量
  private int requestCount; // 好友请求
  private int atMeCount; // 提到我的数量
  private int shareCount; // 钱包网友分享数量
  private int postCount; //作品评论数
  private int qaCount;//问答消息数量
  /**
   * Like postCount, qaCount and showTotal, this counter is not set by parse and stays 0 unless a
   * setter assigns it.
   */
  private int strangerCount;
  private int approveCount;//朋友圈赞数量
  private int groupMsgCount;//群组消息数量

  private int showTotal;//发现处立即检查未读消息数
  private int daShanfCount;//晒一晒点红数量

  private void parse(JSONObject json) throws JSONException {
    // These are strict getInt reads: a missing or non-numeric key throws JSONException, so the
    // input must carry all twelve of these keys.
    total = json.getInt("total");
    userCount = json.getInt("userCount");
    replyCount = json.getInt("replyCount");
    inviteCount = json.getInt("inviteCount");
    fanCount = json.getInt("fanCount");
    userId = json.getInt("userId");
    msgNum = json.getInt("msgNum");
    liuyanCount = json.getInt("liuyanCount");
    sysCount = json.getInt("sysCount");
    requestCount = json.getInt("requestCount");
    atMeCount = json.getInt("atMeCount");
    shareCount = json.getInt("shareCount");
    // These two are read through JSONUtil with 0 passed as the fallback, so they may be absent
    // where the reads above may not.
    weilunCount = JSONUtil.getInt(json, "weilunCount", 0);
    approveCount = JSONUtil.getInt(json, "approveCount", 0);
    // The group message count comes from the JSON key massCount, not groupMsgCount. optInt yields
    // 0 when the key is missing or not a number.
    groupMsgCount = json.optInt("massCount");
    daShanfCount = json.optInt("daShanfCount");
  }

  public int getApproveCount() {
    return approveCount;
  }

  public int getAtMeCount() {
    return atMeCount;
  }

  public int getDaShanfCount() {
    return daShanfCount;
  }

  public int getFanCount() {
    return fanCount;
  }

  public int getGroupMsgCount() {
    return groupMsgCount;
  }

  public int getInviteCount() {
    return inviteCount;
  }

  public int getLiuyanCount() {
    return liuyanCount;
  }

  public int getMsgNum() {
    return msgNum;
  }

  public int getPostCount() {
    return postCount;
  }

  public int getQaCount() {
    return qaCount;
  }

  public int getReplyCount() {
    return replyCount;
  }

  public int getRequestCount() {
    return requestCount;
  }

  public int getShareCount() {
    return shareCount;
  }

  public int getShowTotal() {
    return showTotal;
  }

  public int getStrangerCount() {
    return strangerCount;
  }

  public int getSysCount() {
    return sysCount;
  }

  public int getTotal() {
    return total;
  }

  public int getUserCount() {
    return userCount;
  }

  public int getUserId() {
    return userId;
  }

  public int getWeilunCount() {
    return weilunCount;
  }

  public void setApproveCount(final int approveCount) {
    this.approveCount = approveCount;
  }

  public void setAtMeCount(final int atMeCount) {
    this.atMeCount = atMeCount;
  }

  public void setDaShanfCount(final int daShanfCount) {
    this.daShanfCount = daShanfCount;
  }

  public void setFanCount(final int fanCount) {
    this.fanCount = fanCount;
  }

  public void setGroupMsgCount(final int groupMsgCount) {
    this.groupMsgCount = groupMsgCount;
  }

  public void setInviteCount(final int inviteCount) {
    this.inviteCount = inviteCount;
  }

  public void setLiuyanCount(final int liuyanCount) {
    this.liuyanCount = liuyanCount;
  }

  public void setMsgNum(final int msgNum) {
    this.msgNum = msgNum;
  }

  public void setPostCount(final int postCount) {
    this.postCount = postCount;
  }

  public void setQaCount(final int qaCount) {
    this.qaCount = qaCount;
  }

  public void setReplyCount(final int replyCount) {
    this.replyCount = replyCount;
  }

  public void setRequestCount(final int requestCount) {
    this.requestCount = requestCount;
  }

  public void setShareCount(final int shareCount) {
    this.shareCount = shareCount;
  }

  public void setShowTotal(final int showTotal) {
    this.showTotal = showTotal;
  }

  public void setStrangerCount(final int strangerCount) {
    this.strangerCount = strangerCount;
  }

  public void setSysCount(final int sysCount) {
    this.sysCount = sysCount;
  }

  public void setTotal(final int total) {
    this.total = total;
  }

  public void setUserCount(final int userCount) {
    this.userCount = userCount;
  }

  public void setUserId(final int userId) {
    this.userId = userId;
  }

  public void setWeilunCount(final int weilunCount) {
    this.weilunCount = weilunCount;
  }

  /**
   * Leaves every counter at 0, for callers that fill the counts through the setters.
   */
  public MessageCountBo() {
  }

  /**
   * Private, so instances from JSON come only via ENTITY_CREATOR. Any JSONException from the
   * strict reads propagates out of it.
   */
  private MessageCountBo(JSONObject json) throws JSONException {
    parse(json);
  }
}
