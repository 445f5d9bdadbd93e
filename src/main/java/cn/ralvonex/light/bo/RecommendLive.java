/*
 * Holds a recommendation with a picture URL and a link URL, read by parse from the "pic" and "url"
 * keys. Because the constructor is package-private, code outside this package gets JSON instances
 * only through ENTITY_CREATOR.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLive extends Entity implements JsonParsable {

    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

                                                             @Override
                                                             public Entity createFromJSONObject(
                                                                     JSONObject json)
                                                                     throws JSONException {
                                                                 return new RecommendLive(json);
                                                             }
                                                         };

    private String picUrl;
    private String url;

    /**
     * Package-private, so construction from other packages goes through ENTITY_CREATOR.
     */
    RecommendLive(JSONObject json) throws JSONException {
        parse(json);
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUrl() {
        return url;
    }

    /*
     * (non-Javadoc)
     * @see cn.ralvonex.bo.JsonParsable#parse(org.json.JSONObject)
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        // optString gives "" for a missing key, so both fields are non-null after parse.
        picUrl = json.optString("pic");
        url = json.optString("url");
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /*
     * (non-Javadoc)
     * @see cn.ralvonex.bo.JsonParsable#toJson(org.json.JSONObject)
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
    }

}
