/*
 * Holds a parsed feed list from the shared list base class, plus two picture base-address strings
 * read from the same JSON and a new-format flag that only a caller sets. Because the JSON
 * constructor is private, JSON-built instances come only from ENTITY_CREATOR, which hands the
 * object to the base-class constructor.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 微博列表的实体类
 */
public final class TwitterEntityBoList extends EntityBoList {

    private static final long serialVersionUID = 1L;

    /**
     * Factory handed to generic parsing code; outside this class it is the only way to reach the
     * private JSON constructor.
     */
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new TwitterEntityBoList(jsonObject);
        }
    };
    /**
     * parse never reads this flag, so it stays false unless setTwitterNewFeed is called after
     * construction.
     */
    private boolean twitterNewFeed;// 判定是否是新格式的微博数据

    private String smallPictureUrlBase;// 小图的基地址

    private String middlePictureUrlBase;// 中图的基地址

    public String getMiddlePictureUrlBase() {
        return middlePictureUrlBase;
    }

    public String getSmallPictureUrlBase() {
        return smallPictureUrlBase;
    }

    public boolean isTwitterNewFeed() {
        return twitterNewFeed;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        // The base fields are parsed first, then the two picture keys; a missing smallPic or
        // mobilePic key leaves an empty string rather than null.
        super.parse(jsonObject);
        smallPictureUrlBase = JSONUtil.getString(jsonObject, "smallPic", "");
        middlePictureUrlBase = JSONUtil.getString(jsonObject, "mobilePic", "");
    }

    public void setMiddlePictureUrlBase(String middlePictureUrlBase) {
        this.middlePictureUrlBase = middlePictureUrlBase;
    }

    public void setSmallPictureUrlBase(String smallPictureUrlBase) {
        this.smallPictureUrlBase = smallPictureUrlBase;
    }

    public void setTwitterNewFeed(boolean twitterNewFeed) {
        this.twitterNewFeed = twitterNewFeed;
    }

    public TwitterEntityBoList() {

    }

    private TwitterEntityBoList(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

}
