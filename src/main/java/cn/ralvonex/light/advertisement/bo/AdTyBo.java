/*
 * Holds one ad record read from a flat JSON object and writes it back under the same keys, so
 * parse and toJson mirror each other. ENTITY_CREATOR lets generic JsonCreator code build instances
 * through the constructor that runs parse. Scalar fields are read with explicit defaults handed to
 * JSONUtil ("" for strings, -1 for type), while the impression list is set only when a non-empty
 * array is present.
 */
package cn.ralvonex.light.advertisement.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯广告Bo
 *
 */
public class AdTyBo extends AdvertiseBaseBo {
    private String _id;
    private String _adid;
    private int _type;
    private String _src;
    private String _curl;
    private String _width;
    private String _height;
    private String _ads;
    /**
     * Stays null unless "imp" holds at least one element; parse never leaves a zero-length array
     * here.
     */
    private String[] _imp;

    public AdTyBo() {
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AdTyBo(json);
        }
    };

    public String getAdid() {
        return _adid;
    }

    public String getAds() {
        return _ads;
    }

    public String getCurl() {
        return _curl;
    }

    public String getHeight() {
        return _height;
    }

    public String getId() {
        return _id;
    }

    public String[] getImp() {
        return _imp;
    }

    public String getSrc() {
        return _src;
    }

    public int getType() {
        return _type;
    }

    public String getWidth() {
        return _width;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        _id = JSONUtil.getString(json, "id", "");
        _adid = JSONUtil.getString(json, "adid", "");
        _type = JSONUtil.getInt(json, "type", -1);
        _src = JSONUtil.getString(json, "src", "");
        _curl = JSONUtil.getString(json, "curl", "");
        _width = JSONUtil.getString(json, "w", "");
        _height = JSONUtil.getString(json, "h", "");
        _ads = JSONUtil.getString(json, "sid", "");
        // For "imp": ["a","b"] this yields a two-element array in the same order; each element
        // must already be a JSON string, since the cast throws ClassCastException for numbers or
        // objects.
        if (json != null && json.has("imp")) {
            JSONArray jsonImp = json.getJSONArray("imp");
            if (jsonImp != null) {
                final int len = jsonImp.length();
                if (len > 0) {
                    _imp = new String[len];
                    for (int i = 0; i < len; i++) {
                        _imp[i] = (String) jsonImp.get(i);
                    }
                }
            }
        }
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("id", _id);
        json.put("adid", _adid);
        json.put("type", _type);
        json.put("src", _src);
        json.put("curl", _curl);
        json.put("w", _width);
        json.put("h", _height);
        json.put("sid", _ads);
        // A null _imp makes org.json drop the key, which matches parse treating an absent "imp" as
        // null.
        json.put("imp", _imp);
    }

    public AdTyBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
