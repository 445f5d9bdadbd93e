/*
 * Renders one list row as either a forum post (avatar, day-and-month date, title, author, view
 * count and at most one thumbnail) or an ad (icon, title, close button and a thumbnail only when
 * three ad pictures are valid). initView inflates the layout, builds the shared image options,
 * sizes the thumbnail and records the starting connection type. bindView then switches between the
 * forum and ad sections and calls LoadImage, whose size check can hide the thumbnail row after the
 * image arrives. The tags set during binding decide what the click handlers do: adClickListener
 * opens an ad link, while onClick opens a picture viewer or a forum module. preConnectionType
 * carries over from one bind to the next and decides whether automatic picture modes load images.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.AdCloseListener;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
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
 * List item that binds either a ForumNote or a CYAdvertisement, showing at most one thumbnail in
 * img1. bindView ignores any other entity type.
 */
public class ClassicalListItemView extends BaseConverView implements View.OnClickListener {
    /**
     * Divisor for the thumbnail edge: the screen width, less a fixed margin, is split into three
     * equal squares.
     */
    private static final int PART_IMAGE_VIEW = 3;
    private Context mContext;
    private ImageView adClose;
    private CircleAvatarImageView imgAvatar;
    private RelativeLayout ad_title;
    private TextView adSpreadTv;
    private TextView tvTitle;
    private ImageView img;
    private TextView tvWriter;
    private TextView tvBrower;
    private View viewDevider;
    private UserConfiguration mUserConfiguration;
    private TextView tvDate;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView imgVideo;
    private ImageView imgVideo1;
    private ImageView imgVideo3;
    private ImageView imgVideo2;
    /**
     * Square thumbnail edge in pixels, computed once by initImageView.
     */
    private int mImageSize;
    private LinearLayout forumLayout;
    private RelativeLayout adLayout;
    private LinearLayout imgLayout;
    private View divider;

    private final OnClickListener mOnClickUserListener;

    /**
     * Called when the ad close button is tapped; ad rows call it without a null check, so it must
     * be non-null when ads are bound.
     */
    private final AdCloseListener adCloseListener;

    /**
     * The context must be an Activity, because the user click listener here and the forum-module
     * launch in onClick both cast it.
     */
    public ClassicalListItemView(Context context, AdCloseListener adCloseListener) {
        super(context);
        mOnClickUserListener = new OnClickUserListener((Activity) context);
        this.adCloseListener = adCloseListener;
    }


    /**
     * Built once in initView and reused for every thumbnail and ad icon load.
     */
    private DisplayImageOptions option;
    private TextView tvForum;

    private TextView tvReply;

    /**
     * Last connection type seen, -1 until initView reads the current one;
     * getShowPictureTypeForForumNoteList only ever moves it to 2, and whether it is 2 decides how
     * type 0 is treated.
     */
    private int preConnectionType = -1;

    @Override
    protected void initView(Context context) {
        mContext = context;
        mUserConfiguration = UserConfigurationUtils.getConfig(context);
        // Inflates into this view itself, so the lookups below search this item's own children.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.note_classical_list_item, this);
        tvTitle = convertView.findViewById(R.id.title);
        tvWriter = convertView.findViewById(R.id.writer);
        tvBrower = convertView.findViewById(R.id.brower_count);
        viewDevider = convertView.findViewById(R.id.classical_list_divider);
        imgAvatar = convertView.findViewById(R.id.avartar);
        adSpreadTv = convertView.findViewById(R.id.ad_spread);
        adClose = convertView.findViewById(R.id.ad_close);
        tvDate = convertView.findViewById(R.id.tv_list_date);
        img1 = convertView.findViewById(R.id.image_1);
        imgVideo1 = convertView.findViewById(R.id.img_video1);
        imgLayout = convertView.findViewById(R.id.pics_layout);
        ad_title = convertView.findViewById(R.id.ad_title);
        forumLayout = convertView.findViewById(R.id.forum_layout);
        adLayout = convertView.findViewById(R.id.ad_splash_layout);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        DisplayImageOptions.Builder cacheInMemory = builder.showImageForEmptyUri(R.drawable.image_default_loading).showImageOnFail(R.drawable.image_default_loading).cacheInMemory(true).cacheOnDisc(true);
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        cacheInMemory.bitmapConfig(Bitmap.Config.RGB_565);
        option = cacheInMemory.build();
        // Needs img1, so it must run after the view lookups above.
        initImageView();

        // Baseline for the first getShowPictureTypeForForumNoteList call.
        preConnectionType = ContextUtils.getConnectionType(mContext);
    }

    /**
     * Sets the tag, starts an asynchronous load into uImage, and when loading completes reports
     * images that are too small to listener; bindView's listeners respond by hiding the thumbnail
     * row.
     */
    private void LoadImage(String albumUrl, ImageView uImage, DisplayImageOptions options, Entity tag,final ImageCheckListener listener) {
        // Ads and videos keep their entity as the tag so click handlers can reach them. Everything
        // else, including a ForumNote, gets the URL string that createRalvonexImage reads back.
        if (tag instanceof CYAdvertisement) {
            uImage.setTag(tag);
        } else if (tag instanceof VideoInfo) {
            uImage.setTag(tag);
        } else {
            uImage.setTag(albumUrl);
        }
        ImageLoaderUtils.createImageLoader(mContext).displayImage(albumUrl, uImage, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    final int byteCount;
                    // getAllocationByteCount exists from API 19; older devices estimate the size
                    // as row bytes times height.
                    if (Build.VERSION.SDK_INT >= 19) {
                        byteCount = loadedImage.getAllocationByteCount();
                    } else {
                        byteCount = loadedImage.getRowBytes() * loadedImage.getHeight();
                    }
                    // Images this small are not worth showing as a thumbnail
                    if(loadedImage.getWidth()<160||loadedImage.getHeight()<160||byteCount<3*1024){
                        // Failing any one test is enough: a 200x150 image fails on height alone,
                        // whatever its byte count; the byte limit is 3 * 1024 = 3072.
                        if(listener!=null){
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

    /**
     * Callback from LoadImage's completion step; bindView's implementations hide the picture row
     * and, for videos, also the play overlay.
     */
    protected interface ImageCheckListener{
         void OnImageSizeTooSmall();
    }

    /**
     * The view tag must be a String small-image URL, as LoadImage sets for entities that are
     * neither ads nor videos; the middle and large URLs come from replacing every /s/ segment with
     * /m/ or /l/, so a URL without /s/ yields three identical URIs.
     */
    private RalvonexImage createRalvonexImage(View view) {
        RalvonexImage ralvonexImage = new RalvonexImage();
        String smallUrl = (String) view.getTag();
        String middleUrl = smallUrl.replaceAll("/s/", "/m/");
        String largeUrl = smallUrl.replaceAll("/s/", "/l/");

        ralvonexImage.setSmallUri(smallUrl);
        ralvonexImage.setMiddleUri(middleUrl);
        ralvonexImage.setLargeUri(largeUrl);
        return ralvonexImage;
    }

    /**
     * Reads the two characters after the last hyphen as the day and the two after the first hyphen
     * as the month, maps month codes 01 to 12 to month names, and returns the day followed by the
     * month. For input shaped YYYY-MM-DD..., the two day digits come first, which bindView relies
     * on to enlarge them. An unmapped month code stays as digits, a string with no hyphen reads
     * its first two characters for both parts, and fewer than two characters after a hyphen makes
     * substring throw.
     */
    private String getDate(String date){
        String day = date.substring(date.lastIndexOf("-")+1,date.lastIndexOf("-")+3);
        String month = date.substring(date.indexOf("-")+1,date.indexOf("-")+3);
        switch (month) {
            case "01":
                month = "一月";
                break;
            case "02":
                month = "二月";
                break;
            case "03":
                month = "三月";
                break;
            case "04":
                month = "四月";
                break;
            case "05":
                month = "五月";
                break;
            case "06":
                month = "六月";
                break;
            case "07":
                month = "七月";
                break;
            case "08":
                month = "八月";
                break;
            case "09":
                month = "九月";
                break;
            case "10":
                month = "十月";
                break;
            case "11":
                month = "十一月";
                break;
            case "12":
                month = "十二月";
                break;
            default:
                break;
        }
        return day+month;
    }

    /**
     * Only the three automatic modes depend on the network; any other mode is returned unchanged.
     * Type 1 turns pictures off, and type 0 turns them off unless a type 2 was recorded earlier.
     * Example: one call sees 2 and stores it in preConnectionType, so a later call that sees 0
     * keeps the configured mode.
     */
    private ViewPictureModeEnum getShowPictureTypeForForumNoteList(ViewPictureModeEnum showPictureMode) {

        switch (showPictureMode) {
            case AUTO:
            case WIFISMALL:
            case WIFIBIG:
                int connType = ContextUtils.getConnectionType(mContext);
                if (connType == 1
                        || (connType == 0 && preConnectionType != 2)) {
                    showPictureMode = ViewPictureModeEnum.NONE;
                }

                if (connType == 2) {
                    preConnectionType = connType;
                }
                break;
        }
        return showPictureMode;
    }

    private void initImageView() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Example: on a 1080-pixel-wide screen where dip2px(42) gives 126, the edge is (1080 -
        // 126) / 3 = 318 pixels.
        mImageSize = (metrics.widthPixels - ContextUtils.dip2px(mContext, 42)) / PART_IMAGE_VIEW;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        params1.leftMargin = ContextUtils.dip2px(mContext, 9);
        img1.setLayoutParams(params);
    }


    @Override
    public void bindView(Entity note, int position) {


        if (!(note instanceof ForumNote) && !(note instanceof CYAdvertisement))
            return;
        // Clears the play overlay left from any earlier bind of this view; only the video branch
        // turns it back on.
        imgVideo1.setVisibility(GONE);

        if (note instanceof ForumNote) {
            ForumNote forumNote = (ForumNote) note;
            forumLayout.setVisibility(VISIBLE);
            adLayout.setVisibility(GONE);
            imgLayout.setVisibility(GONE);
            ad_title.setVisibility(VISIBLE);
            setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            imgAvatar.setOnClickListener(mOnClickUserListener);
            AvatarImageUtils.showAvatar(mContext, imgAvatar, forumNote.getAuthorId());
            imgAvatar.setUserId(forumNote.getAuthorId());
            imgAvatar.setUserName(forumNote.getAuthor());
            // getDate places the two day digits first, so the 28-unit span (the true flag means
            // dip) over characters 0 to 2 enlarges only the day.
            SpannableString ss = new SpannableString(getDate(forumNote.getComposetime()));
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(28, true);
            ss.setSpan(ass,0,2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvDate.setText(ss);
            String title = "";
            title = forumNote.getTitle();
            // Falls back to the original title when the title is null or empty.
            if (TextUtils.isEmpty(title))
                title = forumNote.getOriginTitle();
            tvTitle.setText(title);

            // Thumbnail taps go to onClick, which branches on the tag that LoadImage set.
            img1.setOnClickListener(this);

            // NONE, whether it comes from settings or from the connection check, hides the row
            // without starting any load.
            if (getShowPictureTypeForForumNoteList(mUserConfiguration.getViewPicMode()) == ViewPictureModeEnum.NONE) {
                imgLayout.setVisibility(View.GONE);
            } else {
                String imgUrl = ((ForumNote) note).getPicUrl();
                List<VideoInfo> videoInfos = ((ForumNote) note).getVideoInfoList();
                // Videos take precedence over picUrl: the first video's thumbnail, with the play
                // overlay, is shown only when there are more than two videos, and one or two
                // videos leave the row hidden.
                if (videoInfos != null && videoInfos.size() > 0) {
                    if (videoInfos.size() <= 2) {
                        imgLayout.setVisibility(GONE);
                    } else {
                        imgLayout.setVisibility(VISIBLE);
                        // Shows the placeholder first, so a previous image does not stay visible
                        // while the new one loads.
                        img1.setImageResource(R.drawable.image_default_loading);
                        imgVideo1.setVisibility(VISIBLE);
                        ImageCheckListener checkListener = new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                imgLayout.setVisibility(GONE);
                                imgVideo1.setVisibility(GONE);
                            }
                        };
                        LoadImage(videoInfos.get(0).getThumbUrl(), img1, option, videoInfos.get(0),checkListener);
                    }
                } else {
                    // A picture loads only when picUrl is neither empty nor null; "".equals(null)
                    // is false, so a null value reaches the null check without throwing.
                    if (!"".equals(imgUrl) && imgUrl != null) {
                        imgLayout.setVisibility(VISIBLE);
                        img1.setImageResource(R.drawable.image_default_loading);
                        ImageCheckListener checkListener = new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                imgLayout.setVisibility(GONE);
                            }
                        };
                        LoadImage(imgUrl, img1, option, note,checkListener);
                    } else {
                        imgLayout.setVisibility(View.GONE);
                    }
                }
            }


            // Stores the author id as the tag, next to the shared user click listener.
            tvWriter.setTag(forumNote.getAuthorId());
            tvWriter.setText(forumNote.getAuthor());
            tvWriter.setOnClickListener(mOnClickUserListener);

            int browerCount = forumNote.getClickCount();
            // Counts of ten thousand or more are shown in units of 万: 25000 becomes 2万, and 9999
            // stays 9999.
            int viewCount = browerCount / 10000;
            if (viewCount >= 1)
                tvBrower.setText(viewCount + "万");
            else
                tvBrower.setText(browerCount + "");
            int replyCount1 = forumNote.getReplyCount() / 10000;

            viewDevider.setBackgroundResource(StyleUtils.getClassicalDevider(mContext));
            // Read notes dim both the title and the date; unread notes use the main color and the
            // date color.
            if (forumNote.isReaded()) {
                tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
                tvDate.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
            } else {
                tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
                tvDate.setTextColor(mContext.getResources().getColor(StyleUtils.getDateColorRes(mContext)));
            }
        } else if (note instanceof CYAdvertisement) {
            CYAdvertisement advertisement = ((CYAdvertisement) note);
            forumLayout.setVisibility(GONE);
            adLayout.setVisibility(VISIBLE);
            imgLayout.setVisibility(VISIBLE);
            ad_title.setVisibility(VISIBLE);
            setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            String imgUrl = advertisement.getSmallPic();
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("http://")) {
                ImageLoaderUtils.createImageLoader(mContext).displayImage(imgUrl, imgAvatar, option);
            } else {
                imgAvatar.setImageResource(R.drawable.useravatar);
            }
            // Tagged with the ad so that adClickListener can read its link.
            imgAvatar.setTag(note);
            imgAvatar.setOnClickListener(adClickListener);
            String title = "";
            title = advertisement.getTitle();
            tvTitle.setText(title);
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

            img1.setOnClickListener(adClickListener);

            if (getShowPictureTypeForForumNoteList(mUserConfiguration.getViewPicMode()) == ViewPictureModeEnum.NONE) {
                imgLayout.setVisibility(View.GONE);
            } else {
                // Collects the valid ad pictures in order. The thumbnail appears only when all
                // three are valid (size > 2), and it then shows the first: pic1 and pic3 valid
                // with pic2 empty gives two entries and hides the row.
                List<String> listAd = new ArrayList<String>();
                String adImgUrl1 = advertisement.getPic1();
                String adImgUrl2 = advertisement.getPic2();
                String adImgUrl3 = advertisement.getPic3();
                if (!TextUtils.isEmpty(adImgUrl1) && !adImgUrl1.equals("http://")) {
                    listAd.add(adImgUrl1);
                }
                if (!TextUtils.isEmpty(adImgUrl2) && !adImgUrl2.equals("http://")) {
                    listAd.add(adImgUrl2);
                }
                if (!TextUtils.isEmpty(adImgUrl3) && !adImgUrl3.equals("http://")) {
                    listAd.add(adImgUrl3);
                }
                if (listAd.size() > 2) {
                    imgLayout.setVisibility(VISIBLE);
                    img1.setImageResource(R.drawable.image_default_loading);
                    ImageCheckListener checkListener = new ImageCheckListener() {
                        @Override
                        public void OnImageSizeTooSmall() {
                            imgLayout.setVisibility(GONE);
                        }
                    };
                    // Passing the ad as the tag makes LoadImage store the entity on img1, which is
                    // what adClickListener reads.
                    LoadImage(listAd.get(0), img1, option, note,checkListener);
                } else {
                    imgLayout.setVisibility(View.GONE);
                }
            }
            tvWriter.setTag(note);
            tvWriter.setOnClickListener(adClickListener);

            adClose.setImageResource(StyleUtils.getDeleteAdIcon(mContext));
            // A fresh listener is set on each bind and forwards to the listener given to the
            // constructor.
            adClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adCloseListener.onCloseClick();
                }
            });

            adSpreadTv.setTextColor(mContext.getResources().getColor(StyleUtils.getAdSpreadColor(mContext)));
            adSpreadTv.setBackgroundResource(StyleUtils.getAdSpreadBg(mContext));
        }
    }

    /**
     * Opens the ad link only for the listed view ids when the tag is a CYAdvertisement with a
     * non-empty link. It records a statistics event after starting the activity.
     */
    private final OnClickListener adClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.avartar || i == R.id.writer || i == R.id.image_1 || i == R.id.image_2 || i == R.id.image_3 || i == R.id.img) {
                if (!(v.getTag() instanceof Entity)) {
                    return;
                }
                Entity cyAdvertisement = (Entity) v.getTag();
                if (cyAdvertisement instanceof CYAdvertisement) {
                    String adUrl = ((CYAdvertisement) cyAdvertisement).getLink();
                    if (!TextUtils.isEmpty(adUrl)) {
                        // The statistics event is recorded only after startActivity returns, so a
                        // launch that throws records nothing.
                        Intent intent = CyAdvertisementManager.getIntentCyAd(mContext, adUrl, "like");
                        mContext.startActivity(intent);
                        UserEventStatistics.stateAdEvent(mContext, R.string.stat_ad_prefer_seven_click);
                    }
                }
            }
        }
    };

    /**
     * Acts on image_1 only while it is visible. A ForumNote tag opens that note's slide-picture
     * viewer, and any other non-video tag, which is the URL string from LoadImage, opens a
     * one-image viewer built by createRalvonexImage. A view with another id is expected to carry a
     * ForumNote tag, which opens that note's forum module.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.image_1) {
            ArrayList<Entity> images = new ArrayList<>();
            if (v.getVisibility() == View.VISIBLE) {
                if (v.getTag() instanceof VideoInfo) {
                    VideoInfo videoInfo = (VideoInfo) v.getTag();
                    String videourl = "";
                    if (videoInfo != null) {
                        videourl = videoInfo.getVideoUrl();

                    }
                } else if (v.getTag() != null && v.getTag() instanceof ForumNote) {
                    ForumNote forumNote = (ForumNote) v.getTag();
                    String slidePictureURL = QingConnecor.getBaseSlidePictureURL(mContext, forumNote.getCategoryId(), forumNote.getNoteId(), forumNote.getUserId(), false, 50, "1");
                    ActivityBuilder.showPictureActivity(mContext, null, null, 0, slidePictureURL, forumNote);
                } else {
                    if (i == R.id.image_1) {
                        images.add(createRalvonexImage(v));
                    }
                    if (images.size() > 0) {
                        ActivityBuilder.showPictureActivity(mContext, null, images, 0, null);
                    }
                }

            }
        } else {
            ForumModule forumModule = new ForumModule();
            ForumNote note = (ForumNote) v.getTag();
            if (note != null) {
                forumModule.setId(note.getCategoryId());
                forumModule.setName(note.getCategoryName());
                // FLAG_ACTIVITY_SINGLE_TOP reuses the module activity when it is already on top,
                // instead of stacking another copy.
                ActivityBuilder.showForumModuleActivity((Activity) mContext, forumModule, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
    }
}
