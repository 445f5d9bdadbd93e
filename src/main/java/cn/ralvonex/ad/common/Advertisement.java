package cn.ralvonex.ad.common;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：广告;
 */
public final class Advertisement extends Entity {

    /**
     * Values for mType. parse never sets mType: it changes only through setType, and toJson does
     * not write it.
     */
    public static final int Advertisement_TYPE_DEFAULT = 0;
    public static final int Advertisement_TYPE_NEWER = 1;
    public static final int Advertisement_TYPE_QUIT = 2;


    /**
     * Builds instances through the private constructor, so a JSONException from a missing required
     * field reaches the caller and no object is created.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new Advertisement(json);
        }
    };

    private static final long serialVersionUID = 1L;

    private String href;
    private String title;
    private String content;
    private String url;
    private String targetCode;
    private int relation;
    private int services;

    /**
     * Held only in memory. Neither parse nor toJson touches pic.
     */
    private Drawable pic;
    private String localFileName;
    private String versionCode;
    private String packageName;

    private int mType = Advertisement_TYPE_DEFAULT;

    /**
     * parse
     *
     * @param json JSONObject
     * @throws JSONException Exception
     */
    private void parse(JSONObject json) throws JSONException {
        // href, relation, services, targetCode and url are required, because getString and getInt
        // throw when they are missing. title and content default to the empty string.
        this.href = json.getString("href");
        this.relation = json.getInt("relation");
        this.services = json.getInt("services");
        this.targetCode = json.getString("targetCode");
        this.url = json.getString("url");
        this.title = JSONUtil.getString(json, "title", "");
        this.content = JSONUtil.getString(json, "content", "");
        // versionCode, packageName and localFileName are optional. A missing key leaves the field
        // null.
        try {
            this.versionCode = json.getString("versionCode");
        } catch (JSONException e) {
        }
        try {
            this.packageName = json.getString("packageName");
        } catch (JSONException e) {
        }
        // Tokens of the form "key=value," inside content override the JSON fields and are removed
        // from content. For example, "versionCode=12,packageName=a.b,Hello" yields versionCode
        // "12", packageName "a.b" and content "Hello".
        if (!TextUtils.isEmpty(this.content)) {
            try {
                int s = this.content.indexOf("versionCode=");
                if (s != -1) {
                    // The token must end with a comma. Without one, indexOf returns -1 and
                    // substring throws. The catch below then skips the rest of the extraction but
                    // keeps what was already parsed.
                    int e = this.content.indexOf(",", s);
                    this.versionCode = this.content.substring(s + "versionCode=".length(), e);
                    // String.replace removes every occurrence of the token, not just the first.
                    this.content = this.content.replace("versionCode=" + this.versionCode + ",", "");
                }
                int s1 = this.content.indexOf("packageName=");
                if (s1 != -1) {
                    int e1 = this.content.indexOf(",", s1);
                    this.packageName = this.content.substring(s1 + "packageName=".length(), e1);
                    this.content = this.content.replace("packageName=" + this.packageName + ",", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            this.localFileName = json.getString("localFileName");
        } catch (JSONException e) {
        }
    }

    public void parse(JSONArray json) throws JSONException {
    }

    /**
     * get the value of field <code>content</code>
     */
    public String getContent() {
        return content;
    }

    /**
     * get the value of field <code>href</code>
     */
    public String getHref() {
        return href;
    }

    /**
     * get the value of field <code>localFileName</code>
     */
    public String getLocalFileName() {
        return localFileName;
    }

    /**
     * get the value of field <code>packageName</code>
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * get the value of field <code>pic</code>
     */
    public Drawable getPic() {
        return pic;
    }

    /**
     * get the value of field <code>relation</code>
     */
    public int getRelation() {
        return relation;
    }

    /**
     * get the value of field <code>services</code>
     */
    public int getServices() {
        return services;
    }

    /**
     * get the value of field <code>targetCode</code>
     */
    public String getTargetCode() {
        return targetCode;
    }

    /**
     * get the value of field <code>title</code>
     */
    public String getTitle() {
        return title;
    }

    /**
     * get the value of field <code>mType</code>
     */
    public int getType() {
        return mType;
    }

    /**
     * get the value of field <code>url</code>
     */
    public String getUrl() {
        return url;
    }

    /**
     * get the value of field <code>versionCode</code>
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     * change the value of field <code>content</code>
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * change the value of field <code>href</code>
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * change the value of field <code>localFileName</code>
     */
    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    /**
     * set the value of field <code>packageName</code>
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * set the value of field <code>pic</code>
     */
    public void setPic(Drawable pic) {
        this.pic = pic;
    }

    /**
     * change the value of field <code>relation</code>
     */
    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * change the value of field <code>services</code>
     */
    public void setServices(int services) {
        this.services = services;
    }

    /**
     * change the value of field <code>targetCode</code>
     */
    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    /**
     * change the value of field <code>title</code>
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * set the value of field <code>mType</code>
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * change the value of field <code>url</code>
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * set the value of field <code>versionCode</code>
     */
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * to Json
     *
     * @param json JSONObject
     * @throws JSONException Exception
     */
    public void toJson(JSONObject json) throws JSONException {
        // Optional fields are written only when non-null, matching the optional keys in parse. pic
        // and mType are never written.
        json.put("href", this.href);
        json.put("title", this.title);
        json.put("content", this.content);
        json.put("relation", this.relation);
        json.put("services", this.services);
        json.put("targetCode", this.targetCode);
        json.put("url", this.url);
        if (null != this.localFileName) {
            json.put("localFileName", this.localFileName);
        }
        if (null != this.versionCode) {
            json.put("versionCode", this.versionCode);
        }
        if (null != this.packageName) {
            json.put("packageName", this.packageName);
        }
    }

    public Advertisement() {
    }

    /**
     * Only ENTITY_CREATOR reaches this constructor. The public no-arg constructor leaves every
     * field unset for use with the setters.
     */
    private Advertisement(JSONObject json) throws JSONException {
        parse(json);
    }
}
