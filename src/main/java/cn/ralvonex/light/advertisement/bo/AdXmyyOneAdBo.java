/*
 * Holds a single ad from the envelope's "ads" array. The JSON nests most data: "creative" carries
 * creative_type, target_url and the show_url and click_url string arrays, and the "image" object
 * inside "creative" carries url, width and height. parse flattens these into fields and toJson
 * rebuilds the nesting. Each nested level is read only if its key exists, so a missing object
 * leaves its fields null rather than the "" default JSONUtil is given once the parent is present.
 */
package cn.ralvonex.light.advertisement.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdXmyyOneAdBo extends AdvertiseBaseBo {
    private String _ad_id;
    private String _url;
    private String _width;
    private String _height;
    private String _creative_type;
    private String _target_url;
    /**
     * _show_url and _click_url stay null when their arrays are absent or empty.
     */
    private String[] _show_url;
    private String[] _click_url;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AdXmyyOneAdBo(json);
        }
    };

    public AdXmyyOneAdBo() {
    }

    public String getAd_id() {
        return _ad_id;
    }

    public String[] getClickUrl() {
        return _click_url;
    }

    public String getCreativeType() {
        return _creative_type;
    }

    public String getHeight() {
        return _height;
    }

    public String[] getShowUrl() {
        return _show_url;
    }

    public String getTargetUrl() {
        return _target_url;
    }

    public String getUrl() {
        return _url;
    }

    public String getWidth() {
        return _width;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        _ad_id = JSONUtil.getString(json, "ad_id", "");
        // json must be non-null, since has is called on it without a check; without "creative"
        // only _ad_id gets set.
        if (json.has("creative")) {
            JSONObject jsonObjectCreative = json.getJSONObject("creative");
            _creative_type = JSONUtil.getString(jsonObjectCreative, "creative_type", "");
            _target_url = JSONUtil.getString(jsonObjectCreative, "target_url", "");
            // Copies each entry with getString; for "show_url": ["u1","u2"] the field becomes a
            // two-element array in the same order.
            if (jsonObjectCreative.has("show_url")) {
                JSONArray jsonArray = jsonObjectCreative.getJSONArray("show_url");
                if (jsonArray != null) {
                    final int len = jsonArray.length();
                    if (len > 0) {
                        _show_url = new String[len];
                        for (int i = 0; i < len; i++) {
                            _show_url[i] = jsonArray.getString(i);
                        }
                    }
                }
            }
            // Read the same way as show_url but independently, so either array can be present
            // without the other.
            if (jsonObjectCreative.has("click_url")) {
                JSONArray jsonArray = jsonObjectCreative.getJSONArray("click_url");
                if (jsonArray != null) {
                    final int len = jsonArray.length();
                    if (len > 0) {
                        _click_url = new String[len];
                        for (int i = 0; i < len; i++) {
                            _click_url[i] = jsonArray.getString(i);
                        }
                    }
                }
            }
            // Without "image", _url, _width and _height stay null even though creative_type and
            // target_url have been filled.
            if (jsonObjectCreative.has("image")) {
                JSONObject jsonObjectImage = jsonObjectCreative.getJSONObject("image");
                _url = JSONUtil.getString(jsonObjectImage, "url", "");
                _width = JSONUtil.getString(jsonObjectImage, "width", "");
                _height = JSONUtil.getString(jsonObjectImage, "height", "");
            }
        }
    }

    /**
     * Rebuilds the same creative/image nesting that parse reads, so the output parses back. A null
     * _show_url or _click_url is written as an empty array, since parse only sets them for non-empty
     * arrays.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("ad_id", _ad_id);
        // The image object is always written; null fields make org.json omit their keys, so an ad
        // parsed without "image" comes back with an empty image object.
        JSONObject jsonObjectImage = new JSONObject();
        jsonObjectImage.put("url", _url);
        jsonObjectImage.put("width", _width);
        jsonObjectImage.put("height", _height);
        JSONObject jsonObjectCreative = new JSONObject();
        jsonObjectCreative.put("image", jsonObjectImage);
        jsonObjectCreative.put("creative_type", _creative_type);
        jsonObjectCreative.put("target_url", _target_url);
        JSONArray jsonShowUrl = new JSONArray();
        for (int i = 0; _show_url != null && i < _show_url.length; i++) {
            jsonShowUrl.put(_show_url[i]);
        }
        jsonObjectCreative.put("show_url", jsonShowUrl);
        JSONArray jsonClickUrl = new JSONArray();
        for (int i = 0; _click_url != null && i < _click_url.length; i++) {
            jsonClickUrl.put(_click_url[i]);
        }
        jsonObjectCreative.put("click_url", jsonClickUrl);
        // The creative object is written even when parse found no "creative" key, so the output
        // can contain keys the input lacked.
        json.put("creative", jsonObjectCreative);
    }

    public AdXmyyOneAdBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
