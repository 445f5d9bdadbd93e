/*
 * Holds an image URL and an article type code taken from one JSON object. The JSON constructor
 * fills both through parse, while the no-arg constructor leaves them at null and 0 until the
 * setters run.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRalvonexHao extends Entity {
    private static final long serialVersionUID = 1L;

    /*
     * "imgUrl": "", "articleType": "0" //0为文章，1为栏目,2为视觉,3为图集
     */

    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int TYPE_VISION = 2;
    public static final int TYPE_TUJI = 3;

    private String imgUrl;
    /**
     * Meant to be compared with the TYPE_ constants, but the setter and parse store any int as
     * given.
     */
    private int articleType;

    public int getArticleType() {
        return articleType;
    }

    public String getimgUrl() {
        return imgUrl;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public void setimgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public UserRalvonexHao() {
    }

    /**
     * Passes "" and TYPE_ARTICLE as the defaults to the JSONUtil helpers, so the type falls back
     * to the article code 0.
     */
    private void parse(JSONObject obj) throws JSONException {
        imgUrl = JSONUtil.getString(obj, "imgUrl", "");
        articleType = JSONUtil.getInt(obj, "articleType", TYPE_ARTICLE);

    }

    public UserRalvonexHao(JSONObject obj) throws JSONException {
        parse(obj);
    }
}
