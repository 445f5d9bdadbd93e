/*
 * Describes one advertisement record that is parsed from JSON and written back by toJson. parse
 * requires href, relation, services, targetCode and url, reads title and content with empty
 * fallbacks, and treats versionCode, packageName and localFileName as optional. It can also lift
 * versionCode and packageName out of "key=value," markers inside content, stripping those markers
 * out. mType is never read from or written to JSON; AdvertisementList sets it to one of the TYPE
 * constants.
 */
package cn.ralvonex.bo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Advertisement extends Entity {

    private static final long serialVersionUID = 1L;

    private String content;

    /** 功能跳转路径 */
    private String href;

    /** 图片在SD卡上的名称 */
    private String localFileName;

    /** 包名 */
    private String packageName;

    /** 未缓存中用到的图片 */
    private Drawable pic;

    private int relation;

    private int services;

    /** 代码类型：web,install,app */
    private String targetCode;

    /** 图片标题 */
    private String title;

    /** 图片下载链接 */
    private String url;

    /** 版本号 */
    private String versionCode;

    /**
     * Stays DEFAULT unless setType is called, since neither parse nor toJson touches it.
     */
    private int mType = Advertisement_TYPE_DEFAULT;

    public static final int Advertisement_TYPE_DEFAULT = 0;

    public static final int Advertisement_TYPE_NEWER = 1;

    public static final int Advertisement_TYPE_QUIT = 2;

    private void parse(JSONObject json) throws JSONException {
        // getString and getInt throw JSONException when any of these five keys is missing, so the
        // whole parse fails and the optional reads below never run.
        setHref(json.getString("href"));
        setRelation(json.getInt("relation"));
        setServices(json.getInt("services"));
        setTargetCode(json.getString("targetCode"));
        setUrl(json.getString("url"));
        setTitle(JSONUtil.getString(json, "title", ""));
        setContent(JSONUtil.getString(json, "content", ""));
        // A missing key is swallowed and leaves the field as it was.
        try {
            setVersionCode(json.getString("versionCode"));
        } catch (JSONException e) {
        }

        try {
            setPackageName(json.getString("packageName"));
        } catch (JSONException e) {
        }

        if (!TextUtils.isEmpty(content)) {

            // 截取包名与版本号
            try {
                // Example: content "versionCode=12,packageName=pkg.a,Hello" gives versionCode "12"
                // and content "packageName=pkg.a,Hello", then packageName "pkg.a" and content
                // "Hello". Values found here replace those read from the keys above.
                int mark = content.indexOf("versionCode=");
                if (mark != -1) {
                    // With no comma after the marker, end is -1 and substring throws; the catch
                    // below then skips the rest, including the packageName step.
                    int end = content.indexOf(",", mark);
                    versionCode = content.substring(mark + "versionCode=".length(), end);
                    // replace drops every occurrence of the marker text, comma included.
                    content = content.replace("versionCode=" + versionCode + ",", "");
                }

                mark = content.indexOf("packageName=");
                if (mark != -1) {
                    int end = content.indexOf(",", mark);
                    packageName = content.substring(mark + "packageName=".length(), end);
                    content = content.replace("packageName=" + packageName + ",", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            localFileName = json.getString("localFileName");
        } catch (JSONException e) {
        }
    }

    public void parse(JSONArray json) throws JSONException {

    }

    public String getContent() {
        return content;
    }

    public String getHref() {
        return href;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getPic() {
        return pic;
    }

    public int getRelation() {
        return relation;
    }

    public int getServices() {
        return services;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPic(Drawable pic) {
        this.pic = pic;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setServices(int services) {
        this.services = services;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Writes the already stripped content and puts the lifted values under their own keys, so a
     * reparse reads them from those keys. pic and mType are not written, and optional fields are
     * left out when null.
     */
    public void toJson(JSONObject json) throws JSONException {
        json.put("href", href);
        json.put("title", title);
        json.put("content", content);
        json.put("relation", relation);
        json.put("services", services);
        json.put("targetCode", targetCode);
        json.put("url", url);

        if (localFileName != null) {
            json.put("localFileName", localFileName);
        }

        if (versionCode != null) {
            json.put("versionCode", versionCode);
        }

        if (packageName != null) {
            json.put("packageName", packageName);
        }
    }

    public Advertisement() {

    }

    /**
     * Private, so records are built through ENTITY_CREATOR or the no-arg constructor.
     */
    private Advertisement(JSONObject json) throws JSONException {
        parse(json);
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new Advertisement(json);
        }
    };

}
