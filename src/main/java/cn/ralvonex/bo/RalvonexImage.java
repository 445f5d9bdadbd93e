/*
 * Holds the large, middle and small URLs of one image and converts them to and from a JSON object
 * under the keys lUrl, mUrl and sUrl. The JSON constructor delegates to parse, and toJson writes
 * the same keys back, so a parsed image round-trips.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class RalvonexImage extends Entity implements JsonParsable {
    private static final long serialVersionUID = 1L;
    /** 大图位置 **/
    private String largeUri;

    /** 中图位置 **/
    private String middleUri;

    /** 小图位置 **/
    private String smallUri;

    public RalvonexImage() {
    }

    /**
     * @return 返回 largeUri
     */
    public String getLargeUri() {
        return largeUri;
    }

    /**
     * @return 返回 middleUri
     */
    public String getMiddleUri() {
        return middleUri;
    }

    /**
     * @return 返回 smallUri
     */
    public String getSmallUri() {
        return smallUri;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // optString is given an empty default, so a missing key yields an empty string instead of
        // throwing.
        middleUri = json.optString("mUrl", "");
        smallUri = json.optString("sUrl", "");
        largeUri = json.optString("lUrl", "");
    }

    /**
     * @param largeUri
     *            要设置的 largeUri
     */
    public void setLargeUri(String largeUri) {
        this.largeUri = largeUri;
    }

    /**
     * @param middleUri
     *            要设置的 middleUri
     */
    public void setMiddleUri(String middleUri) {
        this.middleUri = middleUri;
    }

    /**
     * @param smallUri
     *            要设置的 smallUri
     */
    public void setSmallUri(String smallUri) {
        this.smallUri = smallUri;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // JSONObject.put with a null value removes the key, so fields that were never set, as on a
        // no-arg instance, are left out of the output.
        json.put("mUrl", middleUri);
        json.put("sUrl", smallUri);
        json.put("lUrl", largeUri);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Pairs are joined with no separator, so sUrl "a", mUrl "b" and lUrl "c" give
        // "sUrl=amUrl=blUrl=c".
        builder.append("sUrl=").append(smallUri);
        builder.append("mUrl=").append(middleUri);
        builder.append("lUrl=").append(largeUri);
        return builder.toString();
    }

    /**
     * 解析大/中/小图地址
     */
    public RalvonexImage(JSONObject json) throws JSONException {
        parse(json);
    }
}
