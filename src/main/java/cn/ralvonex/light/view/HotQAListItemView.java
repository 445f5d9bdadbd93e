/*
 * Renders one row of a hot Q&A list from a ForumNote: bindView fills the title with its top or
 * reward badge, the category, the reply count, the top reply and the replier, then picks a single
 * thumbnail, a three-thumbnail grid or none, with videos taking priority over images. Thumbnails
 * load asynchronously through LoadImage, whose ImageCheckListener callbacks swap out or hide
 * images judged too small. When the note carries a voice id, fillAudioData shows a voice bar whose
 * taps reach onClick, which starts playback or asks for login. The AudioPlayer callbacks then find
 * that bar by its tag in the MainActivity window and update its icon, its label and the note's
 * play state. initView must run before bindView, since it sets mContext and looks up every child
 * view.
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
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.List;

/**
 * Acts as the click listener for its own voice bar and as the play listener registered with its
 * AudioLocalManager in initView.
 */
public class HotQAListItemView extends BaseConverView implements View.OnClickListener, AudioPlayer.IPlayListener {
    private TextView tvTitle;
    private LinearLayout forumLayout;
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
    private TextView tvCategoryname;
    private TextView tvReplyCount;
    private TextView tvHotContent;
    private View divider;

    private TextView tvWriter;
    private CircleAvatarImageView imgAvatar;
    private TextView tvBrower;
    private ImageView hotNoteIv;

    private Entity mEntity;
    /**
     * The ForumNote last bound; getForumNote compares the play callbacks' voice ids against it, so
     * those callbacks need a ForumNote bind first.
     */
    private ForumNote mForumNote;
    /**
     * Edge length in pixels of every thumbnail, computed once in initImageView so that three tiles
     * plus their margins fill the screen width.
     */
    private int mImageSize;
    /**
     * Display options built in initView and shared by every load: a loading placeholder for empty
     * or failed URIs, memory and disk caching, and RGB_565 bitmaps.
     */
    private DisplayImageOptions option;

    private boolean isFromQA = true;

    private Context mContext;

    // 语音布局
    private VoiceLinearLayout mViewAudioItem;
    public AudioPlayView mAudioPlayView;

    private ConfigurationEx mConfiguration;

    private User mLoginUser;

    // 语音管理
    private AudioLocalManager mNoteListAudioLocalManager;
    /**
     * Request code passed with the login screen that onClick opens when nobody is logged in.
     */
    private final int REQUESTCODE_QA = 5;
    // 语音时长
    private TextView voiceTimeTextView;
    /**
     * Voice id from the latest bind that had one; a bind without a voice id leaves it unchanged.
     */
    private String mVoiceId = "";
    private View mAudioItemView;

    /**
     * Click handler given to the avatar and the writer name on each bind; replacing it through
     * setOnClickUserListener only affects later binds.
     */
    private OnClickListener onClickUserListener;

    private UserConfiguration mUserConfiguration;

    /**
     * Callback that LoadImage fires when a loaded bitmap fails the minimum size test, so the
     * caller can try another image or hide the area.
     */
    protected interface ImageCheckListener {
        void OnImageSizeTooSmall();
    }

    public HotQAListItemView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        onClickUserListener = new OnClickUserListener((Activity) context, true, 2);
    }

    /**
     * Starts an asynchronous load into imgview and checks the bitmap's size once it arrives;
     * Universal Image Loader has already displayed the bitmap before onLoadingComplete runs, so
     * the listener must hide or replace it. Failed or cancelled loads do nothing here, which
     * leaves the fallback drawable from the options on screen.
     */
    private void LoadImage(String url, ImageView imgview, DisplayImageOptions options, final Entity entity, final ImageCheckListener toolSmallListener) {
        // Ads and videos tag the view with the entity itself and everything else tags it with the
        // URL, which is the String that createRalvonexImage reads back.
        if (entity instanceof CYAdvertisement) {
            imgview.setTag(entity);
        } else if (entity instanceof VideoInfo) {
            imgview.setTag(entity);
        } else {
            imgview.setTag(url);
        }

        ImageLoaderUtils.createImageLoader(mContext).displayImage(url, imgview, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) { // 小于160以下的图，不显示
                            int imgSize;
                            // getAllocationByteCount exists only from KitKat on; older devices
                            // estimate the size as row bytes times height.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                imgSize = loadedImage.getAllocationByteCount();
                            } else {
                                imgSize = loadedImage.getRowBytes() * loadedImage.getHeight();
                            }
                            // A bitmap counts as too small if either side is under 160 px or it
                            // holds under 3 * 1024 = 3072 bytes; for example, a 400x120 image
                            // fails on its height alone.
                            if (loadedImage.getWidth() < 160 || loadedImage.getHeight() < 160 || imgSize < 3 * 1024) {
                                if (toolSmallListener != null) {
                                    toolSmallListener.OnImageSizeTooSmall();
                                }
                                return;
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );
    }

    /* 创建对应大图URL */
    private RalvonexImage createRalvonexImage(View view) {
        // Derives the three sizes from the small URL by replacing every "/s/" segment, so
        // .../s/a.jpg gives .../m/a.jpg and .../l/a.jpg. The view tag must be a String URL; a view
        // tagged with an ad or video entity would throw ClassCastException here.
        RalvonexImage ralvonexImage = new RalvonexImage();
        String smallUri = (String) view.getTag();
        String middleUri = smallUri.replaceAll("/s/", "/m/");
        String bigUri = smallUri.replaceAll("/s/", "/l/");
        ralvonexImage.setSmallUri(smallUri);
        ralvonexImage.setMiddleUri(middleUri);
        ralvonexImage.setLargeUri(bigUri);
        return ralvonexImage;
    }

    /**
     * Sizes the four image views as mImageSize squares; it needs the views looked up in initView,
     * which calls it last.
     */
    private void initImageView() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //为获取屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Subtracts 32 + 10 dp converted to pixels and splits the rest into thirds; if dip2px
        // gives 126 px for 42 dp, a screen 1080 px wide yields (1080 - 126) / 3 = 318 px tiles.
        mImageSize = (dm.widthPixels - ContextUtils.dip2px(mContext, 32 + 10)) / 3;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        // Every image but img1, the first tile of the grid, gets a 9 dp left margin; lp and lp1
        // are separate objects, so the margin does not reach img1.
        lp1.leftMargin = ContextUtils.dip2px(mContext, 9);
        img.setLayoutParams(lp1);
        img1.setLayoutParams(lp);
        img2.setLayoutParams(lp1);
        img3.setLayoutParams(lp1);

    }

    /**
     * 显示或隐藏单图区域，隐藏时显示forum模块
     */
    private void setSingleImgVisibility(int visible) {
        // Showing the area resets the image to the loading placeholder, so the previous bitmap is
        // replaced until the new load finishes; showing it does not hide forumLayout.
        if (visible == View.VISIBLE) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.image_default_loading);
            imgLayout.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);
            forumLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindView(Entity entity, int position) {
        // Only ForumNote entities are rendered; any other type still replaces mEntity but leaves
        // every child view as the previous bind left it.
        mEntity = entity;
        if (mEntity instanceof ForumNote) {

            final ForumNote forum = (ForumNote) mEntity;
            mForumNote = forum;
            // Passes this as the click listener, so voice bar taps reach onClick; the null touch
            // listener clears any earlier one.
            fillAudioData(forum, this, null);

            this.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

            // 用户头像
            AvatarImageUtils.showAvatar(mContext, this.imgAvatar, forum.getReplyUserId());
            this.imgAvatar.setUserId(forum.getReplyUserId());
            this.imgAvatar.setUserName(forum.getReplyUserName());
            this.imgAvatar.setOnClickListener(onClickUserListener);

            // 标题
            String title = forum.getTitle();
            // Falls back to the original title when the display title is null or empty.
            if (TextUtils.isEmpty(title)) {
                title = forum.getOriginTitle();
            }

            if (forum.getIsTop() == 1) {
                Drawable reconmend = mContext.getResources().getDrawable(R.drawable.icon_title_reccomend_tag);
                reconmend.setBounds(0, 0, reconmend.getMinimumWidth(), reconmend.getIntrinsicHeight());
                // The span covers indexes 0 to 3, the word "hot", so the recommend icon is drawn
                // in place of that text and the space after it stays as a gap.
                SpannableString ss = new SpannableString("hot " + title);
                VerticalImageSpan span = new VerticalImageSpan(reconmend);
                ss.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(ss);
            } else {
                tvTitle.setText(title);
            }

            // Runs after the top-badge branch and calls setText again, so for a note with state 1
            // the reward title replaces the top badge title.
            if (forum.getState() == 1) {
                double integral = Double.parseDouble(forum.getReward());
                // Truncates toward zero through BigDecimal, so a reward of "12.8" shows as 12; a
                // reward string that is not a number makes parseDouble throw
                // NumberFormatException.
                int integralInt = new BigDecimal(String.valueOf(integral)).intValue();
                BountyIconDrawablew reward = new BountyIconDrawablew(mContext);
                reward.setNumText(String.valueOf(integralInt));
                String qa = mContext.getResources().getString(R.string.q_a) + title;
                SpannableString ssStart = new SpannableString(qa);
                reward.setBounds(0, 0, reward.getIntrinsicWidth(), reward.getIntrinsicHeight());
                VerticalImageSpan spanq = new VerticalImageSpan(reward);
                // The bounty drawable covers exactly the characters of the q_a prefix, leaving the
                // title text after it readable.
                ssStart.setSpan(spanq, 0, mContext.getResources().getString(R.string.q_a).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(ssStart);
            }
            // categoryName
            if (!TextUtils.isEmpty(forum.getCategoryName())) {
                tvCategoryname.setVisibility(View.VISIBLE);
                tvCategoryname.setText(forum.getCategoryName());
            } else {
                tvCategoryname.setVisibility(View.GONE);
            }

            // replyCount
            if (forum.getReplyCount() != 0) {
                tvReplyCount.setVisibility(View.VISIBLE);
                tvReplyCount.setText(forum.getReplyCount() + "回答");
            } else {
                tvReplyCount.setVisibility(View.GONE);
            }

            // hotContent
            if (!TextUtils.isEmpty(forum.getReplyContent())) {
                tvHotContent.setVisibility(View.VISIBLE);
                tvHotContent.setText(forum.getReplyContent());
            } else {
                tvHotContent.setVisibility(View.GONE);
            }

            // The colors are set from StyleUtils on every bind, so rows bound after a theme change
            // pick up the new colors.
            tvHotContent.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            tvHotContent.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getHotAnswerBackground(mContext)));

            // 单张缩略图
            // 多张缩略图
            if (mUserConfiguration.getViewPicMode() == ViewPictureModeEnum.NONE) { //无图模式不显示图片
                setSingleImgVisibility(View.GONE);
                picsLayout.setVisibility(View.GONE);
            } else {
                final List<String> imgList = forum.getImageList();
                final List<VideoInfo> videoInfoList = forum.getVideoInfoList();
                // Videos take priority over images: as soon as there is one video, the image list
                // is ignored.
                if (videoInfoList != null && videoInfoList.size() > 0) {
                    img.setClickable(false);
                    img1.setClickable(false);
                    img2.setClickable(false);
                    img3.setClickable(false);
                    if (videoInfoList.size() < 3) {//只显示第一张
                        setSingleImgVisibility(View.VISIBLE);
                        imgVideo.setVisibility(View.VISIBLE);
                        picsLayout.setVisibility(View.GONE);
                        // With one or two videos, the first thumbnail is tried; if it is too small
                        // and a second video exists, that thumbnail is loaded into the same view,
                        // and otherwise the single image area and its play icon are hidden. For
                        // example, with two videos whose first thumbnail is 100x100, the second
                        // one is loaded into img.
                        LoadImage(videoInfoList.get(0).getThumbUrl(), img, option, videoInfoList.get(0), new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                if (videoInfoList.size() == 2) {
                                    LoadImage(videoInfoList.get(1).getThumbUrl(), img, option, videoInfoList.get(1), new ImageCheckListener() {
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
                    } else { //显示前3张
                        setSingleImgVisibility(View.GONE);
                        picsLayout.setVisibility(View.VISIBLE);
                        img1.setImageResource(R.drawable.image_default_loading);
                        img2.setImageResource(R.drawable.image_default_loading);
                        img3.setImageResource(R.drawable.image_default_loading);
                        imgVideo1.setVisibility(View.VISIBLE);
                        imgVideo2.setVisibility(View.VISIBLE);
                        imgVideo3.setVisibility(View.VISIBLE);

                        // All three tiles share one listener, so a single thumbnail that is too
                        // small hides the whole grid along with its play icons.
                        ImageCheckListener toolSmallListener = new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                picsLayout.setVisibility(View.GONE);
                                imgVideo1.setVisibility(View.GONE);
                                imgVideo2.setVisibility(View.GONE);
                                imgVideo3.setVisibility(View.GONE);
                            }
                        };

                        LoadImage(videoInfoList.get(0).getThumbUrl(), img1, option, videoInfoList.get(0), toolSmallListener);
                        LoadImage(videoInfoList.get(1).getThumbUrl(), img2, option, videoInfoList.get(1), toolSmallListener);
                        // Only the first three videos are shown, even when the list is longer.
                        LoadImage(videoInfoList.get(2).getThumbUrl(), img3, option, videoInfoList.get(2), toolSmallListener);
                    }
                } else if (imgList != null && !imgList.isEmpty()) {
                    if (imgList.size() < 3) { //只显示一张
                        // A single image leaves room for three lines of the hot reply, while the
                        // grid and the no-image case allow two.
                        tvHotContent.setMaxLines(3);

                        setSingleImgVisibility(View.VISIBLE);
                        imgVideo.setVisibility(View.GONE);
                        img.setImageResource(R.drawable.image_default_loading);
                        picsLayout.setVisibility(View.GONE);
                        setSingleImgVisibility(View.VISIBLE);
                        // Uses the same fallback as the single-video case, but passes the bound
                        // note as the entity instead of a VideoInfo.
                        LoadImage(imgList.get(0), img, option, entity, new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                if (imgList.size() == 2) {
                                    LoadImage(imgList.get(1), img, option, entity, new ImageCheckListener() {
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
                    } else { //显示前3张
                        tvHotContent.setMaxLines(2);
                        setSingleImgVisibility(View.GONE);
                        picsLayout.setVisibility(View.VISIBLE);
                        img1.setImageResource(R.drawable.image_default_loading);
                        img2.setImageResource(R.drawable.image_default_loading);
                        img3.setImageResource(R.drawable.image_default_loading);
                        imgVideo1.setVisibility(View.GONE);
                        imgVideo2.setVisibility(View.GONE);
                        imgVideo3.setVisibility(View.GONE);

                        // Unlike the video grid, this only hides the grid layout, because the play
                        // icons were already hidden above.
                        ImageCheckListener toolSmallListener = new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                picsLayout.setVisibility(View.GONE);
                            }
                        };

                        LoadImage(imgList.get(0), img1, option, entity, toolSmallListener);
                        LoadImage(imgList.get(1), img2, option, entity, toolSmallListener);
                        LoadImage(imgList.get(2), img3, option, entity, toolSmallListener);
                    }
                } else { //不显示图片
                    setSingleImgVisibility(View.GONE);
                    picsLayout.setVisibility(View.GONE);
                    tvHotContent.setMaxLines(2);
                }
            }

            // replyUserName
            tvWriter.setTag(forum.getReplyUserId());
            // The writer name carries the reply user id as its tag and uses the same click
            // listener as the avatar.
            tvWriter.setText(forum.getReplyUserName());
            tvWriter.setOnClickListener(onClickUserListener);

            // categoryName
            tvCategoryname.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new listener is created on each bind, so it captures the current
                            // note's category id and name.
                            ForumModule forumModule = new ForumModule();
                            if (forum != null) {
                                forumModule.setId(forum.getCategoryId());
                                forumModule.setName(forum.getCategoryName());
                                // FLAG_ACTIVITY_SINGLE_TOP reuses the module screen if it is
                                // already on top; mContext must be an Activity for this cast.
                                ActivityBuilder.showForumModuleActivity((Activity) (mContext), forumModule, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                        }
                    }
            );

            // Read notes get the read color and all others the main color; it is reset on every
            // bind, so no earlier row's state carries over.
            if (forum.isReaded()) {
                tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
            } else {
                tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            }

            divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
        }
    }

    // 填充语音Item
    public void fillAudioData(final ForumNote forum, OnClickListener listener, OnTouchListener onTouchListener) {
        // The touch listener is set before the voice check, so it is applied even when the bar is
        // then hidden.
        mViewAudioItem.setOnTouchListener(onTouchListener);
        String voiceid = null;
        if (forum.getVoiceId() != null) {
            voiceid = forum.getVoiceId();
            mVoiceId = voiceid;
        }
        // Without a voice id, both the outer audio item and the inner voice bar are hidden and
        // nothing more is done.
        if (voiceid == null) {
            mAudioItemView.setVisibility(View.GONE);
            mViewAudioItem.setVisibility(View.GONE);
            return;
        }
        mViewAudioItem.setVisibility(View.VISIBLE);
        mAudioPlayView = (AudioPlayView) mViewAudioItem.findViewById(R.id.message_voice_receive_icon);
        TextView tvState = (TextView) mViewAudioItem.findViewById(R.id.message_voice_state);
        // 显示回复的语音
        mAudioItemView.setVisibility(View.VISIBLE);
        mAudioItemView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        TextView tvVoiceTime = (TextView) mAudioItemView.findViewById(R.id.message_voice_receive_time);
        mViewAudioItem.setTime(10);

        mViewAudioItem.setVoiceId(voiceid);
        // Converts milliseconds to whole seconds rounding up and caps the result at 90: 2500 ms
        // shows 3" and 95000 ms shows 90".
        int recodTime = forum.getVoiceTime() / 1000;
        if (forum.getVoiceTime() % 1000 != 0) {
            recodTime += 1;
        }
        if (recodTime > 90) {
            recodTime = 90;
        }
        tvVoiceTime.setText(recodTime + "\"");

        // The voice id set as the tag is how playStart, playStop and playCompelete find this bar
        // again with findViewWithTag.
        mViewAudioItem.setTag(voiceid);
        mViewAudioItem.setOnClickListener(listener);

        // The stored play state decides the icon, and the label names the action on offer, so a
        // playing note shows the pause_voice text.
        if (forum.getPlayState() == NoteContent.PLAY_STATE) {
            mAudioPlayView.setState(AudioPlayView.AudioPlayState.Playing);
            tvState.setText(R.string.pause_voice);
        } else {
            mAudioPlayView.setState(AudioPlayView.AudioPlayState.Stop);
            tvState.setText(R.string.playing_voice);
        }
    }

    @Override
    protected void initView(Context context) {
        // mContext must be set first, because every later step and every other method here reads
        // it.
        mContext = context;

        mUserConfiguration = UserConfigurationUtils.getConfig(mContext);

        // Inflates the row layout with this view as the parent, so the children attach directly to
        // it.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.hot_qa_list_item, this);

        mConfiguration = ApplicationController.getConfiguration(mContext);
        mNoteListAudioLocalManager = new AudioLocalManager(mContext);
        // Registers this view as the play listener of its own AudioLocalManager, the same manager
        // that onClick hands to AudioUtils.checkAndPlay.
        mNoteListAudioLocalManager.registerPlayListener(this);

        tvTitle = (TextView) layout.findViewById(R.id.title);
        imgLayout = (FrameLayout) layout.findViewById(R.id.img_layout);
        img = (ImageView) layout.findViewById(R.id.img);
        imgVideo = (ImageView) layout.findViewById(R.id.img_video);
        img1 = (ImageView) layout.findViewById(R.id.image_1);
        img2 = (ImageView) layout.findViewById(R.id.image_2);
        img3 = (ImageView) layout.findViewById(R.id.image_3);
        imgVideo1 = (ImageView) layout.findViewById(R.id.img_video1);
        imgVideo2 = (ImageView) layout.findViewById(R.id.img_video2);
        imgVideo3 = (ImageView) layout.findViewById(R.id.img_video3);
        picsLayout = (LinearLayout) layout.findViewById(R.id.pics_layout);
        forumLayout = (LinearLayout) layout.findViewById(R.id.ll_forum_module);
        tvHotContent = (TextView) layout.findViewById(R.id.hot_content);
        tvCategoryname = (TextView) layout.findViewById(R.id.tv_category_name);
        tvReplyCount = (TextView) layout.findViewById(R.id.tv_reply_count);

        // With a root given, inflate returns that root, so layout and this search the same tree
        // here.
        mAudioItemView = findViewById(R.id.audioitem);
        mViewAudioItem = (VoiceLinearLayout) mAudioItemView.findViewById(R.id.message_voice_id);
        voiceTimeTextView = (TextView) mAudioItemView.findViewById(R.id.message_voice_receive_time);
        mViewAudioItem.setMeasureWidthByLength(false);

        // The avatar, the writer and the counters live inside forumLayout, which is shown whenever
        // the single image area is hidden.
        imgAvatar = (CircleAvatarImageView) forumLayout.findViewById(R.id.avartar);
        tvWriter = (TextView) forumLayout.findViewById(R.id.writer);
        tvBrower = (TextView) forumLayout.findViewById(R.id.brower_count_tv);
        hotNoteIv = (ImageView) forumLayout.findViewById(R.id.hot_note_iv);
        divider = layout.findViewById(R.id.divider);

        // RGB_565 uses 2 bytes per pixel instead of 4, halving thumbnail memory, and the caching
        // lets repeated URLs be served without reloading.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_default_loading)
                .showImageOnFail(R.drawable.image_default_loading)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();

        // Must follow the lookups above, because it sets layout params on the image views.
        initImageView();
    }

    private void addListener() {

    }

    /**
     * Only taps on a voice bar do anything. With a logged-in user, the bar's voice id goes to
     * AudioUtils.checkAndPlay along with this row's audio manager; without one, the login screen
     * opens for a result with REQUESTCODE_QA.
     */
    public void onClick(View v) {
        v.getId();
        if (v instanceof VoiceLinearLayout) {
            mLoginUser = LoginUserManager.getLoginUser(mConfiguration);
            if (mLoginUser != null) {
                AudioUtils.checkAndPlay(mContext, mLoginUser, mNoteListAudioLocalManager, ((VoiceLinearLayout) v).getVoiceId());
            } else {
                ActivityBuilder.showLoginActivityForResult((Activity) mContext, 2, REQUESTCODE_QA);
            }
        }
    }

    /**
     * Returns the bound note when voiceid contains the note's voice id after
     * AudioUtils.StringFilter, and null otherwise; because this is a containment test, a longer id
     * that embeds the note's id also matches. It needs a prior ForumNote bind, since it reads
     * mForumNote directly.
     */
    private ForumNote getForumNote(String voiceid) {
        ForumNote note = null;
        if (mForumNote.getVoiceId() != null && voiceid.contains(AudioUtils.StringFilter(mForumNote.getVoiceId()))) {
            note = mForumNote;
        }
        return note;
    }

    @Override
    public void playCompelete(String voiceid) {
        ForumNote note = getForumNote(voiceid);
        if (note == null) {
            return;
        }
        MainActivity ac = (MainActivity) mContext;
        View view = ac.getWindow().getDecorView();
        view = view.findViewWithTag(note.getVoiceId());
        if (view instanceof VoiceLinearLayout) {
            VoiceLinearLayout v = (VoiceLinearLayout) view;
            AudioPlayView voice_icon = (AudioPlayView) v
                    .findViewById(R.id.message_voice_receive_icon);
            voice_icon.setState(AudioPlayView.AudioPlayState.Stop);
            TextView tvState = (TextView) v.findViewById(R.id.message_voice_state);
            tvState.setText(R.string.playing_voice);
        }
        note.setPlayState(NoteContent.STOP_STATE);
    }

    @Override
    public void playStart(String voiceid) {
        ForumNote note = getForumNote(voiceid);
        if (note == null) {
            return;
        }
        MainActivity ac = (MainActivity) mContext;
        View view = ac.getWindow().getDecorView();
        view = view.findViewWithTag(note.getVoiceId());
        if (view instanceof VoiceLinearLayout) {
            VoiceLinearLayout v = (VoiceLinearLayout) view;
            AudioPlayView voice_icon = (AudioPlayView) v
                    .findViewById(R.id.message_voice_receive_icon);
            voice_icon.setState(AudioPlayView.AudioPlayState.Playing);
            TextView tvState = (TextView) v.findViewById(R.id.message_voice_state);
            tvState.setText(R.string.pause_voice);
            note.setPlayState(NoteContent.PLAY_STATE);
        }
    }

    @Override
    public void playStop(String voiceid) {
        ForumNote note = getForumNote(voiceid);

        if (note == null) {
            return;
        }
        MainActivity ac = (MainActivity) mContext;
        View view = ac.getWindow().getDecorView();
        view = view.findViewWithTag(note.getVoiceId());
        if (view instanceof VoiceLinearLayout) {
            VoiceLinearLayout v = (VoiceLinearLayout) view;
            AudioPlayView voice_icon = (AudioPlayView) v
                    .findViewById(R.id.message_voice_receive_icon);
            voice_icon.setState(AudioPlayView.AudioPlayState.Stop);
            TextView tvState = (TextView) v.findViewById(R.id.message_voice_state);
            tvState.setText(R.string.playing_voice);
        }
        note.setPlayState(NoteContent.STOP_STATE);
    }

    /**
     * Replaces the listener that later binds attach to the avatar and the writer name; views
     * already bound keep the old one.
     */
    public void setOnClickUserListener(OnClickUserListener onClickUserListener) {
        this.onClickUserListener = onClickUserListener;
    }
}
