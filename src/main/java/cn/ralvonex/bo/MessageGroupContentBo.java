/*
 * Models one message posted to a group, parsed leniently from JSON. Every top-level field and the
 * optional media object are read with opt methods, so missing keys give 0 or empty strings instead
 * of exceptions. Two pieces of state live outside the JSON. The first is the paid-content load
 * state, which starts at DEFAULT and holds whatever int callers pass to its setter. The second is
 * the MessagePayInfo attached afterwards through setMessagePayInfo.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组消息事件Bo
 */
public class MessageGroupContentBo extends Entity implements IUserIdReable {

  /**
   * These are the values for mPayContentLoadState. Nothing here checks that the setter receives
   * one of them.
   */
  public static final int DEFAULT = 0;//初始化
  public static final int LOADING = 1;//加载中
  public static final int PAYING = 2;//确认付款
  public static final int LOADSUCESS = 3;//加载成功
  public static final int LOADFAILED = -1;//加载失败

  /**
   * Media type codes, spelled as they stand. parse stores mediaFlag as a raw int and never checks
   * it against these.
   */
  public static final int MEIDA_TYPE_TXT = 0;
  public static final int MEIDA_TYPE_IMG = 2;
  public static final int MEIDA_TYPE_VOICE = 4;
  public static final int MEIDA_TYPE_PAY = 66;

  private static final long serialVersionUID = 1L;
  //默认未付款状态
  private int mPayContentLoadState = DEFAULT;
  //群组消息id
  private String id;
  //media 内容
  private int mediaFlag;
  private String text;
  private String voiceId;
  private String pictureId;
  private int pubType;

  /**
   * Not filled by parse; it stays null until setMessagePayInfo is called.
   */
  private MessagePayInfo mMessagePayInfo;//付费消息内容
  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(JSONObject json) throws JSONException {
      return new MessageGroupContentBo(json);
    }
  };
  //备注内容
  private String content;
  //创建时间
  private String createTime;
  //传送人数
  private int receiverCount;
  //发送人id
  private int userId;
  //发送人昵称
  private String userName;
  //文件格式
  private String fileExt;

  //音频时长
  private int voiceTime;

  //付款唯一标识
  private String payReadId;

  public MessageGroupContentBo() {
  }

  private void parse(JSONObject json) throws JSONException {
    // optString gives an empty string and optInt gives 0 for absent keys, so a sparse object still
    // yields an instance.
    id = json.optString("id");
    userId = json.optInt("userId");
    userName = json.optString("userName");
    content = json.optString("content");
    createTime = json.optString("createTime");
    mediaFlag = json.optInt("mediaFlag");
    pubType = json.optInt("pubType");
    receiverCount = json.optInt("receiverCount");
    //media
    JSONObject mediaObject = json.optJSONObject("media");
    if (mediaObject != null) {
      fileExt = mediaObject.optString("fileExt");
      voiceId = mediaObject.optString("voiceId");
      voiceTime = mediaObject.optInt("voiceTime");
      pictureId = mediaObject.optString("pictureId");
      text = mediaObject.optString("text");
      payReadId = mediaObject.optString("payReadId");
    }
  }

  public String getContent() {
    return content;
  }

  public String getCreateTime() {
    return createTime;
  }
  public String getFileExt() {
    return fileExt;
  }

  public String getId() {
    return id;
  }

  public int getMediaFlag() {
    return mediaFlag;
  }

  public MessagePayInfo getMessagePayInfo() {
    return mMessagePayInfo;
  }

  public int getPayContentLoadState() {
    return mPayContentLoadState;
  }

  public String getPayReadId() {
    return payReadId;
  }

  public String getPictureId() {
    return pictureId;
  }

  public int getPubType() {
    return pubType;
  }

  public int getReceiverCount() {
    return receiverCount;
  }

  public String getText() {
    return text;
  }

  @Override
  public int getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public String getVoiceId() {
    return voiceId;
  }

  public int getVoiceTime() {
    return voiceTime;
  }

  public void setContent(final String content) {
    this.content = content;
  }

  public void setCreateTime(final String createTime) {
    this.createTime = createTime;
  }

  public void setFileExt(final String fileExt) {
    this.fileExt = fileExt;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setMediaFlag(final int mediaFlag) {
    this.mediaFlag = mediaFlag;
  }

  public void setMessagePayInfo(final MessagePayInfo messagePayInfo) {
    mMessagePayInfo = messagePayInfo;
  }

  public void setPayContentLoadState(final int payContentLoadState) {
    mPayContentLoadState = payContentLoadState;
  }

  public void setPayReadId(final String payReadId) {
    this.payReadId = payReadId;
  }

  public void setPictureId(final String pictureId) {
    this.pictureId = pictureId;
  }

  public void setPubType(final int pubType) {
    this.pubType = pubType;
  }

  public void setReceiverCount(final int receiverCount) {
    this.receiverCount = receiverCount;
  }

  public void setText(final String text) {
    this.text = text;
  }

  public void setUserId(final int userId) {
    this.userId = userId;
  }

  public void setUserName(final String userName) {
    this.userName = userName;
  }

  public void setVoiceId(final String voiceId) {
    this.voiceId = voiceId;
  }

  public void setVoiceTime(final int voiceTime) {
    this.voiceTime = voiceTime;
  }

  /**
   * Public, so callers may parse directly as well as through ENTITY_CREATOR. A JSONException can
   * only come from the JSON library itself, since every read here uses opt methods.
   */
  public MessageGroupContentBo(JSONObject json) throws JSONException {
    parse(json);
  }
}
