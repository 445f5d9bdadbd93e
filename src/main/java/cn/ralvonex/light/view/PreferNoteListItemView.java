/*
 * Renders one row of a forum list that holds either a forum note or a sponsored advertisement, and
 * routes taps on its pictures and forum label. initView inflates the layout, caches the child
 * views, builds shared image options and sizes the three-picture grid. bindView then resets and
 * refills those same views for each entity, choosing between a single picture, a three-picture
 * grid, video thumbnails or an activity banner. Pictures load asynchronously through LoadImage,
 * whose ImageCheckListener callbacks let bindView fall back to another picture or hide a slot when
 * a loaded bitmap is too small. onClick reads the entity stored by bindView and the tags set by
 * LoadImage to open the picture viewer or the forum page.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexBo;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexItemBo;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.cyadvertisement.dsp.RalvonexAdApi;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.AdCloseListener;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * bindView may run many times on one instance, so it sets every visibility, text and tag it relies
 * on rather than trusting the layout defaults; the fields below hold child views found once in
 * initView.
 */
public class PreferNoteListItemView extends BaseConverView implements View.OnClickListener {

    private int mWidth;
    private ImageView img;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView imgVideo;
    private ImageView imgVideo1;
    private ImageView imgVideo2;
    private ImageView imgVideo3;
    private LinearLayout imgLayout;

    private CircleAvatarImageView imgAvatar;
    private TextView tvTitle;
    private TextView tvWriter;
    private TextView tvBrower;
    private TextView tvReply;
    private TextView adSpreadTv;
    private TextView tvForum;
    private Context mContext;
    private UserConfiguration mUserConfiguration;
    private DisplayImageOptions option;
    private ImageView acImg;
    private LinearLayout llRight;
    private RelativeLayout ad_title;
    private RelativeLayout adLayout;
    private ImageView adClose;
    private CircleAvatarImageView adAvatar;
    private final View.OnClickListener mOnClickUserListener;
    private View divider;
    /**
     * Connection type remembered between binds, seeded in initView and afterwards only overwritten
     * with 2; -1 means nothing has been read yet.
     */
    private int preConnectionType = -1;
    /**
     * Entity from the latest bindView; onClick reads this later to choose between the note
     * slideshow and the advertisement picture list.
     */
    private Entity mEntity;
    private LinearLayout forumLayout;
    /**
     * Side length in pixels of each grid picture, computed in initImageView.
     */
    private int mImageSize;
    /**
     * Invoked with no arguments when the advertisement close icon is tapped; it receives neither
     * the item nor its position.
     */
    private final AdCloseListener adCloseListener;

    /**
     * The context must be an Activity: it is cast here for OnClickUserListener and again in
     * onClick to open the forum page, and any other Context throws ClassCastException at this
     * line.
     */
    public PreferNoteListItemView(Context context, AdCloseListener adCloseListener) {
        super(context);
        mOnClickUserListener = new OnClickUserListener((Activity) context);
        this.adCloseListener = adCloseListener;
    }

    /**
     * Only the three automatic modes depend on the connection; any other mode is returned
     * unchanged. For them, type 1 yields NONE, type 0 yields NONE unless 2 was remembered before,
     * and 2 keeps the mode. Example: seeded with 0, a first bind at 0 gives NONE; after a bind at
     * 2, a later bind at 0 keeps the configured mode.
     */
    private ViewPictureModeEnum getShowPictureTypeForForumNoteList(ViewPictureModeEnum viewPictureModeEnum) {

        switch (viewPictureModeEnum) {
            case WIFIBIG:
            case AUTO:
            case WIFISMALL:
                int currentConnectionType = ContextUtils.getConnectionType(mContext);
                if (currentConnectionType == 1
                        || (currentConnectionType == 0 && preConnectionType != 2)) {
                    viewPictureModeEnum = ViewPictureModeEnum.NONE;
                }

                // Only type 2 is written back, so once 2 has been seen a later 0 keeps pictures,
                // while a later 1 still hides them.
                if (currentConnectionType == 2) {
                    preConnectionType = currentConnectionType;
                }
                break;
        }

        return viewPictureModeEnum;
    }

    /**
     * Splits the screen width minus 42dp into three equal squares; on a 1080px screen where 42dp
     * converts to 126px, each side is (1080 - 126) / 3 = 318px. It must run after img1, img2 and
     * img3 have been found in initView.
     */
    private void initImageView() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        mImageSize = (outMetrics.widthPixels - ContextUtils.dip2px(mContext, 42)) / 3;
        FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        // img2 and img3 share this single LayoutParams instance carrying a 9dp gap to their left
        // neighbour, while img1 gets no left margin.
        FrameLayout.LayoutParams imglpleft = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        imglpleft.leftMargin = ContextUtils.dip2px(mContext, 9);
        img1.setLayoutParams(imglp);
        img2.setLayoutParams(imglpleft);
        img3.setLayoutParams(imglpleft);
    }

    @Override
    protected void initView(final Context context) {
        mContext = context;
        mUserConfiguration = UserConfigurationUtils.getConfig(context);
        View view = LayoutInflater.from(mContext).inflate(R.layout.notepreferlist_item, this);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mWidth = windowManager.getDefaultDisplay().getWidth();
        tvTitle = (TextView) view.findViewById(R.id.title);
        tvWriter = (TextView) view.findViewById(R.id.writer);
        tvBrower = (TextView) view.findViewById(R.id.brower_count);
        tvReply = (TextView) view.findViewById(R.id.reply_count);
        tvForum = (TextView) view.findViewById(R.id.forum);
        // tvForum is the only non-picture view given this class as its click listener, so
        // onClick's default branch serves it.
        tvForum.setOnClickListener(this);

        imgAvatar = (CircleAvatarImageView) view.findViewById(R.id.avartar);
        adSpreadTv = (TextView) view.findViewById(R.id.ad_spread);
        adClose = (ImageView) view.findViewById(R.id.ad_close);
        llRight = (LinearLayout) view.findViewById(R.id.ll_list_right);
        acImg = (ImageView) view.findViewById(R.id.img_activity);
        img = (ImageView) view.findViewById(R.id.img);

        img1 = (ImageView) view.findViewById(R.id.image_1);
        img2 = (ImageView) view.findViewById(R.id.image_2);
        img3 = (ImageView) view.findViewById(R.id.image_3);
        imgVideo = (ImageView) view.findViewById(R.id.img_video);
        imgVideo1 = (ImageView) view.findViewById(R.id.img_video1);
        imgVideo2 = (ImageView) view.findViewById(R.id.img_video2);
        imgVideo3 = (ImageView) view.findViewById(R.id.img_video3);
        imgLayout = (LinearLayout) view.findViewById(R.id.pics_layout);
        ad_title = (RelativeLayout) view.findViewById(R.id.ad_title);
        divider = view.findViewById(R.id.divider);
        forumLayout = (LinearLayout) view.findViewById(R.id.forum_layout);

        adLayout = (RelativeLayout) view.findViewById(R.id.ad_splash_layout);
        adAvatar = (CircleAvatarImageView) view.findViewById(R.id.ad_avartar);

        // Empty URIs and failed loads show the loading placeholder; RGB_565 stores two bytes per
        // pixel instead of ARGB_8888's four, and results are cached in memory and on disk for
        // reuse across rows.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
        initImageView();

        // Seeds the remembered connection type so the first bind is compared with the state at
        // creation.
        preConnectionType = ContextUtils.getConnectionType(mContext);
    }

    /**
     * Builds the three sizes from the small URL kept in the view's tag by replacing each "/s/"
     * with "/m/" or "/l/"; for example .../s/a.jpg yields .../m/a.jpg and .../l/a.jpg. A URL
     * without "/s/" gives the same string for all three. The tag must be a String, which LoadImage
     * sets for every non-video entity.
     */
    private RalvonexImage createRalvonexImage(View imgView) {
        RalvonexImage ralvonexImage = new RalvonexImage();
        String sUrl = (String) imgView.getTag();
        String mUrl = sUrl.replaceAll("/s/", "/m/");
        String lUrl = sUrl.replaceAll("/s/", "/l/");
        ralvonexImage.setSmallUri(sUrl);
        ralvonexImage.setMiddleUri(mUrl);
        ralvonexImage.setLargeUri(lUrl);
        return ralvonexImage;
    }

    /**
     * The tag is set before loading. Videos keep the entity in the tag so onClick can tell a video
     * tap from an image tap; any other entity stores the URL string.
     */
    private void LoadImage(String imgUrl, ImageView imageView, DisplayImageOptions option2, final Entity tag, final ImageCheckListener listener) {
        // Tagging happens before displayImage so the tag is already current while the load is
        // pending; the listener hears only about bitmaps that arrive and are too small, never
        // about failures or cancellations.
        if (tag instanceof VideoInfo) {
            imageView.setTag(tag);
        } else {
            imageView.setTag(imgUrl);
        }
        ImageLoaderUtils.createImageLoader(mContext).displayImage(imgUrl, imageView, option2, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
                // A null bitmap is ignored, so a failed decode never triggers the fallback path.
                if (loadedImage != null) {
                    int size = 0;
                    // getAllocationByteCount exists from API 19; older releases approximate the
                    // size as bytes per row times rows, e.g. 100 rows of 320 bytes gives 32000.
                    if (Build.VERSION.SDK_INT >= 19) {
                        size = loadedImage.getAllocationByteCount();
                    } else {
                        size = loadedImage.getRowBytes() * loadedImage.getHeight();
                    }
                    // Too small means under 160px on either side or under 3 * 1024 = 3072 bytes; a
                    // 200x150 bitmap qualifies because of its height. A null listener skips the
                    // callback.
                    if (loadedImage.getWidth() < 160 || loadedImage.getHeight() < 160 || size < 3 * 1024) {
                        if (null != listener) {
                            listener.OnImageSizeTooSmall();
                        }
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    @Override
    public void bindView(final Entity item, int position) {
        // Any other entity type returns at once and leaves the row as the previous bind left it,
        // including mEntity.
        if (!(item instanceof ForumNote) && !(item instanceof CYAdvertisement)) return;

        this.mEntity = item;

        // Video overlays are cleared first because only the video branches below switch them back
        // on.
        imgVideo.setVisibility(GONE);
        imgVideo1.setVisibility(GONE);
        imgVideo2.setVisibility(GONE);
        imgVideo3.setVisibility(GONE);

        // adItemBo and adTitle stay null and empty unless the advertisement branch finds an
        // AdRalvoNexBo holding at least one item.
        AdRalvoNexItemBo adItemBo = null;
        String adTitle = "";

        if (item instanceof ForumNote) {
            final ForumNote forumNote = (ForumNote) item;
            forumLayout.setVisibility(VISIBLE);
            adLayout.setVisibility(GONE);
            imgLayout.setVisibility(GONE);
            ad_title.setVisibility(VISIBLE);
            setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

            // Ordinary notes show the author's avatar and open the user on tap; activity notes
            // show the posting user's avatar with no tap action and hide the right-hand column.
            if (!forumNote.isActivity()) {
                imgAvatar.setOnClickListener(mOnClickUserListener);
                AvatarImageUtils.showAvatar(mContext, imgAvatar, forumNote.getAuthorId());
                imgAvatar.setUserId(forumNote.getAuthorId());
                imgAvatar.setUserName(forumNote.getAuthor());
                llRight.setVisibility(View.VISIBLE);

            } else {
                AvatarImageUtils.showAvatar(mContext, imgAvatar, forumNote.getUserId());
                imgAvatar.setUserId(forumNote.getUserId());
                imgAvatar.setUserName(forumNote.getUserName());
                imgAvatar.setOnClickListener(null);
                llRight.setVisibility(View.GONE);
            }
            String title = forumNote.getTitle();
            // An empty or null title falls back to the original title.
            if (TextUtils.isEmpty(title)) {
                title = forumNote.getOriginTitle();
            }
            // When the hot type contains the marker string, "hot " is prefixed and its first three
            // characters are covered by the icon span, leaving the space between icon and title.
            // The drawable's bounds are set first because a freshly loaded drawable has empty
            // bounds.
            if (forumNote.getHotType().contains("热帖")) {
                Drawable image = mContext.getResources().getDrawable(R.drawable.ic_hot_note_sign);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getIntrinsicHeight());
                SpannableString str = new SpannableString("hot " + title);
                VerticalImageSpan span = new VerticalImageSpan(image);
                str.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                tvTitle.setText(str);
            } else {
                tvTitle.setText(title);
            }

            // Every picture view gets this listener and is made visible first; the mode and list
            // sizes below then hide whichever slots go unused.
            if (!forumNote.isActivity()) {
                Log.d("prefer note not activity ", forumNote.isActivity() + "----" + forumNote.getTitle());
                acImg.setVisibility(GONE);
                img.setOnClickListener(this);
                img1.setOnClickListener(this);
                img2.setOnClickListener(this);
                img3.setOnClickListener(this);
                img.setVisibility(View.VISIBLE);
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                // 获取图片显示模式
                ViewPictureModeEnum mode = getShowPictureTypeForForumNoteList(mUserConfiguration.getViewPicMode());
                // NONE hides both the single slot and the grid, so no picture loads start for this
                // row.
                if (mode == ViewPictureModeEnum.NONE) {
                    img.setVisibility(View.GONE);
                    imgLayout.setVisibility(View.GONE);
                } else {
                    final List<String> imgList = forumNote.getImageList();
                    final List<VideoInfo> videoInfoList = forumNote.getVideoInfoList();
                    final Entity mNote = item;
                    // Videos take priority over images. One or two videos show the first thumbnail
                    // in the single slot with the play overlay; if that bitmap is too small the
                    // second video is tried, and if it is also too small, or there is no second,
                    // the slot and overlay are hidden.
                    if (videoInfoList != null && videoInfoList.size() > 0) {
                        if (videoInfoList.size() <= 2) {
                            img.setVisibility(VISIBLE);
                            imgVideo.setVisibility(VISIBLE);
                            imgLayout.setVisibility(View.GONE);
                            LoadImage(videoInfoList.get(0).getThumbUrl(), img, option, videoInfoList.get(0), new ImageCheckListener() {
                                @Override
                                public void OnImageSizeTooSmall() {
                                    if (videoInfoList.size() == 2) {
                                        LoadImage(videoInfoList.get(1).getThumbUrl(), img, option, videoInfoList.get(1), new ImageCheckListener() {
                                            @Override
                                            public void OnImageSizeTooSmall() {
                                                img.setVisibility(View.GONE);
                                                imgVideo.setVisibility(GONE);
                                            }
                                        });
                                    } else {
                                        img.setVisibility(View.GONE);
                                        imgVideo.setVisibility(GONE);
                                    }
                                }
                            });
                        } else {
                            // Three or more videos fill the grid with the first three thumbnails;
                            // one shared listener hides the whole grid and every overlay if any of
                            // the three is too small.
                            img.setVisibility(View.GONE);
                            imgLayout.setVisibility(View.VISIBLE);
                            img1.setImageResource(R.drawable.image_default_loading);
                            img2.setImageResource(R.drawable.image_default_loading);
                            img3.setImageResource(R.drawable.image_default_loading);
                            imgVideo1.setVisibility(VISIBLE);
                            imgVideo2.setVisibility(VISIBLE);
                            imgVideo3.setVisibility(VISIBLE);
                            ImageCheckListener listener = new ImageCheckListener() {
                                @Override
                                public void OnImageSizeTooSmall() {
                                    imgLayout.setVisibility(View.GONE);
                                    imgVideo1.setVisibility(GONE);
                                    imgVideo2.setVisibility(GONE);
                                    imgVideo3.setVisibility(GONE);
                                }
                            };

                            LoadImage(videoInfoList.get(0).getThumbUrl(), img1, option, videoInfoList.get(0), listener);
                            LoadImage(videoInfoList.get(1).getThumbUrl(), img2, option, videoInfoList.get(1), listener);
                            LoadImage(videoInfoList.get(2).getThumbUrl(), img3, option, videoInfoList.get(2), listener);
                        }
                    } else if ((imgList != null && imgList.size() <= 2) || imgList == null) {
                        imgLayout.setVisibility(View.GONE);
                        if (imgList != null && !imgList.isEmpty()) {
                            img.setImageResource(R.drawable.image_default_loading);
                            img.setVisibility(View.VISIBLE);
                            LoadImage(imgList.get(0), img, option, mNote, new ImageCheckListener() {
                                @Override
                                public void OnImageSizeTooSmall() {
                                    if (imgList.size() == 2) {
                                        LoadImage(imgList.get(1), img, option, mNote, new ImageCheckListener() {
                                            @Override
                                            public void OnImageSizeTooSmall() {
                                                img.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        img.setVisibility(View.GONE);

                                    }
                                }
                            });


                        } else {
                            img.setVisibility(View.GONE);
                        }
                    } else {
                        // Three or more images put the first three into the grid, and any one of
                        // them being too small hides the entire grid.
                        img.setVisibility(View.GONE);
                        imgLayout.setVisibility(View.VISIBLE);
                        img1.setImageResource(R.drawable.image_default_loading);
                        img2.setImageResource(R.drawable.image_default_loading);
                        img3.setImageResource(R.drawable.image_default_loading);
                        ImageCheckListener listener = new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                imgLayout.setVisibility(View.GONE);
                            }
                        };

                        LoadImage(imgList.get(0), img1, option, mNote, listener);
                        LoadImage(imgList.get(1), img2, option, mNote, listener);
                        LoadImage(imgList.get(2), img3, option, mNote, listener);

                    }
                }

            } else {
                // Activity notes hide every note picture and show only the banner in acImg, unless
                // the picture URL is the empty string; its listener ignores small bitmaps, so the
                // banner stays visible whatever its size.
                llRight.setVisibility(View.GONE);
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                imgLayout.setVisibility(View.GONE);
                if (!"".equals(forumNote.getPictureUrl())) {
                    acImg.setVisibility(View.VISIBLE);
                    ImageCheckListener listener = new ImageCheckListener() {
                        @Override
                        public void OnImageSizeTooSmall() {

                        }
                    };
                    LoadImage(forumNote.getPictureUrl(), acImg, option, item, listener);
                } else {
                    acImg.setVisibility(View.GONE);
                }
            }
            // The author id is stored as an Integer tag on the writer label, which is wired to
            // mOnClickUserListener.
            tvWriter.setTag(Integer.valueOf(forumNote.getAuthorId()));

            tvWriter.setText(forumNote.getAuthor());
            tvWriter.setOnClickListener(mOnClickUserListener);
            // Counts of 10000 or more show whole ten-thousands with a suffix, truncated by integer
            // division: 25999 shows 2 with the suffix, 9999 shows 9999.
            int brower_count = forumNote.getClickCount();
            if (brower_count / 10000 >= 1) {
                tvBrower.setText(brower_count / 10000 + "万");
            } else {
                tvBrower.setText(brower_count + "");
            }
            int reply_count = forumNote.getReplyCount();
            if (reply_count / 10000 >= 1) {
                tvReply.setText(reply_count / 10000 + "万");
            } else {
                tvReply.setText(reply_count + "");
            }

            tvForum.setText(forumNote.getCategoryName());
            // The note itself becomes the tag that onClick's default branch casts back to
            // ForumNote to open its forum.
            tvForum.setTag(forumNote);

            // Read notes use the read colour; the colour is set on every bind because the view is
            // reused across notes.
            if (forumNote.isReaded()) {
                tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
            } else {
                tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            }
            divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
        } else if (item instanceof CYAdvertisement) {// 赞助帖

            // Sponsored rows hide the forum footer and show the advertisement header, then take
            // title and pictures from one of two sources.
            CYAdvertisement advertisement = (CYAdvertisement) item;

            forumLayout.setVisibility(GONE);
            adLayout.setVisibility(VISIBLE);
            imgLayout.setVisibility(View.VISIBLE);
            acImg.setVisibility(GONE);
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.VISIBLE);
            ad_title.setVisibility(VISIBLE);
            setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

            // A wrapped AdRalvoNexBo with items supplies the title and one image from its first
            // item. A wrapped entity of any other kind leaves the title empty and falls through to
            // the pic fields below.
            if (advertisement.getEntity() != null) {
                Entity entity = advertisement.getEntity();
                if (entity instanceof AdRalvoNexBo) {
                    AdRalvoNexBo ralvoNexBo = (AdRalvoNexBo) entity;
                    List<AdRalvoNexItemBo> ralvoNexItemBos = ralvoNexBo.getAdList();
                    if (ralvoNexItemBos != null && ralvoNexItemBos.size() > 0) {
                        adItemBo = ralvoNexItemBos.get(0);
                        adTitle = adItemBo.getTitle();

                        // The show report is sent at most once per advertisement object, since the
                        // flag stays set across later binds of the same object.
                        if (!advertisement.isShowed()) {
                            //统计展示
                            RalvonexAdApi.reportForAdShow(mContext, ralvoNexBo);
                            advertisement.setShowed(true);
                        }
                    }
                }
            } else {
                String headUrl = advertisement.getSmallPic();
                if (TextUtils.isEmpty(headUrl) || headUrl.equals("http://")) {
                    adAvatar.setImageResource(R.drawable.useravatar);
                } else {
                    ImageLoaderUtils.createImageLoader(mContext).displayImage(headUrl, adAvatar, option);
                }

                adTitle = advertisement.getTitle();
                if (TextUtils.isEmpty(advertisement.getAdOwner())) {
                    tvWriter.setText(R.string.ralvonex_extenesion);
                } else {
                    tvWriter.setText(advertisement.getAdOwner());
                }

                // Here the writer tag becomes the advertisement, unlike the Integer author id set
                // for notes.
                tvWriter.setTag(item);
            }
            tvTitle.setText(adTitle);
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

            // The same connection rule as for notes decides whether any advertisement picture is
            // shown.
            ViewPictureModeEnum mode = getShowPictureTypeForForumNoteList(mUserConfiguration.getViewPicMode());
            if (mode == ViewPictureModeEnum.NONE) {
                img.setVisibility(View.GONE);
                imgLayout.setVisibility(View.GONE);
            } else {
                final List<String> imgList = new ArrayList<String>();
                final Entity mNote = item;

                if (adItemBo != null) {
                    imgList.add(adItemBo.getImgUrl());
                } else {
                    String pic1 = advertisement.getPic1();
                    String pic2 = advertisement.getPic2();
                    String pic3 = advertisement.getPic3();

                    if (!TextUtils.isEmpty(pic1) && !pic1.equals("http://")) {
                        imgList.add(pic1);
                    }
                    if (!TextUtils.isEmpty(pic2) && !pic2.equals("http://")) {
                        imgList.add(pic2);
                    }
                    if (!TextUtils.isEmpty(pic3) && !pic3.equals("http://")) {
                        imgList.add(pic3);
                    }
                }

                // The list never exceeds three entries, so only three valid pics reach the grid;
                // smaller lists use the single slot with the same second-image fallback as notes.
                if (imgList.size() > 2) {
                    img.setVisibility(View.GONE);
                    imgLayout.setVisibility(View.VISIBLE);
                    img1.setImageResource(R.drawable.image_default_loading);
                    img2.setImageResource(R.drawable.image_default_loading);
                    img3.setImageResource(R.drawable.image_default_loading);
                    ImageCheckListener listener = new ImageCheckListener() {
                        @Override
                        public void OnImageSizeTooSmall() {
                            imgLayout.setVisibility(View.GONE);
                        }
                    };

                    LoadImage(imgList.get(0), img1, option, mNote, listener);
                    LoadImage(imgList.get(1), img2, option, mNote, listener);
                    LoadImage(imgList.get(2), img3, option, mNote, listener);
                } else {
                    imgLayout.setVisibility(View.GONE);

                    if (imgList.isEmpty()) {
                        img.setVisibility(View.GONE);
                    } else {
                        img.setImageResource(R.drawable.image_default_loading);
                        img.setVisibility(View.VISIBLE);

                        LoadImage(imgList.get(0), img, option, mNote, new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                if (imgList.size() == 2) {
                                    LoadImage(imgList.get(1), img, option, mNote, new ImageCheckListener() {
                                        @Override
                                        public void OnImageSizeTooSmall() {
                                            img.setVisibility(View.GONE);
                                        }
                                    });

                                } else {
                                    img.setVisibility(View.GONE);

                                }
                            }
                        });
                    }
                }


            }
            // The close icon and the spread label take their resources from the current style on
            // each bind.
            adClose.setImageResource(StyleUtils.getDeleteAdIcon(mContext));
            adClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adCloseListener.onCloseClick();
                }
            });
            adSpreadTv.setTextColor(mContext.getResources().getColor(StyleUtils.getAdSpreadColor(mContext)));
            adSpreadTv.setBackgroundResource(StyleUtils.getAdSpreadBg(mContext));
            divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
        }
    }

    /**
     * Picture taps act only on visible views. Note pictures open the slideshow page built for the
     * note, whichever slot was tapped; advertisement pictures open the viewer on the URLs held in
     * the tags; any other view registered here is handled as the forum label.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_1:
            case R.id.image_2:
            case R.id.image_3:
            case R.id.img:

                ArrayList<Entity> images = new ArrayList<Entity>();
                int selectedIdx = 0;
                if (view.getVisibility() == View.VISIBLE) {
                    // Video thumbnails carry their VideoInfo tag from LoadImage and do not open
                    // the picture viewer.
                    if (view.getTag() instanceof VideoInfo) {
                        VideoInfo video = (VideoInfo) view.getTag();
                        if (video != null) {
                            video.getVideoUrl();
                        }
                    } else {
                        if (mEntity instanceof ForumNote) {
                            ForumNote forumNote = (ForumNote) mEntity;
                            // The slideshow URL is built from the note's category, note and user
                            // ids, and the viewer receives it in place of an image list.
                            String viewMode = "1";
                            String remind = QingConnecor.getBaseSlidePictureURL(mContext, forumNote.getCategoryId(),
                                    forumNote.getNoteId(), forumNote.getUserId(), false, 50, viewMode);

                            ActivityBuilder.showPictureActivity(mContext, null, null, 0, remind, forumNote);

                        } else {
                            // The single slot yields one image. A grid slot climbs two parents,
                            // from the picture's FrameLayout to the grid row, and collects all
                            // three siblings in order; tapping image_2 gives three images with
                            // selectedIdx 1.
                            if (view.getId() == R.id.img) {
                                images.add(createRalvonexImage(view));
                            } else {
                                View mView = (View) ((FrameLayout) view.getParent()).getParent();
                                int[] viewIds = {R.id.image_1, R.id.image_2, R.id.image_3};
                                int i = 0;
                                for (int viewId : viewIds) {
                                    View imgView = mView.findViewById(viewId);
                                    if (view.getId() == viewId) {
                                        selectedIdx = i;
                                    }
                                    images.add(createRalvonexImage(imgView));
                                    i++;
                                }
                            }
                            // The viewer opens only when at least one image was collected.
                            if (images.size() > 0) {
                                ActivityBuilder.showPictureActivity(mContext, null, images, selectedIdx, null);
                            }
                        }
                    }
                }
                break;
            default:
                // Reached for tvForum; a null tag, as before any note has been bound, does
                // nothing.
                ForumModule forumModule = new ForumModule();
                ForumNote forumNote = (ForumNote) view.getTag();
                if (forumNote != null) {
                    forumModule.setId(forumNote.getCategoryId());
                    forumModule.setName(forumNote.getCategoryName());
                    // FLAG_ACTIVITY_SINGLE_TOP reuses the forum activity if it is already at the
                    // top of the stack instead of stacking another copy.
                    ActivityBuilder.showForumModuleActivity((Activity) mContext, forumModule, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                break;
        }
    }

    /**
     * Called from LoadImage's completion handler for each loaded bitmap that fails the size check;
     * bindView's implementations either try the next picture or hide the slot.
     */
    protected interface ImageCheckListener {
        void OnImageSizeTooSmall();
    }
}
