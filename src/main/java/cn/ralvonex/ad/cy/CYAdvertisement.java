/*
 * Holds one advertisement. Its server fields are type, id, texts, links, picture URLs, owner, logo
 * and tracking flags, and a local picture file name; parse fills them from a JSONObject and toJson
 * writes them back under the same keys. ENTITY_CREATOR and the JSON constructor both build
 * instances by calling parse. Third-party ad objects and views sit in transient fields with plain
 * getters and setters. So do a partner code, a partner ad object, a load time, a shown flag and a
 * cache slot position, and toJson writes none of these.
 */
package cn.ralvonex.ad.cy;

import android.view.View;
import android.widget.FrameLayout;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class CYAdvertisement extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;
	private int type;
    private int id;
    private String title;
    private String content;
    private String oglink;
    private String link;
    private String pic;
    private String pic1;
    private String pic2;
    private String pic3;
    private String smallPic;
    private String adOwner;
    private boolean isShowLogo;
    private boolean isTrack;
    /**
     * The raw logo value is never filled by parse; only setLogo assigns it.
     */
    private int logo;
    private String localPicFileName;
    /**
     * Only its setter assigns this field, because parse and toJson leave it out, unlike
     * localPicFileName.
     */
    private String localSmallPicFileName;
    /**
     * This is an optional backing entity; CYBanner reports shows and clicks to RalvonexAdApi only
     * when it is an AdParse.
     */
    private Entity entity;
    /**
     * The SDK objects here cannot be rebuilt from JSON and are skipped if the object is
     * Java-serialized, so they exist only in memory.
     */
    private transient NativeExpressADView mNativeExpressADView;

    // loadTime为用户设置广告最后加载成功的时间
    private long loadTimeMills;

    /**
     * This flag starts false for every instance, including ones built from JSON, since parse never
     * sets it.
     */
    private boolean isShowed = false;

    /**
     * The slot index AdCache stored the ad under.
     */
    public int position;

    public long getLoadTime() {
        return loadTimeMills;
    }

    public void setLoadTime(long loadTime) {
        this.loadTimeMills = loadTime;
    }

    /**
     * True when the parsed "logo" is 1 or missing (parse fills isShowLogo); setLogo does not
     * change it.
     */
    public boolean isShowLogo() {
        return isShowLogo;
    }

    private Object mPartnerAd;
    /**
     * The value is -1 until setPartner is called; mPartnerAd is stored as Object, so callers must
     * cast it to the SDK type that matches this code.
     */
    private int partner = -1;

    public void setPartnerAd(@NonNull Object ad) {
        mPartnerAd = ad;
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

    public int getPartner() {
        return partner;
    }

    public Object getPartnerAd() {
        return mPartnerAd;
    }

    public String getAdOwner() {
        return adOwner;
    }

    public void setAdOwner(String adOwner) {
        this.adOwner = adOwner;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public boolean isTrack() {
        return isTrack;
    }

    public void setTrack(boolean track) {
        this.isTrack = track;
    }

    public NativeExpressADView getNativeExpressADView() {
        return mNativeExpressADView;
    }

    public void setNativeExpressADView(NativeExpressADView nativeExpressADView) {
        this.mNativeExpressADView = nativeExpressADView;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getLocalPicFileName() {
        return localPicFileName;
    }

    public void setLocalPicFileName(String localPicFileName) {
        this.localPicFileName = localPicFileName;
    }

    public String getLocalSmallPicFileName() {
        return localSmallPicFileName;
    }

    public void setLocalSmallPicFileName(String localSmallPicFileName) {
        this.localSmallPicFileName = localSmallPicFileName;
    }

    /**
     * This constructor leaves every field at its Java default, so strings stay null, unlike after
     * parse, which passes "" as each string fallback.
     */
    public CYAdvertisement() {
    }

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOglink() {
        return oglink;
    }

    public void setOglink(String oglink) {
        this.oglink = oglink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // Every key is read with a fallback value; for example, an object holding only {"id":5}
        // yields id 5, type 0, empty strings, isShowLogo true and isTrack true.
        type = JSONUtil.getInt(json, "type", 0);
        id = JSONUtil.getInt(json, "id", 0);
        title = JSONUtil.getString(json, "title", "");
        content = JSONUtil.getString(json, "content", "");
        oglink = JSONUtil.getString(json, "oglink", "");
        link = JSONUtil.getString(json, "link", "");
        pic = JSONUtil.getString(json, "pic", "");
        pic1 = JSONUtil.getString(json, "pic1", "");
        pic2 = JSONUtil.getString(json, "pic2", "");
        pic3 = JSONUtil.getString(json, "pic3", "");
        smallPic = JSONUtil.getString(json, "smallPic", "");
        adOwner = JSONUtil.getString(json, "adOwner", "");
        // Any logo value other than 1, such as 0 or 2, turns the logo off.
        isShowLogo = JSONUtil.getInt(json, "logo", 1) == 1;
        // The key is the lowercase "istrack", and toJson writes the same spelling.
        isTrack = JSONUtil.getBoolean(json, "istrack", true);
        // localSmallPicFileName is not read here, so an instance built from JSON keeps it null
        // until its setter runs.
        localPicFileName = JSONUtil.getString(json, "localPicFileName", "");
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // Keys must stay in step with parse, so renaming a key means changing both methods. A
        // field still null after the no-arg constructor is dropped, since JSONObject.put with a
        // null value removes the key.
        json.put("type", type);
        json.put("id", id);
        json.put("title", title);
        json.put("content", content);
        json.put("oglink", oglink);
        json.put("link", link);
        json.put("pic", pic);
        json.put("pic1", pic1);
        json.put("pic2", pic2);
        json.put("pic3", pic3);
        json.put("smallPic", smallPic);
        json.put("adOwner", adOwner);
        json.put("logo", isShowLogo);
        json.put("istrack", isTrack);
        json.put("localPicFileName", localPicFileName);
    }

    public CYAdvertisement(JSONObject json) throws JSONException {
        // Construction delegates entirely to parse, so any JSONException propagates to the caller.
        parse(json);
    }

    /**
     * Code that holds a JsonCreator.EntityJsonCreator can turn each JSONObject into a
     * CYAdvertisement through the JSON constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new CYAdvertisement(json);
        }
    };

    public void setSplashContainer(FrameLayout frameLayout) {
        mSplashLayout = frameLayout;
    }

    /**
     * The caller sets and reads this field only through setSplashContainer and getSplashContainer.
     */
    private transient FrameLayout mSplashLayout;
    private transient View mTTAdView;

    @Override
    public String toString() {
        // feedAdInfo stays null, and prints as "null", when no feed ad is set; otherwise it
        // summarizes five TTFeedAd getters instead of the SDK object's own text.
        String feedAdInfo = null;
        if (mTTFeedAd != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("VideoDuration=").append(mTTFeedAd.getVideoDuration()).append(", ");
            builder.append("Title=").append(mTTFeedAd.getTitle()).append(", ");
            builder.append("Description=").append(mTTFeedAd.getDescription()).append(", ");
            builder.append("ButtonText=").append(mTTFeedAd.getButtonText()).append(", ");
            builder.append("Source=").append(mTTFeedAd.getSource());
            builder.append("}");
            feedAdInfo = builder.toString();
        }
        // The output leaves out logo, partner, partner ad, load time, position, the splash
        // container, the TT express ad and the TT ad view.
        return "CyAdvertisement{" +
                "type=" + type +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", oglink='" + oglink + '\'' +
                ", link='" + link + '\'' +
                ", pic='" + pic + '\'' +
                ", pic1='" + pic1 + '\'' +
                ", pic2='" + pic2 + '\'' +
                ", pic3='" + pic3 + '\'' +
                ", smallPic='" + smallPic + '\'' +
                ", adOwner='" + adOwner + '\'' +
                ", isShowLogo=" + isShowLogo +
                ", isTrack=" + isTrack +
                ", localPicFileName='" + localPicFileName + '\'' +
                ", localSmallPicFileName='" + localSmallPicFileName + '\'' +
                ", entity=" + entity +
                ", nativeExpressADView=" + mNativeExpressADView +
                ", isShowed=" + isShowed +
                ", mTTFeedAd=" + feedAdInfo +
                '}';
    }

    //<editor-fold desc="穿山甲">
    private transient TTFeedAd mTTFeedAd;

    public TTFeedAd getTTFeedAd() {
        return mTTFeedAd;
    }

    public void setTTFeedAd(TTFeedAd TTFeedAd) {
        mTTFeedAd = TTFeedAd;
    }

    /**
     * This field and mTTAdView are only stored and returned here; toString and toJson do not
     * include them.
     */
    private transient TTNativeExpressAd mTTNativeExpressAd;

    public TTNativeExpressAd getTTNativeExpressAd() {
        return mTTNativeExpressAd;
    }

    public void setTTNativeExpressAd(TTNativeExpressAd mTTNativeExpressAd) {
        this.mTTNativeExpressAd = mTTNativeExpressAd;
    }

    public View getTTAdView() {
        return mTTAdView;
    }

    public void setTTAdView(View mTTAdView) {
        this.mTTAdView = mTTAdView;
    }
    //</editor-fold>

    public FrameLayout getSplashContainer() {
        return mSplashLayout;
    }

}
