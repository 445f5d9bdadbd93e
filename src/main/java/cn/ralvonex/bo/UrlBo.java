/*
 * Holds a pair of URL strings that are read from the keys "sUrl" and "lUrl" when the object is
 * built through ENTITY_CREATOR, or that are set directly after the no-argument constructor.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlBo extends Entity {

    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new UrlBo(json);
        }
    };

    private String sUrl;
    private String lUrl;

    /**
     * org.json getString throws JSONException when a key is absent. Both keys are therefore
     * required, and a missing "sUrl" stops parsing before "lUrl" is read.
     */
    private void parse(JSONObject json) throws JSONException {
        sUrl = json.getString("sUrl");
        lUrl = json.getString("lUrl");
    }

    public String getlUrl() {
        return lUrl;
    }

    public String getsUrl() {
        return sUrl;
    }

    public void setlUrl(String lUrl) {
        this.lUrl = lUrl;
    }

    public void setsUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    public UrlBo() {
    }

    private UrlBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
