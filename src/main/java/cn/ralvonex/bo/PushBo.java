package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的bo
 * 
 */
public final class PushBo extends Entity {
    private static final long serialVersionUID = 1L;
    /**
     * Values of remindType. parse reads extra fields only for SUBJECT, FORUM, NOTE, POPUP and
     * RECOMMEND_POST. WAPNEWS and MESSAGE get only the common fields.
     */
    public static final int TYPE_WAPNEWS = 1;
    public static final int TYPE_SUBJECT = 2;
    public static final int TYPE_FORUM = 3;
    public static final int TYPE_NOTE = 4;

    public static final int TYPE_MESSAGE = 5;
    public static final int TYPE_POPUP = 6;
    public static final int TYPE_RECOMMEND_POST = 7;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new PushBo(json);
        }
    };
    /**
     * 类型，取值见 TYPE_ 常量
     */
    private int remindType;

    /**
     * 几点去推送
     */
    private int pushHour;

    /**
     * 推送状态
     */
    private int status;

    /**
     * 标题
     */
    private String title;

    /**
     * parse never reads userId, so it stays 0 unless setUserId is called.
     */
    private int userId;

    private int remindId;

    private String pushDate;

    /**
     * 专题分类
     */
    private String chnId;

    /**
     * 专题id
     */
    private String col;

    /**
     * 版块分类
     */
    private String type;

    /**
     * 帖子推送时的版块ID
     */
    private String categoryId;

    private int noteId;

    private int pageNo;

    /**
     * 内容
     */
    private String content;

    /**
     * 图片链接
     */
    private String pic;

    /**
     * 某个地址
     */
    private String href;

    /**
     * remindType is read first because each branch below depends on it. A missing remindType gives
     * -1, which matches no TYPE_ constant, so only the common fields are filled. Fields that
     * belong to other types stay null or 0.
     */
    private void parse(JSONObject jsonObject) throws JSONException {
        this.remindType = JSONUtil.getInt(jsonObject, "remindType", -1);
        if (this.remindType == TYPE_SUBJECT) {
            this.chnId = JSONUtil.getString(jsonObject, "chnId", "");
            this.col = JSONUtil.getString(jsonObject, "col", "");
        }
        if (this.remindType == TYPE_FORUM) {
            this.type = JSONUtil.getString(jsonObject, "type", "");
        }

        if (this.remindType == TYPE_NOTE) {
            this.categoryId = JSONUtil.getString(jsonObject, "categoryId", "");
            // A missing noteId becomes -1, and a missing pageNo becomes 1.
            this.noteId = JSONUtil.getInt(jsonObject, "noteId", -1);
            this.pageNo = JSONUtil.getInt(jsonObject, "pageNo", 1);
        }

        if (this.remindType == TYPE_POPUP) {
            this.content = JSONUtil.getString(jsonObject, "content", "");
            this.href = JSONUtil.getString(jsonObject, "href", "");
        }

        // Recommended posts carry the same post fields as TYPE_NOTE, read through
        // setPostParameters, plus content and pic.
        if (this.remindType == TYPE_RECOMMEND_POST) {
            setPostParameters(jsonObject);
            this.content = JSONUtil.getString(jsonObject, "content", "");
            this.pic = JSONUtil.getString(jsonObject, "pic", "");
        }

        // These common fields are read for every type. pushHour and status default to -1, so a
        // missing value can be told apart from 0.
        this.remindId = JSONUtil.getInt(jsonObject, "remindId", 0);

        this.title = JSONUtil.getString(jsonObject, "title", "");

        this.pushDate = JSONUtil.getString(jsonObject, "pushDate", "");

        this.pushHour = JSONUtil.getInt(jsonObject, "pushHour", -1);

        this.status = JSONUtil.getInt(jsonObject, "status", -1);
    }

    /**
     * Must use the same keys and defaults as the TYPE_NOTE branch, so both types fill these fields
     * the same way.
     */
    private void setPostParameters(JSONObject jsonObject) {
        this.categoryId = JSONUtil.getString(jsonObject, "categoryId", "");
        this.noteId = JSONUtil.getInt(jsonObject, "noteId", -1);
        this.pageNo = JSONUtil.getInt(jsonObject, "pageNo", 1);
    }

    /**
     * @return the categoryId
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @return the chnId
     */
    public String getChnId() {
        return chnId;
    }

    /**
     * @return the col
     */
    public String getCol() {
        return col;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the href
     */
    public String getHref() {
        return href;
    }

    /**
     * @return the noteId
     */
    public int getNoteId() {
        return noteId;
    }

    /**
     * @return the pageNo
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * @return the pic
     */
    public String getPic() {
        return pic;
    }

    /**
     * @return the pushDate
     */
    public String getPushDate() {
        return pushDate;
    }

    /**
     * @return the pushHour
     */
    public int getPushHour() {
        return pushHour;
    }

    /**
     * @return the remindId
     */
    public int getRemindId() {
        return remindId;
    }

    /**
     * @return the remindType
     */
    public int getRemindType() {
        return remindType;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param categoryId the categoryId to set
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @param chnId the chnId to set
     */
    public void setChnId(String chnId) {
        this.chnId = chnId;
    }

    /**
     * @param col the col to set
     */
    public void setCol(String col) {
        this.col = col;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param href the href to set
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * @param noteId the noteId to set
     */
    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    /**
     * @param pageNo the pageNo to set
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * @param pic the pic to set
     */
    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * @param pushDate the pushDate to set
     */
    public void setPushDate(String pushDate) {
        this.pushDate = pushDate;
    }

    /**
     * @param pushHour the pushHour to set
     */
    public void setPushHour(int pushHour) {
        this.pushHour = pushHour;
    }

    /**
     * @param remindId the remindId to set
     */
    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    /**
     * @param remindType the remindType to set
     */
    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public PushBo() {

    }

    /**
     * Private, so JSON instances come only from ENTITY_CREATOR.
     */
    private PushBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
