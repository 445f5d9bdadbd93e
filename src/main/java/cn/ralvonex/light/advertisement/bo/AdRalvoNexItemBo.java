/*
 * Holds one ad item parsed from an org.json object: top-level bid and advertiser fields, a nested
 * "creative" object with image, icon, text and tracking URL arrays, and top-level download and
 * install URL lists. The only constructor runs parse, which reads scalars through JSONUtil with
 * fallbacks of "" or 0 and builds each list only from a present, non-empty array. toJson emits a
 * much smaller shape, only package_name under "creative" plus the four download/install lists and
 * the ty_ strings, so parsing its output does not restore the other fields. AdRalvoNexBo creates
 * one instance per element of its "ads" array.
 */
package cn.ralvonex.light.advertisement.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯广告Item bo类
 */
public class AdRalvoNexItemBo extends AdvertiseBaseBo {

    /**
     * Read from top-level "ad_id"; defaults to "" when missing.
     */
    private String adId;
    /**
     * Read from creative "interaction_type"; stays null when "creative" is absent.
     */
    private String interactionType;
    private String target_deep_link;
    private String targetUrl;
    private String title;
    /**
     * Filled from the array under key "0" of creative "show_url"; null when that key is absent or
     * its array is empty.
     */
    private List<String> show_zero_Url;
    /**
     * Filled from the array under key "10" of creative "show_url", with the same null rule as
     * show_zero_Url.
     */
    private List<String> show_ten_Url;
    private List<String> clickUrl;

    private String tyClickUrl;
    /**
     * Filled from creative "deep_click_url", not from a key named after this field.
     */
    private List<String> deepLinkUrl;
    private String tyShowUrl;
    private String imgUrl;
    /**
     * Kept as a String from image "width", so a numeric width arrives as text and no parsing to
     * int happens here.
     */
    private String adWidth;
    private String adHeight;
    /**
     * Collects the "url" of each object in creative "image_other"; no getter or toJson path
     * exposes it.
     */
    private List<String> imageUrlList;
    private String creativeType;
    private String downloadUrl;
    private String desc;
    private String appName;
    private String packageName;
    /**
     * Each list field here is null unless its source array was present and non-empty.
     */
    private List<String> winNoticeUrl;

    private List<String> infoUrl;

    /**
     * These four lists come from the top-level object, not from "creative", so they are filled
     * even when "creative" is absent.
     */
    private List<String> startDownloadUrls;
    private List<String> finishDownloadUrls;
    private List<String> startInstallUrls;
    private List<String> finishInstallUrls;

    /**
     * Top-level strings that default to ""; they have no setters, so after construction they are
     * never null.
     */
    private String ty_startDownloadUrl;
    private String ty_finishDownloadUrl;
    private String ty_startInstallUrl;
    private String ty_finishInstallUrl;

    private String ext;
    /**
     * Read from creative "adtype" (lower case, no underscore).
     */
    private String adType;
    /**
     * Read from top-level "bid_price" and defaults to 0.
     */
    private int price;
    /**
     * Read from the "url" of creative "icon"; stays null when "icon" is absent.
     */
    private String iconUrl;

    /**
     * 广告提供者Logo Url
     */
    private String advertiser_logo_url;

    /**
     * 广告提供者 Logo Width
     */
    private int advertiser_logo_w;
    /**
     * 广告提供者 Logo height
     */
    private int advertiser_logo_h;
    /**
     * 广告提供者 Logo click Url
     */
    private String advertiser_logo_click_url;

    /**
     * 广告描述
     */
    private String advertiser_desc;
    /**
     * 广告域名
     */
    private String advertiser_domain;

    /**
     * The only constructor, so every instance is built by parse; a JSONException from any nested
     * read propagates.
     */
    public AdRalvoNexItemBo(JSONObject object) throws JSONException {
        parse(object);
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

    /**
     * Returns the field itself: null when click_url was absent or empty, otherwise the list parse
     * built.
     */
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

    @Override
    public void parse(JSONObject object) throws JSONException {
        // Top-level scalars are read first and get "" or 0 even when "creative" is missing.
        adId = JSONUtil.getString(object, "ad_id", "");
        price = JSONUtil.getInt(object, "bid_price", 0);
        advertiser_logo_url = JSONUtil.getString(object, "advertiser_logo_url", "");
        advertiser_logo_w = JSONUtil.getInt(object, "advertiser_logo_w", 0);
        advertiser_logo_h = JSONUtil.getInt(object, "advertiser_logo_h", 0);
        advertiser_logo_click_url = JSONUtil.getString(object, "advertiser_logo_click_url", "");
        advertiser_desc = JSONUtil.getString(object, "advertiser_desc", "");
        advertiser_domain = JSONUtil.getString(object, "advertiser_domain", "");

        // When "creative" is absent, every creative-derived field keeps its prior value, null for
        // strings and lists on a new object, unlike the top-level strings that default to "".
        JSONObject creativeObject = JSONUtil.getJSONObject(object, "creative");

        if (creativeObject != null) {
            creativeType = JSONUtil.getString(creativeObject, "creative_type", "");
            interactionType = JSONUtil.getString(creativeObject, "interaction_type", "");

            JSONObject imageObject = JSONUtil.getJSONObject(creativeObject, "image");

            // Without an "image" object, imgUrl, adWidth and adHeight stay null rather than "".
            if (imageObject != null) {
                imgUrl = JSONUtil.getString(imageObject, "url", "");
                adWidth = JSONUtil.getString(imageObject, "width", "");
                adHeight = JSONUtil.getString(imageObject, "height", "");
            }

            // Unlike the other lists, this block uses optJSONArray and optJSONObject, so a
            // non-array value or non-object elements are skipped instead of throwing. Example:
            // [{"url":"a"}, "x", {}] yields ["a"]; a non-empty array with no qualifying entries
            // leaves an empty list, not null.
            if (creativeObject.has("image_other")) {
                JSONArray imageUrlArray = creativeObject.optJSONArray("image_other");
                if (imageUrlArray != null && imageUrlArray.length() > 0) {
                    imageUrlList = new ArrayList<String>();
                    for (int i = 0; i < imageUrlArray.length(); i++) {
                        JSONObject itemObject = imageUrlArray.optJSONObject(i);
                        if (itemObject != null && itemObject.has("url")) {
                            this.imageUrlList.add(itemObject.getString("url"));
                        }
                    }
                }
            }
            JSONObject iconObject = JSONUtil.getJSONObject(creativeObject, "icon");

            if (iconObject != null) {
                iconUrl = JSONUtil.getString(iconObject, "url", "");
            }

            target_deep_link = JSONUtil.getString(creativeObject, "target_deep_link", "");
            targetUrl = JSONUtil.getString(creativeObject, "target_url", "");
            downloadUrl = JSONUtil.getString(creativeObject, "download_url", "");
            title = JSONUtil.getString(creativeObject, "title", "");
            desc = JSONUtil.getString(creativeObject, "desc", "");
            appName = JSONUtil.getString(creativeObject, "app_name", "");
            packageName = JSONUtil.getString(creativeObject, "package_name", "");

            // getJSONArray throws when the key holds something other than an array, which aborts
            // the entire parse.
            if (creativeObject.has("win_notice_url")) {
                JSONArray winNoticeUrlArray = creativeObject.getJSONArray("win_notice_url");
                if (winNoticeUrlArray != null && winNoticeUrlArray.length() > 0) {
                    winNoticeUrl = new ArrayList<String>();
                    for (int i = 0; i < winNoticeUrlArray.length(); i++) {
                        winNoticeUrl.add(winNoticeUrlArray.getString(i));
                    }
                }
            }

            // Only keys "0" and "10" of "show_url" are read; any other keys are ignored.
            JSONObject showUrlObject = JSONUtil.getJSONObject(creativeObject, "show_url");

            if (showUrlObject != null) {

                if (showUrlObject.has("0")) {
                    // Each show_url block declares its own local array, so reusing the name
                    // imageUrlArray does not share data with the image_other block.
                    JSONArray imageUrlArray = showUrlObject.getJSONArray("0");
                    if (imageUrlArray != null && imageUrlArray.length() > 0) {
                        show_zero_Url = new ArrayList<String>();
                        for (int i = 0; i < imageUrlArray.length(); i++) {
                            show_zero_Url.add(imageUrlArray.getString(i));
                        }
                    }
                }

                if (showUrlObject.has("10")) {
                    JSONArray imageUrlArray = showUrlObject.getJSONArray("10");
                    if (imageUrlArray != null && imageUrlArray.length() > 0) {
                        show_ten_Url = new ArrayList<String>();
                        for (int i = 0; i < imageUrlArray.length(); i++) {
                            show_ten_Url.add(imageUrlArray.getString(i));
                        }
                    }
                }
            }

            if (creativeObject.has("click_url")) {
                JSONArray clickUrlArray = creativeObject.getJSONArray("click_url");
                if (clickUrlArray != null && clickUrlArray.length() > 0) {
                    clickUrl = new ArrayList<String>();
                    for (int i = 0; i < clickUrlArray.length(); i++) {
                        clickUrl.add(clickUrlArray.getString(i));
                    }
                }
            }

            if (creativeObject.has("deep_click_url")) {
                JSONArray deepClickUrlArray = creativeObject.getJSONArray("deep_click_url");
                if (deepClickUrlArray != null && deepClickUrlArray.length() > 0) {
                    deepLinkUrl = new ArrayList<String>();
                    for (int i = 0; i < deepClickUrlArray.length(); i++) {
                        deepLinkUrl.add(deepClickUrlArray.getString(i));
                    }
                }
            }

            // These creative strings default to "" when "creative" exists but the key does not.
            tyClickUrl = JSONUtil.getString(creativeObject, "ty_click_url", "");
            ext = JSONUtil.getString(creativeObject, "ext", "");
            tyShowUrl = JSONUtil.getString(creativeObject, "ty_show_url", "");
            adType = JSONUtil.getString(creativeObject, "adtype", "");

            if (creativeObject.has("info_url")) {
                JSONArray infoUrlArray = creativeObject.getJSONArray("info_url");
                if (infoUrlArray != null && infoUrlArray.length() > 0) {
                    infoUrl = new ArrayList<String>();
                    for (int i = 0; i < infoUrlArray.length(); i++) {
                        infoUrl.add(infoUrlArray.getString(i));
                    }
                }
            }
        }

        // The four blocks below follow one pattern: a list is created only for a present,
        // non-empty array, and a non-array value throws.
        if (object.has("startDownloadUrls")) {
            JSONArray startDownloadUrlsArray = object.getJSONArray("startDownloadUrls");
            if (startDownloadUrlsArray != null && startDownloadUrlsArray.length() > 0) {
                startDownloadUrls = new ArrayList<String>();
                for (int i = 0; i < startDownloadUrlsArray.length(); i++) {
                    startDownloadUrls.add(startDownloadUrlsArray.getString(i));
                }
            }
        }

        if (object.has("finishDownloadUrls")) {
            JSONArray finishDownloadUrlsArray = object.getJSONArray("finishDownloadUrls");
            if (finishDownloadUrlsArray != null && finishDownloadUrlsArray.length() > 0) {
                finishDownloadUrls = new ArrayList<String>();
                for (int i = 0; i < finishDownloadUrlsArray.length(); i++) {
                    finishDownloadUrls.add(finishDownloadUrlsArray.getString(i));
                }
            }
        }

        if (object.has("startInstallUrls")) {
            JSONArray startInstallUrlsArray = object.getJSONArray("startInstallUrls");
            if (startInstallUrlsArray != null && startInstallUrlsArray.length() > 0) {
                startInstallUrls = new ArrayList<String>();
                for (int i = 0; i < startInstallUrlsArray.length(); i++) {
                    startInstallUrls.add(startInstallUrlsArray.getString(i));
                }
            }
        }

        if (object.has("finishInstallUrls")) {
            JSONArray finishInstallUrlsArray = object.getJSONArray("finishInstallUrls");
            if (finishInstallUrlsArray != null && finishInstallUrlsArray.length() > 0) {
                finishInstallUrls = new ArrayList<String>();
                for (int i = 0; i < finishInstallUrlsArray.length(); i++) {
                    finishInstallUrls.add(finishInstallUrlsArray.getString(i));
                }
            }
        }

        // Read from the top-level object with a "" fallback, independent of "creative".
        ty_startDownloadUrl = JSONUtil.getString(object, "ty_startDownloadUrl", "");
        ty_finishDownloadUrl = JSONUtil.getString(object, "ty_finishDownloadUrl", "");
        ty_startInstallUrl = JSONUtil.getString(object, "ty_startInstallUrl", "");
        ty_finishInstallUrl = JSONUtil.getString(object, "ty_finishInstallUrl", "");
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

    @Override
    public void toJson(JSONObject object) throws JSONException {
        // Only package_name is written under "creative"; title, urls, ad_id, bid_price and the
        // advertiser fields are not emitted, so re-parsing this output gives "" or 0 for them.
        JSONObject creativeObject = new JSONObject();
        JSONArray jsonArray;
        // If packageName is null, for instance because "creative" was absent, org.json's put drops
        // the key and "creative" is written as an empty object.
        creativeObject.put("package_name", packageName);

        // The creative object is attached by reference after package_name is set, so the output
        // already holds that key.
        object.put("creative", creativeObject);

        // 下载请求统计url集合
        jsonArray = new JSONArray();
        // Parse leaves each of these four lists null when its key was absent or empty; a null list
        // is written as an empty array.
        for (int i = 0; startDownloadUrls != null && i < startDownloadUrls.size(); i++) {
            jsonArray.put(i, startDownloadUrls.get(i));
        }
        object.put("startDownloadUrls", jsonArray);

        jsonArray = new JSONArray();
        for (int i = 0; finishDownloadUrls != null && i < finishDownloadUrls.size(); i++) {
            jsonArray.put(i, finishDownloadUrls.get(i));
        }
        object.put("finishDownloadUrls", jsonArray);

        // 安装请求统计url集合
        jsonArray = new JSONArray();
        for (int i = 0; startInstallUrls != null && i < startInstallUrls.size(); i++) {
            jsonArray.put(i, startInstallUrls.get(i));
        }
        object.put("startInstallUrls", jsonArray);
        jsonArray = new JSONArray();
        for (int i = 0; finishInstallUrls != null && i < finishInstallUrls.size(); i++) {
            jsonArray.put(i, finishInstallUrls.get(i));
        }
        object.put("finishInstallUrls", jsonArray);

        // After parse these four are never null, so each key is always written, with "" when the
        // source lacked it.
        object.put("ty_startDownloadUrl", ty_startDownloadUrl);
        object.put("ty_finishDownloadUrl", ty_finishDownloadUrl);
        object.put("ty_startInstallUrl", ty_startInstallUrl);
        object.put("ty_finishInstallUrl", ty_finishInstallUrl);
    }

    @Override
    public String toString() {
        // Leaves out the download/install lists, the ty_ strings, imageUrlList, iconUrl and the
        // advertiser fields.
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

    /**
     * Builds items through the parsing constructor, the same path AdRalvoNexBo uses when it creates
     * items directly.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            // Any JSONException from parse reaches the caller of createFromJSONObject unchanged.
            return new AdRalvoNexItemBo(json);
        }

    };

}
