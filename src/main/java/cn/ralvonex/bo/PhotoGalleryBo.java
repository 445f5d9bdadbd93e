package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册
 * 
 * 
 */
public final class PhotoGalleryBo extends Entity {

    private static final long serialVersionUID = 1L;
    /**
     * Factory for JSON instances. The JSON constructor is protected, so code outside the package
     * and subclasses reaches it through here.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new PhotoGalleryBo(json);
        }
    };

    private int gid;
    private String caption;
    private String description;
    private String cover;
    private int count;
    private String create;
    private String update;
    private int visit;
    /**
     * right, visit and isNew are plain integers copied from JSON. This class gives them no further
     * meaning.
     */
    private int right;
    private String tag;
    private int isNew;

    /**
     * Not part of the JSON data. It is set only through setClientRecvObject.
     */
    private ClientRecvObject mClientRecvObject;

    /**
     * Leaves every field null or 0.
     */
    public PhotoGalleryBo() {
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    public ClientRecvObject getClientRecvObject() {
        return mClientRecvObject;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the cover
     */
    public String getCover() {
        return cover;
    }

    /**
     * @return the create
     */
    public String getCreate() {
        return create;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the gid
     */
    public int getGid() {
        return gid;
    }

    /**
     * @return the isNew
     */
    public int getIsNew() {
        return isNew;
    }

    /**
     * @return the right
     */
    public int getRight() {
        return right;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return the update
     */
    public String getUpdate() {
        return update;
    }

    /**
     * @return the visit
     */
    public int getVisit() {
        return visit;
    }

    /**
     * Numbers default to 0 and text to an empty string when a key is missing. create is not read
     * from JSON, so on this path it stays null and is set only by setCreate or the full
     * constructor. mClientRecvObject is not parsed either.
     */
    protected void parse(JSONObject object) throws JSONException {
        gid = JSONUtil.getInt(object, "gid", 0);
        caption = JSONUtil.getString(object, "caption", "");
        description = JSONUtil.getString(object, "description", "");
        cover = JSONUtil.getString(object, "cover", "");
        count = JSONUtil.getInt(object, "count", 0);
        update = JSONUtil.getString(object, "update", "");
        visit = JSONUtil.getInt(object, "visit", 0);
        right = JSONUtil.getInt(object, "right", 0);
        tag = JSONUtil.getString(object, "tag", "");
        isNew = JSONUtil.getInt(object, "isNew", 0);
    }

    /**
     * @param caption the caption to set
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setClientRecvObject(ClientRecvObject mClientRecvObject) {
        this.mClientRecvObject = mClientRecvObject;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param cover the cover to set
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * @param create the create to set
     */
    public void setCreate(String create) {
        this.create = create;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param gid the gid to set
     */
    public void setGid(int gid) {
        this.gid = gid;
    }

    /**
     * @param isNew the isNew to set
     */
    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    /**
     * @param right the right to set
     */
    public void setRight(int right) {
        this.right = right;
    }

    /**
     * @param tag the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @param update the update to set
     */
    public void setUpdate(String update) {
        this.update = update;
    }

    /**
     * @param visit the visit to set
     */
    public void setVisit(int visit) {
        this.visit = visit;
    }

    /**
     * Sets every data field directly, including create. mClientRecvObject stays null.
     */
    public PhotoGalleryBo(int gid, String caption, String description, String cover, int count,
            String create, String update, int visit, int right, String tag, int isNew) {
        this.gid = gid;
        this.caption = caption;
        this.description = description;
        this.cover = cover;
        this.count = count;
        this.create = create;
        this.update = update;
        this.visit = visit;
        this.right = right;
        this.tag = tag;
        this.isNew = isNew;
    }

    protected PhotoGalleryBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
