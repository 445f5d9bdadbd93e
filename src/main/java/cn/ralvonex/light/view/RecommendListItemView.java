/*
 * Renders one forum-note row of a recommendation list. Based on the user's picture mode and the
 * note's videos and images, the row shows a single large thumbnail beside the title block, a strip
 * of three thumbnails, or no image. initView inflates the layout, caches the child views, builds
 * the shared image options, sizes the thumbnails from the screen width and attaches image click
 * handlers; bindView then fills the row for each entity and relies on the state initView set up.
 * LoadImage starts asynchronous loads whose ImageCheckListener callbacks may later replace or hide
 * an image when the decoded bitmap is too small. Image clicks read mEntity and the view tags set
 * by LoadImage to open the picture viewer.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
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
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Two parallel header blocks exist: titleForumModule, whose views are the fields ending in 2,
 * shows beside the single large image, and forumLayout shows otherwise. bindView writes author,
 * time and counts into both blocks, so whichever one is visible is current.
 */
public class RecommendListItemView extends BaseConverView {
    private RelativeLayout titleForumModule;

    private CircleAvatarImageView imgAvatar2;

    private TextView tvTitle;

    private TextView tvWriter2;

    private TextView tvTime2;

    private TextView tvBrower2;

    private TextView tvReply2;

    private ImageView hotNoteIv2;

    private FrameLayout imgLayout;

    private ImageView img;

    private ImageView imgVideo;

    private ImageView img1;

    private ImageView img2;

    private ImageView img3;

    private ImageView imgVideo1;

    private ImageView imgVideo2;

    private ImageView imgVideo3;

    private LinearLayout picsLayout;

    private RelativeLayout forumLayout;

    private CircleAvatarImageView imgAvatar;

    private TextView tvWriter;

    private TextView tvTime;

    private TextView tvBrower;

    private TextView tvReply;

    /**
     * Read once in initView; bindView checks its picture mode on every bind.
     */
    private UserConfiguration mUserConfiguration;

    private ImageView hotNoteIv;

    /**
     * Shared by every LoadImage call: an empty URI or a failed load shows the loading placeholder,
     * results are cached in memory and on disk, and bitmaps decode as RGB_565.
     */
    private DisplayImageOptions option;

    /**
     * Width of each thumbnail in pixels, set by initImageView to one third of the screen width
     * less 42dp.
     */
    private int mImageSize;

    /**
     * Thumbnail height, two thirds of mImageSize, so each thumbnail has a 3:2 landscape shape.
     */
    private int mImageHeight;

    private Context mContext;

    private View timeDiv;

    private View timeDiv2;

    private View divider;

    /**
     * Entity from the latest bindView; image clicks check whether it is a ForumNote to choose how
     * the picture viewer is opened.
     */
    private Entity mEntity;

    /**
     * Attached to both avatars and both writer labels during bindView, so a listener passed to
     * setOnClickUserListener only reaches rows bound after that call.
     */
    private View.OnClickListener onClickUserListener;

    public RecommendListItemView(Context context) {
        super(context);
        // The context is cast to Activity, so constructing this view with a non-Activity context
        // throws ClassCastException.
        onClickUserListener = new OnClickUserListener((Activity) context);
    }

    /**
     * The tag holds the entity for ads and videos and the URL otherwise. Click handling and
     * createRalvonexImage depend on this, so the tag type must stay in step with them.
     */
    private void LoadImage(String url, ImageView view, DisplayImageOptions option, Entity entity,
            final ImageCheckListener listener) {
        if (entity instanceof CYAdvertisement) {
            view.setTag(entity);
        } else if (entity instanceof VideoInfo) {
            view.setTag(entity);
        } else {
            view.setTag(url);
        }
        // The loader fills the view asynchronously, so the size check in onLoadingComplete, and
        // any listener it calls, can run after bindView has returned.
        ImageLoaderUtils.createImageLoader(mContext).displayImage(url, view, option,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                        if (bitmap != null) {

                            int size;
                            // getAllocationByteCount exists only from KitKat; earlier releases
                            // estimate the pixel buffer as bytes per row times height.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                size = bitmap.getAllocationByteCount();
                            } else {
                                size = bitmap.getRowBytes() * bitmap.getHeight();
                            }

                            // A bitmap counts as too small when either side is under 160 pixels or
                            // its buffer is under 3072 bytes; for example, a 200x150 image fails
                            // on height alone.
                            if (bitmap.getWidth() < 160 || bitmap.getHeight() < 160 || size < 3072) {
                                if (listener != null) {
                                    listener.OnImageSizeTooSmall();
                                }
                            }

                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    // Failed and cancelled loads never notify the listener, so the placeholder
                    // stays visible instead of the image being hidden.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                });
    }

    /**
     * Each call installs fresh click listeners. Because setOnClickListener also makes a view
     * clickable, calling this in the image branches of bindView undoes the setClickable(false)
     * calls made for videos.
     */
    private void addListener() {
        img.setOnClickListener(new OnImageClickListener());
        img1.setOnClickListener(new OnImageClickListener());
        img2.setOnClickListener(new OnImageClickListener());
        img3.setOnClickListener(new OnImageClickListener());
    }

    /**
     * Handles taps on the big image and the strip thumbnails; a view that is not VISIBLE is
     * ignored.
     */
    class OnImageClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int imageIndex = 0;
            int id = v.getId();
            if (v.getVisibility() == View.VISIBLE) {
                if (v.getTag() instanceof VideoInfo) {
                    VideoInfo videoInfo = (VideoInfo) v.getTag();
                    if (videoInfo != null) {
                        videoInfo.getVideoUrl();
                    }
                } else {
                    // For a ForumNote the viewer is opened from a slide-picture URL built from the
                    // note's category and note IDs rather than from the tapped thumbnail, so the
                    // starting index is not used.
                    if (mEntity instanceof ForumNote) {
                        ForumNote note = (ForumNote) mEntity;
                        String url = QingConnecor.getBaseSlidePictureURL(mContext,
                                note.getCategoryId(), note.getNoteId(), 0, false, 50, "1");
                        ActivityBuilder.showPictureActivity(mContext, null, null, 0,
                                url, note);
                    } else {
                        // For other entities, images are rebuilt from the thumbnails' URL tags and
                        // passed with the index of the tapped one.
                        ArrayList<RalvonexImage> mRalvonexImages = new ArrayList<>();
                        if (id == R.id.img) {
                            RalvonexImage image = createRalvonexImage(v);
                            mRalvonexImages.add(image);
                        } else {
                            // Each strip thumbnail sits in its own FrameLayout, so the grandparent
                            // contains all three. All three are collected in order and imageIndex
                            // records the tapped one; for example, tapping image_2 gives index 1.
                            FrameLayout layout = (FrameLayout) v.getParent();
                            View parent = (View) layout.getParent();
                            View childView;
                            int[] childViews = {
                                    R.id.image_1, R.id.image_2, R.id.image_3
                            };
                            int size = 0;
                            for (int i = 0; i < 3; i++) {
                                int resId = childViews[i];
                                if (id == resId) {
                                    imageIndex = size;
                                }
                                childView = parent.findViewById(resId);
                                mRalvonexImages.add(createRalvonexImage(childView));
                                size = size + 1;
                            }
                        }

                        if (mRalvonexImages.size() > 0) {
                            ActivityBuilder.showPictureActivity(mContext, null, new ArrayList<Entity>(mRalvonexImages),
                                    imageIndex, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the view's tag as a String, so it needs the URL tag that LoadImage sets for entities
     * that are neither ads nor videos. The medium and large URIs are derived by replacing every
     * "/s/" with "/m/" or "/l/"; for example, a/s/b.jpg becomes a/m/b.jpg and a/l/b.jpg. A URL
     * without "/s/" yields the same string for all three sizes.
     */
    private RalvonexImage createRalvonexImage(View childView) {
        RalvonexImage image = new RalvonexImage();
        String url = (String) childView.getTag();
        String mideUrl = url.replaceAll("/s/", "/m/");
        String largeUrl = url.replaceAll("/s/", "/l/");
        image.setSmallUri(url);
        image.setMiddleUri(mideUrl);
        image.setLargeUri(largeUrl);
        return image;
    }

    /**
     * Example: on a 1080-pixel-wide screen where dip2px turns 42dp into 126 pixels, mImageSize is
     * (1080 - 126) / 3 = 318 and mImageHeight is 318 * 2 / 3 = 212.
     */
    private void initImageView() {
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        width = width - ContextUtils.dip2px(mContext, 42);
        mImageSize = width / 3;
        mImageHeight = mImageSize * 2 / 3;

        FrameLayout.LayoutParams bean = new FrameLayout.LayoutParams(mImageSize,
                mImageHeight);
        // img1 starts the strip with no margin, while img2, img3 and the big image share one
        // params object with a 9dp left gap.
        FrameLayout.LayoutParams bean1 = new FrameLayout.LayoutParams(mImageSize,
                mImageHeight);
        bean1.leftMargin = ContextUtils.dip2px(mContext, 9);
        img.setLayoutParams(bean1);
        img1.setLayoutParams(bean);
        img2.setLayoutParams(bean1);
        img3.setLayoutParams(bean1);
    }

    /**
     * Only 0 (View.VISIBLE) shows the big image; any other value hides it. Showing also resets img
     * to the loading placeholder and swaps the header to titleForumModule, while hiding switches
     * back to forumLayout, so the two header blocks are toggled together.
     */
    private void setSingleImgVisibility(int visibility) {
        if (visibility == 0) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.image_default_loading);
            imgLayout.setVisibility(View.VISIBLE);
            titleForumModule.setVisibility(View.VISIBLE);
            forumLayout.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);
            titleForumModule.setVisibility(View.GONE);
            forumLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindView(Entity entity, int position) {
        mEntity = entity;
        // The entity is cast to ForumNote, so binding any other entity type throws
        // ClassCastException.
        final ForumNote note = (ForumNote) entity;
        int authorId = note.getAuthorId();
        String authorName = note.getAuthor();
        // An empty author name falls back to the note's user id and user name, and the chosen pair
        // is used for both avatars and both writer labels.
        if (TextUtils.isEmpty(authorName)) {
            authorId = note.getUserId();
            authorName = note.getUserName();
        }

        AvatarImageUtils.showAvatar(mContext, imgAvatar, authorId);
        imgAvatar.setUserId(authorId);
        imgAvatar.setUserName(authorName);
        imgAvatar.setOnClickListener(onClickUserListener);
        AvatarImageUtils.showAvatar(mContext, imgAvatar2, authorId);
        imgAvatar2.setUserId(authorId);
        imgAvatar2.setUserName(authorName);
        imgAvatar2.setOnClickListener(onClickUserListener);
        String titleStr = note.getTitle();
        // An empty title falls back to the original title.
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = note.getOriginTitle();
        }
        // A null or empty hot type becomes an empty string, so the contains checks below never see
        // null.
        String hotType = "";
        if (!TextUtils.isEmpty(note.getHotType())) {
            hotType = note.getHotType();
        }
        // Either marker substring shows the badge. When both are present the first marker's
        // ic_hot_note_sign wins, because it is set last; the second marker alone gives
        // ic_wenda_note_sign.
        if (hotType.contains("热帖") || hotType.contains("问答")) {
            if (!hotType.contains("热帖") && hotType.contains("问答")) {
                hotNoteIv.setImageResource(R.drawable.ic_wenda_note_sign);
                hotNoteIv2.setImageResource(R.drawable.ic_wenda_note_sign);
            }
            if (hotType.contains("热帖")) {
                hotNoteIv.setImageResource(R.drawable.ic_hot_note_sign);
                hotNoteIv2.setImageResource(R.drawable.ic_hot_note_sign);
            }
            hotNoteIv.setVisibility(View.VISIBLE);
            hotNoteIv2.setVisibility(View.VISIBLE);
        } else {
            hotNoteIv.setVisibility(View.GONE);
            hotNoteIv2.setVisibility(View.GONE);
        }
        tvTitle.setText(titleStr);
        // Picture mode NONE hides both image areas and shows the forumLayout header, whatever
        // media the note has.
        if (mUserConfiguration.getViewPicMode() == ViewPictureModeEnum.NONE) {
            setSingleImgVisibility(View.GONE);
            picsLayout.setVisibility(View.GONE);
        } else {
            final List<String> imgList = note.getImageList();
            final List<VideoInfo> videoInfos = note.getVideoInfoList();
            // Videos take precedence over images: one or two videos put the first thumbnail in the
            // big image with a play overlay, and three or more fill the strip with the first three
            // thumbnails.
            if (videoInfos != null && videoInfos.size() > 0) {
                img.setClickable(false);
                img1.setClickable(false);
                img2.setClickable(false);
                img3.setClickable(false);
                if (videoInfos.size() < 3) {
                    setSingleImgVisibility(View.VISIBLE);
                    imgVideo.setVisibility(View.VISIBLE);
                    picsLayout.setVisibility(View.GONE);
                    String url = videoInfos.get(0).getThumbUrl();
                    // If the first thumbnail is too small and a second video exists, its thumbnail
                    // is loaded into the same view. If that one is also too small, or there is no
                    // second video, the big image and its overlay are hidden.
                    LoadImage(url, img, option, videoInfos.get(0), new ImageCheckListener() {
                        @Override
                        public void OnImageSizeTooSmall() {
                            if (videoInfos.size() == 2) {
                                LoadImage(videoInfos.get(1).getThumbUrl(), img, option, videoInfos.get(1),
                                        new ImageCheckListener() {
                                            @Override
                                            public void OnImageSizeTooSmall() {
                                                setSingleImgVisibility(View.GONE);
                                                imgVideo.setVisibility(View.GONE);
                                            }
                                        });
                            } else {
                                setSingleImgVisibility(View.GONE);
                                imgVideo.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    setSingleImgVisibility(View.GONE);
                    picsLayout.setVisibility(View.VISIBLE);
                    img1.setImageResource(R.drawable.image_default_loading);
                    img2.setImageResource(R.drawable.image_default_loading);
                    img3.setImageResource(R.drawable.image_default_loading);
                    imgVideo1.setVisibility(View.VISIBLE);
                    imgVideo2.setVisibility(View.VISIBLE);
                    imgVideo3.setVisibility(View.VISIBLE);

                    // One listener serves all three strip thumbnails, so a single undersized
                    // thumbnail hides the whole strip and every overlay.
                    ImageCheckListener listener = new ImageCheckListener() {
                        @Override
                        public void OnImageSizeTooSmall() {
                            picsLayout.setVisibility(View.GONE);
                            imgVideo1.setVisibility(View.GONE);
                            imgVideo2.setVisibility(View.GONE);
                            imgVideo3.setVisibility(View.GONE);
                        }
                    };

                    LoadImage(videoInfos.get(0).getThumbUrl(), img1, option,
                            videoInfos.get(0), listener);
                    LoadImage(videoInfos.get(1).getThumbUrl(), img2, option,
                            videoInfos.get(1), listener);
                    LoadImage(videoInfos.get(2).getThumbUrl(), img3, option,
                            videoInfos.get(2), listener);
                }
            } else if (imgList != null && !imgList.isEmpty()) {
                // With one or two images the big image is used. As with videos, the second image
                // is tried only when the first proves too small, and the big image is hidden if
                // that also fails.
                if (imgList.size() < 3) {
                    setSingleImgVisibility(View.VISIBLE);
                    imgVideo.setVisibility(View.GONE);
                    addListener();
                    picsLayout.setVisibility(View.GONE);
                    img.setImageResource(R.drawable.image_default_loading);
                    setSingleImgVisibility(View.VISIBLE);
                    LoadImage(imgList.get(0), img, option, entity, new ImageCheckListener() {
                        @Override
                        public void OnImageSizeTooSmall() {
                            if (imgList.size() == 2) {
                                LoadImage(imgList.get(1), img, option, entity,
                                        new ImageCheckListener() {
                                            @Override
                                            public void OnImageSizeTooSmall() {
                                                setSingleImgVisibility(View.GONE);
                                            }
                                        });
                            } else {
                                setSingleImgVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    setSingleImgVisibility(View.GONE);
                    addListener();
                    picsLayout.setVisibility(View.VISIBLE);
                    imgVideo1.setVisibility(View.GONE);
                    imgVideo2.setVisibility(View.GONE);
                    imgVideo3.setVisibility(View.GONE);
                    img1.setImageResource(R.drawable.image_default_loading);
                    img2.setImageResource(R.drawable.image_default_loading);
                    img3.setImageResource(R.drawable.image_default_loading);

                    // Any undersized strip image hides the strip, while the forumLayout header
                    // chosen by setSingleImgVisibility(View.GONE) stays visible.
                    ImageCheckListener listener = new ImageCheckListener() {
                        @Override
                        public void OnImageSizeTooSmall() {
                            picsLayout.setVisibility(View.GONE);
                        }
                    };

                    LoadImage(imgList.get(0), img1, option, entity, listener);
                    LoadImage(imgList.get(1), img2, option, entity, listener);
                    LoadImage(imgList.get(2), img3, option, entity, listener);
                }
            } else {
                // A note with neither videos nor images hides both image areas.
                setSingleImgVisibility(View.GONE);
                picsLayout.setVisibility(View.GONE);
            }
        }
        tvWriter.setTag(authorId);
        tvWriter.setText(authorName);
        tvWriter.setOnClickListener(onClickUserListener);
        tvWriter2.setTag(authorId);
        tvWriter2.setText(authorName);
        tvWriter2.setOnClickListener(onClickUserListener);
        String time = DateUtils.getEventMsgTime(note.getComposetime());
        tvTime.setText(time);
        tvTime2.setText(time);
        tvBrower.setText(StringUtils.bigNumberFormat(note.getClickCount()));
        tvBrower2.setText(StringUtils.bigNumberFormat(note.getClickCount()));

        tvReply.setText(StringUtils.bigNumberFormat(note.getReplyCount()));
        tvReply2.setText(StringUtils.bigNumberFormat(note.getReplyCount()));

        // The title colour is set on every bind, so a recycled row never keeps the previous note's
        // read state.
        if (note.isReaded()) {
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        } else {
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        }

        // StyleUtils.getColor is given a night and a normal colour resource. The divider,
        // separators and background are reapplied on each bind, so a theme change appears on the
        // next bind.
        divider.setBackgroundColor(StyleUtils.getColor(mContext, R.color.common_light_gap_bg_night, R.color.sectionline_normal_bg));
        timeDiv.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(mContext));
        timeDiv2.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(mContext));
        this.setBackgroundColor(StyleUtils.getColor(mContext, R.color.upbarview_night_bg, R.color.white));

    }

    /**
     * Must complete before bindView, which relies on mContext, mUserConfiguration, option and the
     * cached views set here. The layout is inflated with this view as its root, so its contents
     * attach directly to this view.
     */
    @Override
    protected void initView(Context context) {
        mContext = context;
        mUserConfiguration = UserConfigurationUtils.getConfig(mContext);
        LayoutInflater inflaterHelper = LayoutInflater.from(mContext);
        View childView = inflaterHelper.inflate(R.layout.recommend_list_item, this);

        tvTitle = (TextView) childView.findViewById(R.id.title);
        imgLayout = (FrameLayout) childView.findViewById(R.id.img_layout);
        img = (ImageView) childView.findViewById(R.id.img);
        imgVideo = (ImageView) childView.findViewById(R.id.img_video);
        img1 = (ImageView) childView.findViewById(R.id.image_1);
        img2 = (ImageView) childView.findViewById(R.id.image_2);
        img3 = (ImageView) childView.findViewById(R.id.image_3);
        imgVideo1 = (ImageView) childView.findViewById(R.id.img_video1);
        imgVideo2 = (ImageView) childView.findViewById(R.id.img_video2);
        imgVideo3 = (ImageView) childView.findViewById(R.id.img_video3);
        picsLayout = (LinearLayout) childView.findViewById(R.id.pics_layout);
        forumLayout = (RelativeLayout) childView.findViewById(R.id.ll_forum_module);
        // Both header blocks reuse the same child ids, so each lookup is scoped to its own block
        // to obtain two distinct sets of views.
        imgAvatar = (CircleAvatarImageView) forumLayout.findViewById(R.id.avartar);
        tvWriter = (TextView) forumLayout.findViewById(R.id.writer);
        tvTime = (TextView) forumLayout.findViewById(R.id.time_tv);
        tvBrower = (TextView) forumLayout.findViewById(R.id.brower_count_tv);
        hotNoteIv = (ImageView) forumLayout.findViewById(R.id.hot_note_iv);
        tvReply = (TextView) forumLayout.findViewById(R.id.reply_count_tv);

        titleForumModule = (RelativeLayout) childView.findViewById(R.id.title_forum_module);
        imgAvatar2 = (CircleAvatarImageView) titleForumModule.findViewById(R.id.avartar);
        tvWriter2 = (TextView) titleForumModule.findViewById(R.id.writer);
        tvTime2 = (TextView) titleForumModule.findViewById(R.id.time_tv);
        tvBrower2 = (TextView) titleForumModule.findViewById(R.id.brower_count_tv);
        tvReply2 = (TextView) titleForumModule.findViewById(R.id.reply_count_tv);
        hotNoteIv2 = (ImageView) titleForumModule.findViewById(R.id.hot_note_iv);

        divider = childView.findViewById(R.id.divider);
        timeDiv = forumLayout.findViewById(R.id.time_div);
        timeDiv2 = titleForumModule.findViewById(R.id.time_div);

        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.showImageForEmptyUri(R.drawable.image_default_loading)
                .showImageOnFail(R.drawable.image_default_loading).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        option = optionBuilder.build();

        // Runs after the image views are found, because initImageView sets their layout params.
        initImageView();

        addListener();
    }

    /**
     * Takes effect only on the next bindView, where the listener is attached to the avatars and
     * writer labels.
     */
    public void setOnClickUserListener(OnClickUserListener onClickUserListener) {
        this.onClickUserListener = onClickUserListener;
    }

    /**
     * LoadImage calls this only when a loaded bitmap falls under the size threshold, never for
     * failed or cancelled loads.
     */
    protected interface ImageCheckListener {
        void OnImageSizeTooSmall();
    }

}
