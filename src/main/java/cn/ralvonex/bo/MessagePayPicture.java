/*
 * Holds one paid picture attached to a message: a picture id, a file extension and a file name.
 * The shared ENTITY_CREATOR builds an instance from a JSON object through the private constructor,
 * which calls parse. The public no-argument constructor with the setters fills the same fields by
 * hand.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/** 消息付费图片实体 */
public class MessagePayPicture extends Entity {

    /**
     * Factory that generic parsing code uses to build this type from a JSON object without
     * reaching the private constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new MessagePayPicture(jsonObject);
        }
    };

    // 图片Id
    private String pictureId;

    // 图片扩展名
    private String fileExt;

    // 图片文件名
    private String fileName;

    // ====================================================
    // JSON解析数据
    // ====================================================
    private void parse(final JSONObject json) throws JSONException {
        // optString returns "" for an absent key, so a missing field gives an empty string rather
        // than null.
        this.pictureId = json.optString("pictureId");
        this.fileExt = json.optString("fileExt");
        this.fileName = json.optString("fileName");
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setFileExt(final String fileExt) {
        this.fileExt = fileExt;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setPictureId(final String pictureId) {
        this.pictureId = pictureId;
    }

    public MessagePayPicture() {
        super();
    }

    private MessagePayPicture(final JSONObject json) throws JSONException {
        super();
        parse(json);
    }
}
