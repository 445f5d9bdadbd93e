/*
 * Holds one photo's id, three sized URLs and a sort order, and turns the URLs into inline image
 * markup using the NoteContentUtils prefix, split and postfix markers. Instances come either from
 * JSON through ENTITY_CREATOR and parse, or from the URL constructor and setters. The describe
 * text and ClientRecvObject are only set through setters, never by parse.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.NoteContentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片业务逻辑 图片bo
 * 
 * 
 */
public final class PhotoBo extends Entity {

    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new PhotoBo(json);
        }
    };

    private String id; // 图片ID
    private String smallurl; // 缩略图
    private String middleurl; // 中图
    private String largeurl; // 原图
    private int order; // 排序

    private ClientRecvObject mClientRecvObject;
    private String mDescribe;

    public String buildImageText() {
        // Joins all three URLs in the fixed order small, middle, large, with IMG_SPLIT between
        // them.
        return NoteContentUtils.IMG_PREFIX + smallurl + NoteContentUtils.IMG_SPLIT + middleurl + NoteContentUtils.IMG_SPLIT + largeurl + NoteContentUtils.IMG_POSTFIX;
    }

    /**
     * 只取一张图的链接，优先原图，其次中图、缩略图
     * 
     * @return
     */
    public String buildSingleImageText() {
        // Takes the first non-empty URL in the order large, middle, small; when all three are
        // empty the result is just the prefix followed by the postfix.
        StringBuilder sb = new StringBuilder(NoteContentUtils.IMG_PREFIX);
        if (!TextUtils.isEmpty(largeurl)) {
            sb.append(largeurl);
        } else if (!TextUtils.isEmpty(middleurl)) {
            sb.append(middleurl);
        } else if (!TextUtils.isEmpty(smallurl)) {
            sb.append(smallurl);
        }
        sb.append(NoteContentUtils.IMG_POSTFIX);
        return sb.toString();
    }

    @Override
    public int compareTo(Object o) {
        // Sorts ascending by order, so orders 3 and 5 give -1. Any non-PhotoBo compares as equal.
        // parse never sets order, so photos built from JSON all compare equal until setOrder is
        // called.
        if (o instanceof PhotoBo) {
            PhotoBo p = (PhotoBo) o;
            return this.order > p.getOrder() ? 1 : (this.order < p.getOrder() ? -1 : 0);
        } else {
            return 0;
        }
    }

    public ClientRecvObject getClientRecvObject() {
        return mClientRecvObject;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public String getId() {
        return id;
    }

    public String getLargeUrl() {
        return largeurl;
    }

    public String getMiddleurl() {
        return middleurl;
    }

    public int getOrder() {
        return order;
    }

    public String getSmallUrl() {
        return smallurl;
    }

    protected void parse(JSONObject object) throws JSONException {
        // Each field reads its short key first and falls back to an alternate key when that value
        // is empty: id from "id" or "pid", small from "s" or "url", large from "l" or "bigurl",
        // middle from "m" or "mediumurl". When both keys are missing the field is the empty
        // string.
        id = JSONUtil.getString(object, "id", "");
        if (TextUtils.isEmpty(id)) {
            id = JSONUtil.getString(object, "pid", "");
        }
        smallurl = JSONUtil.getString(object, "s", "");
        if (TextUtils.isEmpty(smallurl)) {
            smallurl = JSONUtil.getString(object, "url", "");
        }
        largeurl = JSONUtil.getString(object, "l", "");
        if (TextUtils.isEmpty(largeurl)) {
            largeurl = JSONUtil.getString(object, "bigurl", "");
        }
        middleurl = JSONUtil.getString(object, "m", "");
        if (TextUtils.isEmpty(middleurl)) {
            middleurl = JSONUtil.getString(object, "mediumurl", "");
        }
    }

    public void setClientRecvObject(ClientRecvObject mClientRecvObject) {
        this.mClientRecvObject = mClientRecvObject;
    }

    public void setDescribe(String mDescribe) {
        this.mDescribe = mDescribe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLargeUrl(String largeurl) {
        this.largeurl = largeurl;
    }

    public void setMiddleurl(String middleurl) {
        this.middleurl = middleurl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSmallUrl(String smallurl) {
        this.smallurl = smallurl;
    }

    public PhotoBo() {
    }

    /**
     * Leaves id null and order 0.
     */
    public PhotoBo(String smallUrl, String middleUrl, String largeUrl) {
        this.smallurl = smallUrl;
        this.middleurl = middleUrl;
        this.largeurl = largeUrl;
    }

    protected PhotoBo(JSONObject object) throws JSONException {
        parse(object);
    }
}
