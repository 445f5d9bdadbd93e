/*
 * Base list item for feed advertisements that renders one CYAdvertisement in one of four ways,
 * chosen by the payload it carries: an AdRalvoNexBo entity, a native express ad view, a
 * TTNativeAd, or the ad's own title, owner and picture fields. Subclasses supply the layout
 * through getLayoutInflate. initView finds the child views and creates the image loader, and setAd
 * and bindView rely on that having happened. Because items are reused for different ads, setAd
 * first restores the shared picture ratio, visibility and click listener before filling the views.
 * Taps go to CyAdvertisementManager.clickEvent and to a per-position click statistic chosen from
 * the ad id.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexBo;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexItemBo;
import cn.ralvonex.light.cyadvertisement.bd.BaiduAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.RalvonexAdApi;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.ADSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告View
 *
 */
public abstract class CyAdBaseView extends BaseConverView implements View.OnClickListener {
    /**
     * TAG
     */
    public static final String TAG = CyAdBaseView.class.getSimpleName();
    /**
     * The currently bound ad; it stays unchanged when setAd receives null.
     */
    protected CYAdvertisement ad;
    protected TextView adAuthor;
    protected TextView adTitle;
    protected ImageView adPicture;
    protected TextView adSpreadTv;
    protected Context mContext;
    protected View contentView;
    /**
     * Container that hosts a third-party view, either a native express view or a TT video; it is
     * hidden at the start of every setAd.
     */
    protected CyAdFrameLayout gdtAdLayout;

    protected DisplayImageOptions option;

    /**
     * Passed to CyAdvertisementManager.clickEvent on each tap that is handled.
     */
    private String categoryId = null;
    /**
     * Set from the ad link only on the plain-field path.
     */
    private String href;
    /**
     * Copied from ad.getId() in setAd; statEvent compares it with fixed position ids.
     */
    private int adPos; // 广告位,用来统计
    private CircleImageView adHeaderIcon;

    private ImageLoader imageLoader;
    private ImageView adClose;


    public CyAdBaseView(Context context) {
        super(context);
    }

    public CyAdBaseView(Context context, CYAdvertisement ad) {
        super(context);
        setAd(ad);
    }

    public CyAdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CyAdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps adPos to a click statistic string; unlisted positions leave id at 0, and then nothing
     * is sent.
     */
    private void statEvent() {
        int id = 0;
        if (adPos == 10030115) {
            //关注里面七个位置的广告
            id = R.string.stat_ad_prefer_seven_click;
        } else if (adPos == 10030121) {
            //贴子详情第三个位置的广告
            id = R.string.stat_ad_notecontent_feed_three_click;
        } else if (adPos == 10030122) {
            //贴子详情第9个
            id = R.string.stat_ad_notecontent_feed_nine_click;
        } else if (adPos == 10030123) {
            //贴子详情第15个
            id = R.string.stat_ad_notecontent_feed_fifteen_click;
        } else if (adPos == 10030126) {
            //综合贴子列表区中3个
            id = R.string.stat_ad_hot_list_three_click;
        } else if (adPos == 10030127) {
            //综合贴子列表区中9个
            id = R.string.stat_ad_hot_list_nine_click;
        } else if (adPos == 10030128) {
            //综合贴子列表区中15个
            id = R.string.stat_ad_hot_list_fifteen_click;
        } else if (adPos == 10030129) {
            //综合贴子列表区中21个
            id = R.string.stat_ad_hot_list_21_click;
        } else if (adPos == 10030130) {
            //综合贴子列表区中27个
            id = R.string.stat_ad_hot_list_27_click;
        } else if (adPos == 10030139) {
            //版块贴子列表7位置广告
            id = R.string.stat_ad_forum_list_7_click;
        } else if (adPos == 10030140) {
            //版块贴子列表12位置广告
            id = R.string.stat_ad_forum_list_12_click;
        } else if (adPos == 10030141) {
            //版块贴子列表20位置广告
            id = R.string.stat_ad_forum_list_20_click;
        } else if (adPos == 10030142) {
            //版块贴子列表30位置广告
            id = R.string.stat_ad_forum_list_30_click;
        } else if (adPos == 10030143) {
            //推荐贴列表11位置广告
            id = R.string.stat_ad_recommend_11_click;
        } else if (adPos == 10030144) {
            //推荐贴列表21位置广告
            id = R.string.stat_ad_recommend_21_click;
        } else if (adPos == 10030145) {
            //推荐贴列表26位置广告
            id = R.string.stat_ad_recommend_26_click;
        }
        if (id > 0) UserEventStatistics.stateAdEvent(mContext, id);
    }

    @Override
    public void bindView(Entity entity, int position) {
        // A non-ad entity leaves the previous ad in place; the theme colors are refreshed either
        // way.
        if (entity instanceof CYAdvertisement) {
            setAd((CYAdvertisement) entity);
        }
        onNightModeChanged();
    }

    /**
     * @return the adTitle
     */

    public TextView getAdTitle() {
        return adTitle;
    }

    @Override
    protected void initView(Context mContext) {
        this.mContext = mContext;
        // The subclass layout must contain every id looked up here and in onNightModeChanged.
        contentView = this.getLayoutInflate();
        adPicture = (ImageView) contentView.findViewById(R.id.ad_pic);
        adTitle = (TextView) contentView.findViewById(R.id.ad_title);
        adSpreadTv = (TextView) contentView.findViewById(R.id.ad_spread);
        adClose = (ImageView) contentView.findViewById(R.id.ad_close);
        adHeaderIcon = (CircleImageView) contentView.findViewById(R.id.ad_icon);
        adAuthor = (TextView) contentView.findViewById(R.id.ad_author);
        contentView.findViewById(R.id.main).setOnClickListener(this);

        gdtAdLayout = (CyAdFrameLayout) contentView.findViewById(R.id.gdt_layout);

        // Applies the theme colors as soon as the views above exist, because onNightModeChanged
        // needs mContext and those views.
        onNightModeChanged();

        // Empty or failed URLs show the default loading drawable; RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
        imageLoader = ImageLoaderUtils.createImageLoader(mContext);
    }

    /**
     * The subclass returns the inflated item layout, which initView then searches for child views.
     */
    protected abstract View getLayoutInflate();

    @Override
    public void onClick(View v) {
        // Detaching the listener and re-attaching it 500 ms later drops repeated taps; for
        // example, two taps 200 ms apart produce one clickEvent.
        v.setOnClickListener(null);
        // Ads that carry a native express view are neither forwarded nor counted here.
        if (ad != null && ad.getNativeExpressADView() == null) {
            CyAdvertisementManager.clickEvent(mContext, ad, this, categoryId);
            statEvent();
        }
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setOnClickListener(CyAdBaseView.this);
            }
        }, 500);

    }

    /**
     * Re-reads colors and drawables from StyleUtils for the current theme; it is called from
     * initView and on every bindView.
     */
    public void onNightModeChanged() {
        findViewById(R.id.note_ad_top_divider).setBackgroundColor(getContext().getResources().getColor(StyleUtils.getListDivRes(getContext())));
        adTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        findViewById(R.id.ad_close_layout).setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        adClose.setImageResource(StyleUtils.getDeleteAdIcon(mContext));
        findViewById(R.id.note_ad_bottom_divider).setBackgroundColor(getContext().getResources().getColor(StyleUtils.getListDivRes(getContext())));
    }


    public void setAd(CYAdvertisement ad) {
        // A reused view may still show the previous ad's container, hidden title, 16:9 ratio or
        // removed listener, so these defaults are restored before any branch runs.
        if (gdtAdLayout != null)
            gdtAdLayout.setVisibility(GONE);
        adTitle.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams pictureParams = (ConstraintLayout.LayoutParams) adPicture.getLayoutParams();
        // Default aspect ratio for the picture; the branches that show a big image switch it to
        // 16:9.
        pictureParams.dimensionRatio = "168:53";
        adPicture.setLayoutParams(pictureParams);
        // Re-attached because the TT branch removes it.
        contentView.findViewById(R.id.main).setOnClickListener(this);

        if (ad != null) {
            this.ad = ad;
            //设置广告位
            adPos = ad.getId();
            if (ad.getEntity() != null) {
                // 天涯dsp广告
                Entity entity = ad.getEntity();
                // Entities of any other type render nothing beyond the reset defaults.
                if (entity instanceof AdRalvoNexBo) {
                    AdRalvoNexBo bo = (AdRalvoNexBo) entity;
                    List<AdRalvoNexItemBo> adList = bo.getAdList();
                    boolean bigImageShown = false;
                    if (adList != null && adList.size() > 0) {
                        AdRalvoNexItemBo itemBo = adList.get(0);
                        String adImage = itemBo.getIconUrl();
                        // Icon priority: the item's icon URL first; otherwise, only for one
                        // specific ad source, the advertiser logo URL or a bundled drawable. Other
                        // sources keep whatever icon the view already had.
                        if (!TextUtils.isEmpty(adImage)) {
                            imageLoader.displayImage(adImage, adHeaderIcon, option);
                        } else {
                            if (TextUtils.equals("京东", bo.getAdSource())) {
                                if (!TextUtils.isEmpty(itemBo.getAdvertiser_logo_url())) {
                                    imageLoader.displayImage(itemBo.getAdvertiser_logo_url(), adHeaderIcon, option);
                                } else {
                                    adHeaderIcon.setImageResource(R.drawable.icon_jingdong);
                                }
                            }
                        }
                        // 显示大图
                        if (!TextUtils.isEmpty(itemBo.getImgUrl())) {
                            adPicture.setVisibility(View.VISIBLE);
                            pictureParams.dimensionRatio = "16:9";
                            adPicture.setLayoutParams(pictureParams);
                            imageLoader.displayImage(itemBo.getImgUrl(), adPicture, option);
                            bigImageShown = true;
                        } else {
                            adPicture.setVisibility(GONE);
                        }
                        // 显示标题
                        if (TextUtils.isEmpty(itemBo.getAdvertiser_desc())) {
                            adTitle.setText(itemBo.getDesc());
                            adAuthor.setText(itemBo.getTitle());
                        } else {
                            adTitle.setText(itemBo.getTitle());
                            adAuthor.setText(itemBo.getAdvertiser_desc());
                        }
                        // 上报资源位展现--ad.setShowed()表示已经展现
                        if (!ad.isShowed()) {
                            RalvonexAdApi.reportForAdShow(mContext, bo);
                            ad.setShowed(true);
                        }
                    }
                    // setImageView hides the picture when the ad has no local file or pic, which
                    // would hide the big image just loaded, so visibility is restored afterwards.
                    setImageView();
                    if (bigImageShown) {
                        adPicture.setVisibility(View.VISIBLE);
                    }
                }
            } else if (ad.getNativeExpressADView() != null) {
                // The native express view goes into gdtAdLayout at 16:9.5, while the picture and
                // title are hidden.
                ConstraintLayout.LayoutParams xmlParams = (ConstraintLayout.LayoutParams) gdtAdLayout.getLayoutParams();
                xmlParams.dimensionRatio = "16:9.5";
                gdtAdLayout.setLayoutParams(xmlParams);
                gdtAdLayout.setVisibility(View.VISIBLE);
                gdtAdLayout.setAdId(ad.getId());
                adPicture.setVisibility(View.GONE);
                // 广点通广告
                adTitle.setVisibility(View.GONE);
                adAuthor.setText("广点通");
                adHeaderIcon.setImageResource(R.drawable.ic_gdt);
                gdtAdLayout.removeAllViews();
                // An Android view can have only one parent, so the ad view is detached from any
                // earlier item before it is added here.
                if (ad.getNativeExpressADView().getParent() != null) {
                    ((ViewGroup) ad.getNativeExpressADView().getParent()).removeView(ad.getNativeExpressADView());
                }
                gdtAdLayout.addView(ad.getNativeExpressADView());
                // The size is set to full width and content height, and the view is rendered only
                // after it is attached.
                ad.getNativeExpressADView().setAdSize(new ADSize(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                ad.getNativeExpressADView().render(); // 渲染广告
                setImageView();
                // Reports the show with a fixed source tag and the ad id as a string.
                BaiduAdManager.sendRequestShowToTY(mContext, "dsp-GDTSdk-s",
                        String.valueOf(ad.getId()), null);
            } else if (ad.getTTFeedAd() != null) {
                // main is handed to registerViewForInteraction below as the click view, so this
                // view's own listener is removed and onClick is not reached from main.
                contentView.findViewById(R.id.main).setOnClickListener(null);
                TTNativeAd ttFeedAd = ad.getTTFeedAd();
                String title = ttFeedAd.getTitle();
                // Author fallback order: title, then source, then a fixed default name.
                if (TextUtils.isEmpty(title)) {
                    title = ttFeedAd.getSource();
                }
                if (TextUtils.isEmpty(title)) {
                    title = "穿山甲";
                }

                adTitle.setText(ttFeedAd.getDescription());
                adAuthor.setText(title);
                if (ttFeedAd.getIcon() != null) {
                    AvatarImageUtils.showNoteContentAdvAvatar(getContext(), adHeaderIcon, ttFeedAd.getIcon().getImageUrl(),
                            R.drawable.tt_logo, null);
                } else {
                    adHeaderIcon.setImageResource(R.drawable.tt_logo);
                }
                List<View> clickViewList = new ArrayList<>(); //被点击的view的集合，如果clickViewList为null，则显示视频的区域不响应点击事件跳转落地页

                clickViewList.add(contentView.findViewById(R.id.main));

                ttFeedAd.registerViewForInteraction((ViewGroup) contentView, clickViewList, null,
                        new TTNativeAd.AdInteractionListener() { // creativeViewList为null，则只有videoView区域有下载类广告的dialog弹窗
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                // Click statistics for TT ads come from this callback instead of
                                // from onClick.
                                statEvent();
                            }

                            //一般用于下载类广告的统计
                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                            }

                            //广告展示时回调
                            @Override
                            public void onAdShow(TTNativeAd ad) {
                            }
                        });

                // 5: 视频广告，4: 三图广告
                if (ttFeedAd.getImageMode() == 5) {
                    // Video mode puts the SDK's ad view into gdtAdLayout at 16:9 and hides the
                    // picture.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) gdtAdLayout.getLayoutParams();
                    params.dimensionRatio = "16:9";
                    gdtAdLayout.setLayoutParams(params);
                    gdtAdLayout.removeAllViews();
                    gdtAdLayout.setGDT(false);
                    gdtAdLayout.setVisibility(VISIBLE);
                    adPicture.setVisibility(View.GONE);
                    View adView = ttFeedAd.getAdView();
                    // Same single-parent rule as on the native express path.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    gdtAdLayout.addView(adView);
                    setImageView();
                } else if (ttFeedAd.getImageMode() == 4
                        && ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() == 3) {
                    ad.setPic1(ttFeedAd.getImageList().get(0).getImageUrl());
                    ad.setPic2(ttFeedAd.getImageList().get(1).getImageUrl());
                    ad.setPic3(ttFeedAd.getImageList().get(2).getImageUrl());
                    setImageView();
                } else {
                    // The first image becomes the ad's pic and is shown at 16:9 by setImageView;
                    // with no images at all, setImageView is not called here.
                    if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() > 0) {
                        adPicture.setVisibility(View.VISIBLE);
                        pictureParams.dimensionRatio = "16:9";
                        adPicture.setLayoutParams(pictureParams);
                        ad.setPic(ttFeedAd.getImageList().get(0).getImageUrl());
                        setImageView();
                    }
                }
                BaiduAdManager.sendRequestShowToTY(mContext, "dsp-TT-s",
                        String.valueOf(ad.getId()), null);
            } else {
                // This path uses only the ad's own fields.
                adTitle.setText(ad.getTitle());
                if (!TextUtils.isEmpty(ad.getAdOwner())) {
                    adAuthor.setText(ad.getAdOwner());
                    adAuthor.setVisibility(VISIBLE);
                } else {
                    adAuthor.setVisibility(GONE);
                }
                // 显示头像图标和推广标志
                if (!TextUtils.isEmpty(ad.getSmallPic())) {
                    imageLoader.displayImage(ad.getSmallPic(), adHeaderIcon, option);
                }

                if (ad.isShowLogo()) {
                    adSpreadTv.setVisibility(VISIBLE);
                } else {
                    adSpreadTv.setVisibility(GONE);
                }
                href = ad.getLink();

                setImageView();
            }
        }
    }

    public void setAdAuthorColor(int color) {
        adAuthor.setTextColor(color);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    protected void setImageView() {
        if (!TextUtils.isEmpty(ad.getLocalPicFileName()) && !ad.getLocalPicFileName().equals("http://")) {
            Bitmap bitmap = BitmapFactory.decodeFile(ad.getLocalPicFileName());
            if (bitmap != null) {
                adPicture.setVisibility(View.VISIBLE);
                adPicture.setImageBitmap(bitmap);
            } else {
                adPicture.setImageDrawable(null);
            }
        } else if (!TextUtils.isEmpty(ad.getPic()) && !ad.getPic().equals("http://")) {
            adPicture.setVisibility(View.VISIBLE);
            imageLoader.displayImage(ad.getPic(), adPicture, option);
        } else {
            adPicture.setVisibility(GONE);
        }
    }

}
