/*
 * Carries the paid part of a group message and converts it both ways through JsonParsable. parse
 * reads flat fields plus a msgContent value that is itself a JSON object encoded as a string.
 * toJson writes the same keys back, encoding msgContent as a string again. playState lives only in
 * memory: it starts at the stop state and is neither read nor written by the JSON methods.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对付费群组消息内容
 * key 标识
 * msgContent 内容
 * type 资源类型
 * msgLength 文本长度
 *
 */
public class MessagePayInfo extends Entity implements JsonParsable {

  private static final long serialVersionUID = 1L;

  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(final JSONObject json) throws JSONException {
      return new MessagePayInfo(json);
    }
  };
  /**
   * Values for type; a missing type key parses as 0, which equals TYPE_NOMSG.
   */
  public static final int TYPE_NOMSG = 0x0000;
  public static final int TYPE_CAN_ACCESS = 1;//可以访问
  public static final int TYPE_CANNOT_ACCESS = 2;//无法访问
  //文本
  private String key;
  private String text;
  private String keywords;
  private double price;
  private int msgLength;
  //语录
  private String fileExt;
  //图片
  private String pictureId;
  private int picCount;
  //音频
  private String voiceId;
  private int voiceTime;

  private int type;//标识访问类型

  private int count;        //付费消息购买数量
  //播放状态
  private int playState = MessageBo.MessageVoice.STOP_STATE;


  public MessagePayInfo() {
  }

  public int getCount() {
    return count;
  }

  public String getFileExt() {
    return fileExt;
  }

  public String getKey() {
    return key;
  }

  public String getKeywords() {
    return keywords;
  }

  public int getMsgLength() {
    return msgLength;
  }

  public int getPicCount() {
    return picCount;
  }

  public String getPictureId() {
    return pictureId;
  }

  public int getPlayState() {
    return playState;
  }

  public double getPrice() {
    return price;
  }

  public String getText() {
    return text;
  }

  public int getType() {
    return type;
  }

  public String getVoiceId() {
    return voiceId;
  }

  public int getVoiceTime() {
    return voiceTime;
  }

  @Override
  public void parse(JSONObject json) throws JSONException {
    key = json.optString("key");
    keywords = json.optString("keywords");
    // A missing price parses as 0. picCount and voiceTime come from the top level, while text and
    // the file and media ids come from msgContent.
    price = json.optDouble("price", 0);
    msgLength = json.optInt("msgLength");
    picCount = json.optInt("picCount");
    type = json.optInt("type");
    voiceTime = json.optInt("voiceTime");
    count = json.optInt("count");
    // msgContent is a string holding JSON, so it is parsed a second time. Invalid JSON there
    // throws JSONException out of parse and out of the JSON constructor.
    String msgContetnStr = json.optString("msgContent");
    // An absent or empty msgContent leaves text, fileExt, pictureId and voiceId unchanged, which
    // means null for a fresh instance.
    if (!TextUtils.isEmpty(msgContetnStr)) {
      JSONObject msgContentJson = new JSONObject(msgContetnStr);
      text = msgContentJson.optString("text");
      fileExt = msgContentJson.optString("fileExt");
      pictureId = msgContentJson.optString("pictureId");
      voiceId = msgContentJson.optString("voiceId");
    }
  }

  public void setCount(final int count) {
    this.count = count;
  }

  public void setFileExt(final String fileExt) {
    this.fileExt = fileExt;
  }

  public void setKey(final String key) {
    this.key = key;
  }

  public void setKeywords(final String keywords) {
    this.keywords = keywords;
  }

  public void setMsgLength(final int msgLength) {
    this.msgLength = msgLength;
  }

  public void setPicCount(final int picCount) {
    this.picCount = picCount;
  }

  public void setPictureId(final String pictureId) {
    this.pictureId = pictureId;
  }

  public void setPlayState(final int playState) {
    this.playState = playState;
  }

  public void setPrice(final double price) {
    this.price = price;
  }

  public void setText(final String text) {
    this.text = text;
  }

  public void setType(final int type) {
    this.type = type;
  }

  public void setVoiceId(final String voiceId) {
    this.voiceId = voiceId;
  }

  public void setVoiceTime(final int voiceTime) {
    this.voiceTime = voiceTime;
  }

  @Override
  public void toJson(JSONObject json) throws JSONException {
    // JSONObject.put with a null value removes the key, so null strings are left out. A later
    // parse then turns them into empty strings through optString.
    json.put("key", key);
    json.put("keywords", keywords);
    json.put("price", price);
    json.put("msgLength", msgLength);
    json.put("picCount", picCount);
    json.put("type", type);
    json.put("voiceTime", voiceTime);
    json.put("count", count);
    JSONObject msgContentJson = new JSONObject();
    msgContentJson.put("text", text);
    msgContentJson.put("fileExt", fileExt);
    msgContentJson.put("pictureId", pictureId);
    msgContentJson.put("voiceId", voiceId);
    // Stored as the string form of the nested object, which is the shape parse expects, so toJson
    // output can be passed back to parse.
    json.put("msgContent", msgContentJson.toString());
  }

  public MessagePayInfo(JSONObject json) throws JSONException {
    parse(json);
  }
}
