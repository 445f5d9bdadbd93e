/*
 * Turns one ad entry of a JSON response into a flat object and can write part of it back out. The
 * constructor hands the JSON to parse. Parse reads the top-level advertiser fields, then the
 * nested creative object with its image, icon, show_url and URL arrays, then the top-level
 * download and install tracking lists. Strings and ints are read through JSONUtil with '' or 0
 * passed as the fallback. String arrays become ArrayLists only when present and non-empty, so the
 * list getters can return null. toJson writes back only the package name and the eight
 * download/install tracking fields, so a write-then-parse round trip keeps only those.
 */
package cn.ralvonex.ad.common;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends ParseBase {
    /**
     * Factory that builds an AdItem from a JSONObject through the parsing constructor, so code
     * that works with JsonCreator.EntityJsonCreator can create items without naming this class;
     * any JSONException from parse reaches the caller.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AdItem(json);
        }
    };
    private String       adId;
    /**
     * Read from the key bid_price, not price, with 0 passed as the fallback.
     */
    private int          price;
    private String       advertiser_logo_url;
    private int          advertiser_logo_w;
    private int          advertiser_logo_h;
    private String       advertiser_logo_click_url;
    private String       advertiser_desc;
    private String       advertiser_domain;
    /**
     * This field and those below it up to adType, plus the image and icon values, come from the
     * nested creative object. If creative is missing, parse never assigns them, so on a fresh
     * instance they stay null rather than ''.
     */
    private String       creativeType;
    private String       interactionType;
    private String       iconUrl;
    private String       target_deep_link;
    private String       targetUrl;
    private String       title;
    /**
     * Filled from the arrays under the keys "0" and "10" of creative.show_url; null when that key
     * is absent or its array is empty.
     */
    private List<String> show_zero_Url;
    private List<String> show_ten_Url;
    private List<String> clickUrl;
    private String       tyClickUrl;
    private List<String> deepLinkUrl;
    private String       tyShowUrl;
    private String       imgUrl;
    /**
     * Image width and height are stored as String values, unlike the int logo width and height
     * above.
     */
    private String       adWidth;
    /**
     * Filled leniently from creative.image_other: entries that are not objects, or that have no
     * url, are skipped instead of failing the parse.
     */
    private List<String> imageUrlList;
    private String       adHeight;
    private String       downloadUrl;
    private String       desc;
    private String       appName;
    private String       packageName;
    private List<String> winNoticeUrl;
    private List<String> infoUrl;
    private String       ext;
    private String       adType;
    /**
     * The four lists and four ty_ strings below are read from the top level of the ad object, not
     * from creative. Besides packageName, they are the only fields toJson writes back, and they
     * have getters but no setters.
     */
    private List<String> startDownloadUrls;
    private List<String> finishDownloadUrls;
    private List<String> startInstallUrls;
    private List<String> finishInstallUrls;
    private String       ty_startDownloadUrl;
    private String       ty_finishDownloadUrl;
    private String       ty_startInstallUrl;
    private String       ty_finishInstallUrl;

    /**
     * Parses at once, so a present key holding the wrong type for a strict read, such as a
     * non-array click_url, makes construction fail with JSONException.
     */
    public AdItem(JSONObject json) throws JSONException {
        parse(json);
    }

    public String getAdHeight() {
        return adHeight;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdWidth() {
        return adWidth;
    }

    public String getAdvertiser_desc() {
        return advertiser_desc;
    }

    public String getAdvertiser_domain() {
        return advertiser_domain;
    }

    public String getAdvertiser_logo_click_url() {
        return advertiser_logo_click_url;
    }

    public int getAdvertiser_logo_h() {
        return advertiser_logo_h;
    }

    public String getAdvertiser_logo_url() {
        return advertiser_logo_url;
    }

    public int getAdvertiser_logo_w() {
        return advertiser_logo_w;
    }

    public String getAppName() {
        return appName;
    }

    public List<String> getClickUrl() {
        return clickUrl;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public List<String> getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getExt() {
        return ext;
    }

    public List<String> getFinishDownloadUrls() {
        return finishDownloadUrls;
    }

    public List<String> getFinishInstallUrls() {
        return finishInstallUrls;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getInfoUrl() {
        return infoUrl;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPrice() {
        return price;
    }

    public List<String> getShow_ten_Url() {
        return show_ten_Url;
    }

    public List<String> getShow_zero_Url() {
        return show_zero_Url;
    }

    public List<String> getStartDownloadUrls() {
        return startDownloadUrls;
    }

    public List<String> getStartInstallUrls() {
        return startInstallUrls;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTarget_deep_link() {
        return target_deep_link;
    }

    public String getTitle() {
        return title;
    }

    public String getTyClickUrl() {
        return tyClickUrl;
    }

    public String getTyShowUrl() {
        return tyShowUrl;
    }

    public String getTy_finishDownloadUrl() {
        return ty_finishDownloadUrl;
    }

    public String getTy_finishInstallUrl() {
        return ty_finishInstallUrl;
    }

    public String getTy_startDownloadUrl() {
        return ty_startDownloadUrl;
    }

    public String getTy_startInstallUrl() {
        return ty_startInstallUrl;
    }

    public List<String> getWinNoticeUrl() {
        return winNoticeUrl;
    }

    /**
     * Assigns fields in place from one ad object. Top-level scalar fields are always reassigned,
     * with '' or 0 as the fallback. Creative-derived fields are assigned only when creativeJson is
     * non-null, and each list only when its key holds a non-empty array. So calling parse again on
     * JSON that lacks them keeps the earlier values.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        adId = JSONUtil.getString(json, "ad_id", "");
        price = JSONUtil.getInt(json, "bid_price", 0);
        advertiser_logo_url = JSONUtil.getString(json, "advertiser_logo_url", "");
        advertiser_logo_w = JSONUtil.getInt(json, "advertiser_logo_w", 0);
        advertiser_logo_h = JSONUtil.getInt(json, "advertiser_logo_h", 0);
        advertiser_logo_click_url = JSONUtil.getString(json, "advertiser_logo_click_url", "");
        advertiser_desc = JSONUtil.getString(json, "advertiser_desc", "");
        advertiser_domain = JSONUtil.getString(json, "advertiser_domain", "");
        // When JSONUtil.getJSONObject gives null for creative, this whole block is skipped; the
        // top-level tracking lists further down are still read.
        JSONObject creativeJson = JSONUtil.getJSONObject(json, "creative");
        if (creativeJson != null) {

            creativeType = JSONUtil.getString(creativeJson, "creative_type", "");
            interactionType = JSONUtil.getString(creativeJson, "interaction_type", "");
            // Image and icon values are set only when their sub-object exists; a creative without
            // image leaves imgUrl, adWidth and adHeight null on a fresh instance.
            JSONObject imageJson = JSONUtil.getJSONObject(creativeJson, "image");
            if (imageJson != null) {
                imgUrl = JSONUtil.getString(imageJson, "url", "");
                adWidth = JSONUtil.getString(imageJson, "width", "");
                adHeight = JSONUtil.getString(imageJson, "height", "");
            }
            if (creativeJson.has("image_other")) {
                // optJSONArray and optJSONObject return null on a wrong type, so this is the one
                // array here read without throwing; an image_other that is not an array just
                // leaves the list unset.
                JSONArray imageArr = creativeJson.optJSONArray("image_other");
                if (imageArr != null && imageArr.length() > 0) {
                    imageUrlList = new ArrayList<String>();
                    JSONObject imageJson2;
                    for (int i = 0; i < imageArr.length(); i++) {
                        imageJson2 = imageArr.optJSONObject(i);
                        // Example: [{"url":"a"}, 5, {"w":1}] yields the list ["a"], since the
                        // number and the object without url are skipped.
                        if (imageJson2 != null && imageJson2.has("url")) {
                            imageUrlList.add(imageJson2.getString("url"));
                        }
                    }
                }
            }
            JSONObject iconJson = JSONUtil.getJSONObject(creativeJson, "icon");
            if (iconJson != null) {
                iconUrl = JSONUtil.getString(iconJson, "url", "");
            }
            target_deep_link = JSONUtil.getString(creativeJson, "target_deep_link", "");
            targetUrl = JSONUtil.getString(creativeJson, "target_url", "");
            downloadUrl = JSONUtil.getString(creativeJson, "download_url", "");

            title = JSONUtil.getString(creativeJson, "title", "");
            desc = JSONUtil.getString(creativeJson, "desc", "");
            appName = JSONUtil.getString(creativeJson, "app_name", "");
            packageName = JSONUtil.getString(creativeJson, "package_name", "");
            JSONArray jsonArray;
            // Unlike image_other, this array and the ones after it are read with getJSONArray, so
            // a present key holding a non-array value throws JSONException. That stops the rest of
            // parse and leaves the later fields unassigned.
            if (creativeJson.has("win_notice_url")) {
                jsonArray = creativeJson.getJSONArray("win_notice_url");
                if (jsonArray != null && jsonArray.length() > 0) {
                    winNoticeUrl = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        winNoticeUrl.add(jsonArray.getString(i));
                    }
                }
            }
            JSONObject urlJson;
            // Only the keys "0" and "10" of show_url are read; other keys are ignored. Example:
            // {"0":["u1"],"10":[]} sets show_zero_Url to ["u1"] and does not assign show_ten_Url,
            // because its array is empty.
            urlJson = JSONUtil.getJSONObject(creativeJson, "show_url");
            if (urlJson != null) {
                if (urlJson.has("0")) {
                    jsonArray = urlJson.getJSONArray("0");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        show_zero_Url = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            show_zero_Url.add(jsonArray.getString(i));
                        }
                    }
                }
                if (urlJson.has("10")) {
                    jsonArray = urlJson.getJSONArray("10");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        show_ten_Url = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            show_ten_Url.add(jsonArray.getString(i));
                        }
                    }
                }
            }

            // An empty click_url array leaves clickUrl unset rather than an empty list, so callers
            // must null-check before iterating; the same holds for deep_click_url and info_url
            // below.
            if (creativeJson.has("click_url")) {
                jsonArray = creativeJson.getJSONArray("click_url");
                if (jsonArray != null && jsonArray.length() > 0) {
                    clickUrl = new ArrayList<String>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        clickUrl.add(jsonArray.getString(j));
                    }
                }
            }

            if (creativeJson.has("deep_click_url")) {
                jsonArray = creativeJson.getJSONArray("deep_click_url");
                if (jsonArray != null && jsonArray.length() > 0) {
                    deepLinkUrl = new ArrayList<String>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        deepLinkUrl.add(jsonArray.getString(j));
                    }
                }
            }
            // These scalars sit directly in creative next to the arrays; adType comes from the
            // lower-case key adtype.
            tyClickUrl = JSONUtil.getString(creativeJson, "ty_click_url", "");
            ext = JSONUtil.getString(creativeJson, "ext", "");
            tyShowUrl = JSONUtil.getString(creativeJson, "ty_show_url", "");
            adType = JSONUtil.getString(creativeJson, "adtype", "");
            if (creativeJson.has("info_url")) {
                jsonArray = creativeJson.getJSONArray("info_url");
                if (jsonArray != null && jsonArray.length() > 0) {
                    infoUrl = new ArrayList<String>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        infoUrl.add(jsonArray.getString(j));
                    }
                }
            }

        }
        // These run whether or not creative was present, because the lists live at the top level
        // of the ad object; the jsonArray declared inside the creative block is out of scope here,
        // hence the new local.
        JSONArray jsonArray;
        if (json.has("startDownloadUrls")) {
            jsonArray = json.getJSONArray("startDownloadUrls");
            if (jsonArray != null && jsonArray.length() > 0) {
                startDownloadUrls = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    startDownloadUrls.add(jsonArray.getString(i));
                }
            }
        }

        if (json.has("finishDownloadUrls")) {
            jsonArray = json.getJSONArray("finishDownloadUrls");
            if (jsonArray != null && jsonArray.length() > 0) {
                finishDownloadUrls = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    finishDownloadUrls.add(jsonArray.getString(i));
                }
            }
        }
        if (json.has("startInstallUrls")) {
            jsonArray = json.getJSONArray("startInstallUrls");
            if (jsonArray != null && jsonArray.length() > 0) {
                startInstallUrls = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    startInstallUrls.add(jsonArray.getString(i));
                }
            }
        }
        if (json.has("finishInstallUrls")) {
            jsonArray = json.getJSONArray("finishInstallUrls");
            if (jsonArray != null && jsonArray.length() > 0) {
                finishInstallUrls = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    finishInstallUrls.add(jsonArray.getString(i));
                }
            }
        }
        // Always reassigned, with '' passed as the fallback, and read from the top level like the
        // lists above.
        ty_startDownloadUrl = JSONUtil.getString(json, "ty_startDownloadUrl", "");
        ty_finishDownloadUrl = JSONUtil.getString(json, "ty_finishDownloadUrl", "");
        ty_startInstallUrl = JSONUtil.getString(json, "ty_startInstallUrl", "");
        ty_finishInstallUrl = JSONUtil.getString(json, "ty_finishInstallUrl", "");
    }

    public void setAdHeight(String adHeight) {
        this.adHeight = adHeight;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdWidth(String adWidth) {
        this.adWidth = adWidth;
    }

    public void setAdvertiser_desc(String advertiser_desc) {
        this.advertiser_desc = advertiser_desc;
    }

    public void setAdvertiser_domain(String advertiser_domain) {
        this.advertiser_domain = advertiser_domain;
    }

    public void setAdvertiser_logo_click_url(String advertiser_logo_click_url) {
        this.advertiser_logo_click_url = advertiser_logo_click_url;
    }

    public void setAdvertiser_logo_h(int advertiser_logo_h) {
        this.advertiser_logo_h = advertiser_logo_h;
    }

    public void setAdvertiser_logo_url(String advertiser_logo_url) {
        this.advertiser_logo_url = advertiser_logo_url;
    }

    public void setAdvertiser_logo_w(int advertiser_logo_w) {
        this.advertiser_logo_w = advertiser_logo_w;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClickUrl(List<String> clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public void setDeepLinkUrl(List<String> deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInfoUrl(List<String> infoUrl) {
        this.infoUrl = infoUrl;
    }

    public void setInteractionType(String interactionType) {
        this.interactionType = interactionType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setShow_ten_Url(List<String> show_ten_Url) {
        this.show_ten_Url = show_ten_Url;
    }

    public void setShow_zero_Url(List<String> show_zero_Url) {
        this.show_zero_Url = show_zero_Url;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTarget_deep_link(String target_deep_link) {
        this.target_deep_link = target_deep_link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTyClickUrl(String tyClickUrl) {
        this.tyClickUrl = tyClickUrl;
    }

    public void setTyShowUrl(String tyShowUrl) {
        this.tyShowUrl = tyShowUrl;
    }

    public void setWinNoticeUrl(List<String> winNoticeUrl) {
        this.winNoticeUrl = winNoticeUrl;
    }


    /**
     * Writes a partial form of this ad into json: a creative object holding only package_name, the
     * four tracking lists and the four ty_ strings. Parsing that output back restores only these.
     * Price and the creative scalars come back through their '' or 0 fallbacks, and the creative
     * lists come back null on a fresh instance.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        JSONObject creativeJson = new JSONObject();
        // org.json removes a key when put is given a null value, so a null packageName leaves
        // creative as an empty object.
        creativeJson.put("package_name", packageName);
        json.put("creative", creativeJson);

        // A null list is written as an empty array. Because parse creates a list only for a
        // non-empty array, such a field reads back as null, not empty: a null startDownloadUrls is
        // written as [] and is null again after parse.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; startDownloadUrls != null && i < startDownloadUrls.size(); i++) {
            // put(i, value) with i counting up from 0 fills the array in order, the same as
            // appending.
            jsonArray.put(i, startDownloadUrls.get(i));
        }
        json.put("startDownloadUrls", jsonArray);
        jsonArray = new JSONArray();
        for (int i = 0; finishDownloadUrls != null && i < finishDownloadUrls.size(); i++) {
            jsonArray.put(i, finishDownloadUrls.get(i));
        }
        json.put("finishDownloadUrls", jsonArray);
        jsonArray = new JSONArray();
        for (int i = 0; startInstallUrls != null && i < startInstallUrls.size(); i++) {
            jsonArray.put(i, startInstallUrls.get(i));
        }
        json.put("startInstallUrls", jsonArray);
        jsonArray = new JSONArray();
        for (int i = 0; finishInstallUrls != null && i < finishInstallUrls.size(); i++) {
            jsonArray.put(i, finishInstallUrls.get(i));
        }
        json.put("finishInstallUrls", jsonArray);
        json.put("ty_startDownloadUrl", ty_startDownloadUrl);
        json.put("ty_finishDownloadUrl", ty_finishDownloadUrl);
        json.put("ty_startInstallUrl", ty_startInstallUrl);
        json.put("ty_finishInstallUrl", ty_finishInstallUrl);
    }

    /**
     * Debug summary only; the advertiser fields, icon, image list and the download/install
     * tracking fields are not included.
     */
    @Override
    public String toString() {
        return "AdRalvoNexItemBo{" +
                "adId='" + adId + '\'' +
                ", interactionType='" + interactionType + '\'' +
                ", target_deep_link='" + target_deep_link + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", title='" + title + '\'' +
                ", show_zero_Url=" + show_zero_Url +
                ", show_ten_Url=" + show_ten_Url +
                ", clickUrl=" + clickUrl +
                ", tyClickUrl='" + tyClickUrl + '\'' +
                ", deepLinkUrl=" + deepLinkUrl +
                ", tyShowUrl='" + tyShowUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", adWidth='" + adWidth + '\'' +
                ", adHeight='" + adHeight + '\'' +
                ", creativeType='" + creativeType + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", winNoticeUrl=" + winNoticeUrl +
                ", infoUrl=" + infoUrl +
                ", ext='" + ext + '\'' +
                ", adType='" + adType + '\'' +
                ", price=" + price +
                '}';
    }
}
