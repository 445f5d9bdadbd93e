/*
 * Turns a mixed List<Entity> into ListView rows, and getView picks a row builder from each
 * entity's runtime class. In search mode, blog, person, micro-forum, module and official-account
 * entities get their own rows, and everything else gets the search note row. Otherwise micro-forum
 * entities get an empty placeholder, UserArticle gets the article row and everything else gets the
 * forum-note row. Every builder stamps its layout resource id onto the inflated view as the view
 * id, and reuses convertView only when that id matches. Settings such as type and the count and
 * divider flags are read on every bind, so changing them affects only rows bound afterwards.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.BlogBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.PeopleBo;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.BountyIconDrawablew;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.light.view.RoundedImageView;
import cn.ralvonex.light.view.VerticalImageSpan;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 板块列表适配器。
 */
public class ForumNoteListViewAdapter extends BaseAdapter implements
        HistoryNoteRecordable, View.OnClickListener {

    /**
     * Compared exactly, not as substrings. QA_STRING is matched against ForumNote.getSubItem and
     * PUBLISH_STRING against getNoteType, and each match prepends a tag image to the note title in
     * getNoteListView.
     */
    private static final String QA_STRING = "问答";
    private static final String PUBLISH_STRING = "连载";
    /**
     * Maps an author id to the name shown in forum-note rows. It is filled only by the
     * four-argument constructor. When the map is null, or holds an empty value for the id,
     * note.getAuthor() is shown instead.
     */
    private SparseArray<String> userTrueNameList = null;
    protected final Configuration configuration;
    /**
     * Adapter-wide list type set through setType and read on each bind. "QA" changes the profile
     * setting of the shared user-click listener and drops the plain QA title tag. "Default" makes
     * rows show reply time instead of compose time. Null is allowed because every comparison is
     * called on the literal.
     */
    private String type;
    private final OnClickUserListener mOnClickUserListener;
    private final UserConfiguration mUserConfiguration;
    /**
     * Pixel size of one thumbnail, computed once by initImageSize in the constructor. Rotating the
     * screen does not update it.
     */
    private int mImageSize;
    private int mImageHeight;
    /**
     * Shared by the subscribe and unsubscribe buttons of official-account rows and the follow and
     * unfollow buttons of person rows. Each button is tagged with its row's entity, so one
     * listener can tell rows apart.
     */
    private View.OnClickListener mOrderClickListener;
    /**
     * Used by showShangIcon: the "stocks" category needs a reward of exactly 2, and any other
     * category needs a reward of at least 1.
     */
    private static final int DASHANG_STOCKS_REWARD_VALUE = 2;
    private static final int DASHANG_NOT_STOCKS_REWARD_VALUE = 1;
    /**
     * When false, forum-note and article rows hide the browse count, but its text is still set.
     */
    private boolean isCountViewEnabled = true;
    private boolean isShowMark = true;
    private boolean isMediaEnabled = true;
    /**
     * When true, onClick skips the note slide viewer and builds the picture list from the clicked
     * images' own URL tags.
     */
    private boolean mIsMicroBBS = false;
    private boolean showSelfNoteListDivider = true;


    /**
     * Callback for LoadImage, fired after a bitmap loads below 160 pixels in width or height, or
     * below 3 KiB of allocated memory.
     */
    protected interface ImageCheckListener {
        void OnImageSizeTooSmall();
    }

    /**
     * Delegates with no avatar helper, no collected-module list, no mark listener and search mode
     * off, then attaches the name map. As a result, module rows from this adapter never show the
     * star.
     */
    public ForumNoteListViewAdapter(Context context, Configuration configuration,
                                    SparseArray<String> userTrueNameList, List<Entity> data) {
        this(context, configuration, data, null, null, null, false);
        this.userTrueNameList = userTrueNameList;
    }

    /**
     * Chooses which dispatch table getView uses. It is final, so one adapter instance never
     * switches between search and normal rows.
     */
    private final boolean isForSearch;
    /**
     * Receives the module whose star was tapped. It is null for the delegating constructors.
     */
    private final MarkModuleListener listener;

    /**
     * Same as the main constructor with no avatar helper, no collected list, no listener and
     * search mode off.
     */
    public ForumNoteListViewAdapter(Context context, Configuration configuration, List<Entity> data) {
        this(context, configuration, data, null, null, null, false);
    }

    /**
     * Shows counts above 10000 as whole units of ten thousand through the R.string.wan format,
     * dropping the remainder. For example, 25300 clicks gives wanCount 2 and the formatted wan
     * text for "2", while exactly 10000 is printed as "10000" because the test is strictly
     * greater.
     */
    private void setNumbers(TextView tvClickCount, TextView tvReplyCount,
                            ForumNote note) {
        int clickCount = note.getClickCount();
        int replyCount = note.getReplyCount();

        String val;
        if (clickCount > 10000) {
            int wanCount = clickCount / 10000;
            val = mContext.getString(R.string.wan, "" + wanCount);
        } else {
            val = "" + clickCount;
        }
        tvClickCount.setText(val);
        if (replyCount > 10000) {
            int wanCount = replyCount / 10000;
            val = mContext.getString(R.string.wan, "" + wanCount);
        } else {
            val = "" + replyCount;
        }
        tvReplyCount.setText(val);

    }

    /**
     * UserArticle twin of the ForumNote overload, with the same 10000 threshold and truncating
     * division, so both row kinds show identical count formatting.
     */
    private void setNumbers(TextView tvClickCount, TextView tvReplyCount,
                            UserArticle note) {
        int clickCount = note.getClickCount();
        int replyCount = note.getReplyCount();

        String val;
        if (clickCount > 10000) {
            int wanCount = clickCount / 10000;
            val = mContext.getString(R.string.wan, "" + wanCount);
        } else {
            val = "" + clickCount;
        }
        tvClickCount.setText(val);
        if (replyCount > 10000) {
            int wanCount = replyCount / 10000;
            val = mContext.getString(R.string.wan, "" + wanCount);
        } else {
            val = "" + replyCount;
        }
        tvReplyCount.setText(val);

    }

    /**
     * Official-account avatars: the new micro-forum icon shows while loading, and images are
     * cached in memory and on disk.
     */
    private final DisplayImageOptions options;
    /**
     * Thumbnail options from onCreateDisplayImageOptions, used by setSingleImg for every picture
     * in forum-note rows.
     */
    private final DisplayImageOptions listPicOptions;
    /**
     * Blog avatars: ic_p_blog is shown while loading, on failure and for an empty URI.
     */
    private final DisplayImageOptions blogImageOptions;
    /**
     * View ids of the three strip thumbnails. onClick loops from IMAGE_ID_1 to IMAGE_ID_3
     * inclusive, so these three must stay consecutive integers.
     */
    private static final int IMAGE_ID_1 = 100;
    private static final int IMAGE_ID_2 = 101;
    private static final int IMAGE_ID_3 = 102;
    /**
     * Id of the single large image in the imgOne container. onClick checks for it first and treats
     * it as a one-image list.
     */
    private static final int IMAGE_ID_4 = 103;
    /**
     * May be null. getUserView then leaves the default avatar in place.
     */
    private final AvatarAdapterHelper avatarAdapterHelper;

    /**
     * Modules the user has collected. getModuleView shows star_on when this list contains the
     * module, so it depends on ForumModule.equals. When it is null, the star is hidden.
     */
    private final List<Entity> mCollectedCategory;

    /**
     * Sets the bitmap straight onto the view with no transition. It casts the wrapped view to
     * ImageView, so it can only serve ImageView targets.
     */
    private class ImageDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
                            LoadedFrom loadedFrom) {
            ImageView imageView = (ImageView) imageAware.getWrappedView();
            imageView.setImageBitmap(bitmap);
        }

    }

    /**
     * Thumbnail options: one loading drawable stands in while loading, after a failure and for an
     * empty URI, so a hidden or missing picture never shows a broken state. RGB_565 stores 2 bytes
     * per pixel instead of ARGB_8888's 4, at the cost of alpha.
     */
    private DisplayImageOptions onCreateDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.showImageOnLoading(R.drawable.image_default_loading)
                .showImageOnFail(R.drawable.image_default_loading)
                .showImageForEmptyUri(R.drawable.image_default_loading);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new ImageDisplayer());
        return builder.build();
    }

    /**
     * Splits the screen width, minus 42dp, into three thumbnails with a 3:2 aspect. For example,
     * if the screen is 1080px and dip2px returns 126 for 42dp, the width is (1080 − 126) / 3 = 318
     * and the height is 318 × 2 / 3 = 212, both by integer division.
     */
    private void initImageSize() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mImageSize = (dm.widthPixels - ContextUtils.dip2px(mContext, 42)) / 3;
        mImageHeight = mImageSize * 2 / 3;
    }

    public boolean getIsMicroBBS() {
        return mIsMicroBBS;
    }

    public void setIsMicroBBS(boolean isMicroBBS) {
        mIsMicroBBS = isMicroBBS;
    }

    /**
     * The context must be an Activity, because the last step casts it to build the user-click
     * listener. mContext has to be assigned before initImageSize and the listener are created,
     * since both read it. noteList is kept by reference, not copied.
     */
    public ForumNoteListViewAdapter(Context context,
                                    Configuration configuration, List<Entity> noteList,
                                    AvatarAdapterHelper avatarAdapterHelper,
                                    List<Entity> collectedCategory,
                                    MarkModuleListener listener, boolean isForSearch) {
        this.mContext = context;
        this.configuration = configuration;
        this.mEntities = noteList;
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.mCollectedCategory = collectedCategory;
        this.isForSearch = isForSearch;
        this.listener = listener;
        DisplayImageOptions.Builder builderCate = new DisplayImageOptions.Builder();
        builderCate.cacheInMemory(true);
        builderCate.showImageOnLoading(StyleUtils.getDefaultNewMicrobbsIconRes(context))
                .cacheOnDisk(true);
        builderCate.bitmapConfig(Bitmap.Config.RGB_565);
        this.options = builderCate.build();

        DisplayImageOptions.Builder builder_blog = new DisplayImageOptions.Builder();
        builder_blog.cacheInMemory(true);
        builder_blog.showImageOnLoading(R.drawable.ic_p_blog)
                .showImageOnFail(R.drawable.ic_p_blog)
                .showImageForEmptyUri(R.drawable.ic_p_blog)
                .cacheOnDisk(true);
        builder_blog.bitmapConfig(Bitmap.Config.RGB_565);
        this.blogImageOptions = builder_blog.build();
        this.listPicOptions = onCreateDisplayImageOptions();
        initImageSize();
        mUserConfiguration = UserConfigurationUtils.getConfig(context);
        mOnClickUserListener = new OnClickUserListener((Activity) mContext);
    }

    /**
     * The Activity that owns the list. It inflates every row and serves as the image loader's
     * context.
     */
    protected final Context mContext;
    /**
     * Backing list, shared by reference with the caller through setData and getData.
     */
    protected List<Entity> mEntities;

    /**
     * A null list reports zero rows, so the ListView renders empty instead of failing.
     */
    @Override
    public int getCount() {
        return mEntities == null ? 0 : mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntities == null ? null : mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // replaced.
        return position;
    }

    /**
     * 帖子列表的列表子项。
     */
    protected View getNoteListView(View convertView,
                                   Entity entity, int index) {
        // The cast comes before the type check. A null entry passes the cast and then returns the
        // bare row at the guard below.
        ForumNote note = (ForumNote) entity;
        View itemView;
        // The layout resource id stamped on the row marks what kind of row a recycled view is. A
        // convertView from another layout is discarded and a fresh one is inflated.
        if (convertView != null && convertView.getId() == R.layout.notelist_item) {
            itemView = convertView;
        } else {
            itemView = View.inflate(mContext, R.layout.notelist_item, null);
            itemView.setId(R.layout.notelist_item);
        }
        // Reached with a null entry, which gets an unbound inflated row.
        if (!(entity instanceof ForumNote)) {
            return itemView;
        }
        // One listener instance is shared by every row and reconfigured on each bind. Because type
        // is adapter-wide, every row ends up with the same profile setting.
        mOnClickUserListener.setToProfile("QA".equals(type), 2);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
        TextView tvWriter = (TextView) itemView.findViewById(R.id.writer);
        // The writer label carries the whole note as its tag, so the shared listener can read the
        // author when it is tapped.
        tvWriter.setTag(note);
        tvWriter.setOnClickListener(mOnClickUserListener);
        TextView tvTime = (TextView) itemView.findViewById(R.id.time);
        TextView tvBrowerCount = (TextView) itemView
                .findViewById(R.id.brower_count);
        TextView tvReplyCount = (TextView) itemView
                .findViewById(R.id.reply_count);
        RelativeLayout imgOne = (RelativeLayout) itemView.findViewById(R.id.iv_one);
        CircleAvatarImageView ivAvatar = (CircleAvatarImageView) itemView
                .findViewById(R.id.avartar);
        ivAvatar.setUserId(note.getAuthorId());
        ivAvatar.setUserName(note.getAuthor());
        ivAvatar.setOnClickListener(mOnClickUserListener);
        AvatarImageUtils.showNoteContentAvatar(mContext, ivAvatar,
                note.getAuthorId(), null);
        // The title falls back to the original title only when the main title is empty. In alter
        // mode, titles over 34 characters are cut to 34 plus "...", so a 40-character title
        // becomes 37 characters.
        StringBuilder noteTitle = new StringBuilder();
        String title = note.getTitle();
        if (TextUtils.isEmpty(title)) {
            String originTitle = note.getOriginTitle();
            if (!TextUtils.isEmpty(originTitle)) {
                title = originTitle;
            }
        }
        noteTitle.append(DeviceUtils.isNoteAlterMode() && title.length() > 34 ? title
                .substring(0, 34) + "..." : title);
        SpannableString spannableTitle;
        // Vote notes get the vote word and a space in front of the title. The span set further
        // down covers exactly that word with the vote image.
        if (note.getVoteIds() != null && note.getVoteIds().size() > 0) {// 投票贴标志

            spannableTitle = new SpannableString(mContext.getResources()
                    .getString(R.string.vote)
                    + " "
                    + noteTitle);
        } else if (note.isZuanNote()) {
            Drawable top = mContext.getResources().getDrawable(R.drawable.ic_diamond);
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            ImageSpan imgSpan = new ImageSpan(top, ImageSpan.ALIGN_BASELINE);
            // The five-character placeholder "image" is covered by the diamond span over 0..5, so
            // the span range must match the placeholder's length.
            spannableTitle = new SpannableString("image" + noteTitle);
            spannableTitle.setSpan(imgSpan, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannableTitle = new SpannableString(noteTitle);
        }
        if (note.getVoteIds() != null && note.getVoteIds().size() > 0) {
            Drawable vote = mContext.getResources().getDrawable(R.drawable.btn_forum_vote);
            vote.setBounds(0, 0, vote.getIntrinsicWidth(), vote.getMinimumHeight());
            spannableTitle.setSpan(new VerticalImageSpan(vote), 0,
                    mContext.getResources().getString(R.string.vote)
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The reward string is parsed as a double and truncated to an int through BigDecimal. For
        // example, "12.8" becomes 12 and an empty reward stays 0, while a non-numeric string makes
        // parseDouble throw.
        if (QA_STRING.equals(note.getSubItem())) {
            int amount = 0;
            if (!TextUtils.isEmpty(note.getReward())) {
                double reward = Double.parseDouble(note.getReward());
                amount = new BigDecimal(String.valueOf(reward)).intValue();
            }
            if (note.getState() == 1) {// 单独处理问答贴为1的情况 显示悬赏 移动样式
                // The bounty drawable draws the integer amount inside the tag.
                BountyIconDrawablew qa_subItem_tag = new BountyIconDrawablew(mContext);
                qa_subItem_tag.setNumText(String.valueOf(amount));
                // TextUtils.concat carries spans set by earlier steps into the rebuilt string, and
                // each tag step sets its own span right after rebuilding. Unlike the other tags,
                // the bounty prefix is followed by no space.
                spannableTitle = new SpannableString(TextUtils.concat(mContext.getResources()
                        .getString(R.string.q_a),
                        spannableTitle));
                qa_subItem_tag.setBounds(0, 0,
                        qa_subItem_tag.getIntrinsicWidth(), qa_subItem_tag.getIntrinsicHeight());
                spannableTitle.setSpan(new VerticalImageSpan(qa_subItem_tag), 0,
                        mContext.getResources().getString(R.string.q_a)
                                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (!"QA".equals(type)) {
                // Other QA notes get the plain QA tag image, except in a list whose type is "QA".
                spannableTitle = new SpannableString(TextUtils.concat(mContext.getResources()
                        .getString(R.string.q_a),
                        " ",
                        spannableTitle));
                Drawable qa = mContext.getResources().getDrawable(R.drawable.ic_qa_tag);
                qa.setBounds(0, 0, qa.getIntrinsicWidth(), qa.getMinimumHeight());
                spannableTitle.setSpan(new VerticalImageSpan(qa), 0,
                        mContext.getResources().getString(R.string.q_a)
                                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Tags are prepended in the order QA, then serial, then article, so a note that is both
        // serial and article reads article, serial, then title. Each new prefix keeps the older
        // spans, shifted right.
        if (PUBLISH_STRING.equals(note.getNoteType())) {
            spannableTitle = new SpannableString(TextUtils.concat(mContext.getResources()
                    .getString(R.string.serial),
                    " ",
                    spannableTitle));
            Drawable lz = mContext.getResources().getDrawable(R.drawable.ic_lz_tag);
            lz.setBounds(0, 0, lz.getIntrinsicWidth(), lz.getMinimumHeight());
            spannableTitle.setSpan(new VerticalImageSpan(lz), 0,
                    mContext.getResources().getString(R.string.serial)
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (note.isArticle()) {
            spannableTitle = new SpannableString(TextUtils.concat(mContext.getResources().getString(R.string.article), " ", spannableTitle));
            Drawable wkdz = mContext.getResources().getDrawable(R.drawable.ic_tiezi_tianyahao);
            wkdz.setBounds(0, 0, wkdz.getIntrinsicWidth(), wkdz.getMinimumHeight());
            spannableTitle.setSpan(new VerticalImageSpan(wkdz), 0, mContext.getResources().getString(R.string.article).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvTitle.setText(spannableTitle);

        // The stored picture mode is downgraded before use, so automatic and Wi-Fi modes can fall
        // back to no pictures.
        ViewPictureModeEnum showImageType = mUserConfiguration.getViewPicMode();
        showImageType = getShowPictureTypeForForumNoteList(showImageType);

        // Recycled rows keep the previous note's thumbnails, so the strip is emptied and both
        // containers are hidden before anything is added.
        LinearLayout pics = (LinearLayout) itemView.findViewById(R.id.pics_layout);
        pics.removeAllViews();
        pics.setVisibility(View.GONE);
        imgOne.setVisibility(View.GONE);

        // All image views and frames are created anew on every bind, not reused from the recycled
        // row. The three strip images go into pics, and the fourth goes alone into imgOne.
        if (showImageType != ViewPictureModeEnum.NONE) {
            pics.setVisibility(View.VISIBLE);
            ImageViewHolder holder1 = new ImageViewHolder();
            ImageViewHolder holder2 = new ImageViewHolder();
            ImageViewHolder holder3 = new ImageViewHolder();
            ImageViewHolder holder4 = new ImageViewHolder();
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The second and third frames get a 9dp left margin. Three thumbnails plus two margins
            // span the screen width minus 42dp plus 18dp.
            params2.leftMargin = ContextUtils.dip2px(mContext, 9);
            FrameLayout.LayoutParams params11 = new FrameLayout.LayoutParams(
                    mImageSize, mImageHeight);
            FrameLayout.LayoutParams params_play = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params_play.gravity = Gravity.CENTER;
            // The single picture uses the same thumbnail size, centred in imgOne, with its play
            // icon centred over it.
            RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(mImageSize,
                    mImageHeight);
            params22.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout.LayoutParams params_play2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params_play2.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView ivImage1 = new ImageView(mContext);
            ivImage1.setId(IMAGE_ID_1);
            // Every picture routes clicks to this adapter's onClick, which tells them apart by the
            // ids assigned here.
            ivImage1.setOnClickListener(this);
            ivImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView ivImage2 = new ImageView(mContext);
            ivImage2.setId(IMAGE_ID_2);
            ivImage2.setOnClickListener(this);
            ivImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView ivImage3 = new ImageView(mContext);
            ivImage3.setId(IMAGE_ID_3);
            ivImage3.setOnClickListener(this);
            ivImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView ivImage4 = new ImageView(mContext);
            ivImage4.setId(IMAGE_ID_4);
            ivImage4.setOnClickListener(this);
            ivImage4.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView iv_play1 = new ImageView(mContext);
            iv_play1.setImageResource(R.drawable.ic_vcr_play);
            iv_play1.setVisibility(View.GONE);
            ImageView iv_play2 = new ImageView(mContext);
            iv_play2.setImageResource(R.drawable.ic_vcr_play);
            iv_play2.setVisibility(View.GONE);
            ImageView iv_play3 = new ImageView(mContext);
            iv_play3.setImageResource(R.drawable.ic_vcr_play);
            iv_play3.setVisibility(View.GONE);
            ImageView iv_play4 = new ImageView(mContext);
            iv_play4.setImageResource(R.drawable.ic_vcr_play);
            iv_play4.setVisibility(View.GONE);
            FrameLayout flayOne = new FrameLayout(mContext);
            flayOne.setBackgroundResource(R.drawable.forum_note_image_shape);

            flayOne.addView(ivImage1, params11);
            flayOne.addView(iv_play1, params_play);
            // Each strip frame and imgOne carry the note. onClick reads it from the clicked
            // image's parent to open the note's slide viewer.
            flayOne.setTag(note);
            FrameLayout flayTwo = new FrameLayout(mContext);
            flayTwo.setBackgroundResource(R.drawable.forum_note_image_shape);
            flayTwo.addView(ivImage2, params11);
            flayTwo.addView(iv_play2, params_play);
            flayTwo.setTag(note);
            FrameLayout flayThree = new FrameLayout(mContext);
            flayThree.setBackgroundResource(R.drawable.forum_note_image_shape);
            flayThree.addView(ivImage3, params11);
            flayThree.addView(iv_play3, params_play);
            flayThree.setTag(note);
            imgOne.setTag(note);
            imgOne.removeAllViews();
            imgOne.setBackgroundResource(R.drawable.forum_note_image_shape);
            imgOne.addView(ivImage4, params22);
            imgOne.addView(iv_play4, params_play2);
            imgOne.setGravity(RelativeLayout.CENTER_IN_PARENT);
            pics.addView(flayOne, params1);
            pics.addView(flayTwo, params2);
            pics.addView(flayThree, params2);
            // Each holder starts with its image hidden, and setSingleImg reveals only the ones
            // that receive a non-empty URL.
            holder1.imgLayout = flayOne;
            holder1.imgContainer = ivImage1;
            holder1.imgVideo = iv_play1;
            holder1.imgContainer.setVisibility(View.GONE);
            holder2.imgLayout = flayTwo;
            holder2.imgContainer = ivImage2;
            holder2.imgVideo = iv_play2;
            holder2.imgContainer.setVisibility(View.GONE);
            holder3.imgLayout = flayThree;
            holder3.imgContainer = ivImage3;
            holder3.imgVideo = iv_play3;
            holder3.imgContainer.setVisibility(View.GONE);
            holder4.imgContainer = ivImage4;
            holder4.imgVideo = iv_play4;
            holder4.imgRelativeLayout = imgOne;
            holder4.imgRelativeLayout.setVisibility(View.GONE);
            holder4.imgContainer.setVisibility(View.GONE);
            holder4.imgVideo.setVisibility(View.GONE);
            // Videos take precedence over images. With exactly one item, the three-slot strip is
            // hidden and showPics uses the large imgOne container instead.
            List<VideoInfo> videoInfoList = note.getVideoInfoList();
            if (videoInfoList != null && videoInfoList.size() > 0) {
                if (videoInfoList.size() == 1) {
                    pics.setVisibility(View.GONE);
                } else {
                    pics.setVisibility(View.VISIBLE);
                }
                showPics(holder1, holder2, holder3, holder4, null, videoInfoList);
            } else {
                List<String> imagesList = note.getImageList();
                if (imagesList != null && imagesList.size() > 0) {
                    if (imagesList.size() == 1) {
                        pics.setVisibility(View.GONE);
                    } else {
                        pics.setVisibility(View.VISIBLE);
                    }
                    showPics(holder1, holder2, holder3, holder4, imagesList, null);
                } else {
                    pics.setVisibility(View.GONE);
                }
            }
        }

        // The name-map lookup is keyed by author id, and a missing or empty entry keeps the author
        // name.
        String showName = note.getAuthor();
        if (userTrueNameList != null) {
            String trueName = userTrueNameList.get(note.getAuthorId());
            if (!TextUtils.isEmpty(trueName)) {
                showName = trueName;
            }
        }
        tvWriter.setText(showName);

        tvBrowerCount
                .setVisibility(isCountViewEnabled ? View.VISIBLE : View.GONE);
        setNumbers(tvBrowerCount, tvReplyCount, note);
        String timeStr;
        // A "Default" list shows the last reply time, and any other type, including null, shows
        // the compose time. An empty string hides the time label.
        if ("Default".equals(type)) {
            timeStr = note.getReplytime();
        } else {
            timeStr = note.getComposetime();
        }
        if (!TextUtils.isEmpty(timeStr)) {
            tvTime.setText(TimeUtil.parseNatureTime(timeStr));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        // Read notes use the style's read colour. Unread notes use the night or day content
        // colour.
        if (note.isReaded()) {
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        } else {
            tvTitle.setTextColor(StyleUtils.getColor(mContext, R.color.white, R.color.noteitem_content_text));
        }

        itemView.setBackgroundColor(StyleUtils.getColor(mContext, R.color.upbarview_night_bg, R.color.white));
        View divider = itemView.findViewById(R.id.divider);
        // When enabled, the divider gets the section-line resource and then a night or day colour,
        // and the colour set last is what remains as its background.
        if (this.isShowSelfNoteListDivider()) {
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
            divider.setBackgroundColor(StyleUtils.getColor(mContext, R.color.common_light_gap_bg_night, R.color.sectionline_normal_bg));
        } else {
            divider.setVisibility(View.GONE);
        }
        return itemView;
    }


    /**
     * Tags the view with the entity for adverts and videos, and with the URL otherwise. When
     * loading finishes, it reports small images to the checker. Byte size comes from
     * getAllocationByteCount from KitKat on and from rowBytes × height before that. For example, a
     * 200×200 RGB_565 bitmap is 200 × 2 × 200 = 80000 bytes and passes, while a 150-pixel-wide
     * image triggers the callback whatever its size.
     */
    private void LoadImage(String image, ImageView view,
                           DisplayImageOptions option, Entity entity, final ImageCheckListener listener) {
        if (entity instanceof CYAdvertisement) {
            view.setTag(entity);
        } else if (entity instanceof VideoInfo) {
            view.setTag(entity);
        } else {
            view.setTag(image);
        }
        ImageLoaderUtils.createImageLoader(mContext).displayImage(image, view, option, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                int bitmapSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    bitmapSize = loadedImage.getAllocationByteCount();
                else
                    bitmapSize = loadedImage.getRowBytes() * loadedImage.getHeight();
                if ((loadedImage.getWidth() < 160 || loadedImage.getHeight() < 160 || bitmapSize < 3 * 1024) && listener != null) {
                    listener.OnImageSizeTooSmall();
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    /**
     * Exactly one of the two lists is expected to be non-null. A count of 1 fills the large
     * holder4, a count of 2 fills holders 1 and 2, and any other count fills holders 1 to 3 and
     * ignores items past the third. If both lists were given, both counts stay 0 and all three
     * strip holders are cleared. Any exception is printed and the row stays partly bound.
     */
    private void showPics(ImageViewHolder holder1, ImageViewHolder holder2, ImageViewHolder holder3, ImageViewHolder holder4, List<String> imageList, List<VideoInfo> videoInfoList) {
        try {
            int images_size = 0;
            int videos_size = 0;
            if (imageList != null && videoInfoList == null) {
                images_size = imageList.size();
            } else if (imageList == null && videoInfoList != null) {
                videos_size = videoInfoList.size();
            }
            // For one video, the play overlay shows on the large image. For one image, it stays
            // hidden from the bind reset.
            if (images_size == 1 || videos_size == 1) {
                if (videos_size == 1) {
                    holder4.imgVideo.setVisibility(View.VISIBLE);
                }
                holder4.imgRelativeLayout.setVisibility(View.VISIBLE);
                setSingleImg(images_size == 0 ? null : imageList.get(0), videos_size == 0 ? null : videoInfoList.get(0), holder4, listPicOptions);
            } else if (images_size == 2 || videos_size == 2) {
                holder4.imgVideo.setVisibility(View.GONE);
                holder4.imgRelativeLayout.setVisibility(View.GONE);
                // Play overlays appear only for video lists. For image lists, setSingleImg hides
                // each overlay.
                if (videos_size == 2) {
                    holder1.imgVideo.setVisibility(View.VISIBLE);
                    holder2.imgVideo.setVisibility(View.VISIBLE);
                }
                setSingleImg(images_size == 0 ? null : imageList.get(0), videos_size == 0 ? null : videoInfoList.get(0), holder1, listPicOptions);
                setSingleImg(images_size == 0 ? null : imageList.get(1), videos_size == 0 ? null : videoInfoList.get(1), holder2, listPicOptions);
            } else {
                // Also covers a count of 0, where all three calls receive null and hide their
                // holders.
                if (videos_size >= 3) {
                    holder1.imgVideo.setVisibility(View.VISIBLE);
                    holder2.imgVideo.setVisibility(View.VISIBLE);
                    holder3.imgVideo.setVisibility(View.VISIBLE);
                }
                holder4.imgContainer.setVisibility(View.GONE);
                holder4.imgVideo.setVisibility(View.GONE);
                holder4.imgRelativeLayout.setVisibility(View.GONE);
                setSingleImg(images_size == 0 ? null : imageList.get(0), videos_size == 0 ? null : videoInfoList.get(0), holder1, listPicOptions);
                setSingleImg(images_size == 0 ? null : imageList.get(1), videos_size == 0 ? null : videoInfoList.get(1), holder2, listPicOptions);
                setSingleImg(images_size == 0 ? null : imageList.get(2), videos_size == 0 ? null : videoInfoList.get(2), holder3, listPicOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, a reward of 3 gives false in the "stocks" category and true elsewhere, and a
     * reward of 0 gives false in both.
     */
    private boolean showShangIcon(ForumNote note) {
        if (note.getCategoryId().equals("stocks")) {
            return note.getUserReward() == DASHANG_STOCKS_REWARD_VALUE;
        } else {
            return note.getUserReward() >= DASHANG_NOT_STOCKS_REWARD_VALUE;
        }
    }

    /**
     * A video's thumbnail URL replaces any image URL. The image view is tagged with the video or
     * the URL, and the async callbacks compare that tag so a recycled view is not painted with a
     * stale result. An empty URL hides the image and its play overlay, but the load still runs
     * with the empty URI.
     */
    private void setSingleImg(String image, VideoInfo videoInfo, ImageViewHolder imageViewHolder, DisplayImageOptions option) {
        if (videoInfo != null) {
            image = videoInfo.getThumbUrl();
        }
        if (!TextUtils.isEmpty(image)) {
            imageViewHolder.imgContainer.setVisibility(View.VISIBLE);
            if (videoInfo != null) {
                imageViewHolder.imgContainer.setTag(videoInfo);
            } else {
                imageViewHolder.imgContainer.setTag(image);
                imageViewHolder.imgVideo.setVisibility(View.GONE);
            }
        } else {
            imageViewHolder.imgContainer.setVisibility(View.GONE);
            imageViewHolder.imgVideo.setVisibility(View.GONE);
        }
        // The placeholder is set before loading, so a slow load never shows the previous
        // occupant's bitmap.
        imageViewHolder.imgContainer.setImageResource(R.drawable.image_default_loading);
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
        final String imgUrl = image;
        if (option != null) {
            imageLoader.displayImage(imgUrl, imageViewHolder.imgContainer, option, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Resets to the placeholder only while the view still belongs to this video or
                    // URL.
                    if (imageViewHolder.imgContainer.getTag() != null &&
                            (imageViewHolder.imgContainer.getTag().equals(videoInfo) || imageViewHolder.imgContainer.getTag().equals(imgUrl))) {
                        imageViewHolder.imgContainer.setImageResource(R.drawable.image_default_loading);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageViewHolder.imgContainer.getTag() != null &&
                            (imageViewHolder.imgContainer.getTag().equals(videoInfo) || imageViewHolder.imgContainer.getTag().equals(imgUrl))) {
                        imageViewHolder.imgContainer.setImageResource(R.drawable.image_default_loading);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // On a match, bitmaps under 160 pixels in either dimension are hidden rather
                    // than shown, and for videos so is the play overlay. On a mismatch, the view
                    // now belongs to another item, so the bitmap is cleared.
                    if (view.getTag() != null && (view.getTag().equals(videoInfo)
                            || view.getTag().equals(imgUrl))) {
                        if (loadedImage != null) {
                            if (loadedImage.getWidth() < 160 || loadedImage.getHeight() < 160) {
                                imageViewHolder.imgContainer.setVisibility(View.GONE);
                                if (videoInfo != null) {
                                    imageViewHolder.imgVideo.setVisibility(View.GONE);
                                }
                            } else {
                                imageViewHolder.imgContainer.setImageBitmap(loadedImage);
                            }
                        }
                    } else {
                        imageViewHolder.imgContainer.setImageBitmap(null);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Only the automatic and Wi-Fi picture modes depend on the connection. NONE and any other mode
     * are returned unchanged.
     */
    private ViewPictureModeEnum getShowPictureTypeForForumNoteList(ViewPictureModeEnum showImageType) {
        // 只有在 无图模式，或wifi自动加载图片，wifi各种模式的情况下有图的判断。
        switch (showImageType) {
            case AUTO:
            case WIFIBIG:
            case WIFISMALL:
                // 如果非Wifi，直接呈现无图模式。
                if (ContextUtils.getConnectionType(mContext) != 2) {
                    showImageType = ViewPictureModeEnum.NONE;
                }
                break;
            default:
                break;
        }
        return showImageType;
    }

    /**
     * 微吧空帖子列表的列表子项
     */
    private View getMicrobbsEmptyNoteListView(View convertView,
                                              Entity entity, int index) {

        // Only inflates or recycles the empty placeholder layout, and binds nothing from the
        // entity or position.
        View itemView;
        if (convertView != null && convertView.getId() == R.layout.microbbs_note_emptyitem) {
            itemView = convertView;
        } else {
            itemView = View.inflate(mContext, R.layout.microbbs_note_emptyitem,
                    null);
            itemView.setId(R.layout.microbbs_note_emptyitem);
        }
        return itemView;
    }

    /**
     * 获取天涯号的列表子项
     */
    private View getTyAccountView(View convertView, Entity entity) {

        // Official-account row: avatar, name, latest content title, a "new" badge and one
        // subscribe-state button.
        View itemView;

        if (convertView != null
                && convertView.getId() == R.layout.officialinfo_of_list_item) {
            itemView = convertView;
        } else {
            itemView = View.inflate(mContext,
                    R.layout.officialinfo_of_list_item, null);
            itemView.setId(R.layout.officialinfo_of_list_item);
        }

        ImageView blogInfoImage = (ImageView) itemView
                .findViewById(R.id.blog_info_image);
        final TextView headerText = (TextView) itemView
                .findViewById(R.id.image_head_text);
        TextView blogInfoName = (TextView) itemView
                .findViewById(R.id.blog_info_name);
        TextView subLastestContentTitle = (TextView) itemView
                .findViewById(R.id.sub_lastest_content_title);
        TextView tvNew = (TextView) itemView.findViewById(R.id.tv_new);
        TextView txtSubscribe = (TextView) itemView
                .findViewById(R.id.txt_subscribe_text);
        TextView txtUnsubscribe = (TextView) itemView
                .findViewById(R.id.txt_unsubscribe_text);
        // The subscribe button copies the unsubscribe button's layout width and height, so both
        // take the same space whichever one is visible.
        ViewGroup.LayoutParams paramsUnsubscribe = txtUnsubscribe.getLayoutParams();
        ViewGroup.LayoutParams paramsSubscribe = txtSubscribe.getLayoutParams();
        paramsSubscribe.width = paramsUnsubscribe.width;
        paramsSubscribe.height = paramsUnsubscribe.height;
        final OfficialSubscribeBo item = (OfficialSubscribeBo) entity;
        // Both buttons carry the item, so the shared order listener knows which account to change.
        // The listener is only attached when one has been set.
        txtSubscribe.setTag(item);
        txtUnsubscribe.setTag(item);
        if (mOrderClickListener != null) {
            txtSubscribe.setOnClickListener(mOrderClickListener);
            txtUnsubscribe.setOnClickListener(mOrderClickListener);
        }
        final String name = item.getName();
        final String imageUrl = item.getImageUrl();
        boolean subscribe = item.getSubscribe();
        blogInfoName.setText(name);
        subLastestContentTitle.setText(item.getLatestContentTitle());
        // The default icon and an empty header letter are set first, so a recycled row never shows
        // the previous account's picture or letter.
        blogInfoImage.setImageResource(StyleUtils
                .getDefaultNewMicrobbsIconRes(mContext));
        tvNew.setVisibility(View.GONE);
        // Only an isNew value of exactly 1 shows the badge, and any other value leaves it hidden.
        if (item.getIsNew() == 1)
            tvNew.setVisibility(View.VISIBLE);
        headerText.setText(null);
        BitmapUtils.setRoundedCornerBitmap(blogInfoImage, 6.0F);

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(imageUrl, blogInfoImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // When the avatar fails to load, the first character of the name stands in for
                    // it. For example, a name starting with "Q" shows "Q".
                    if (!TextUtils.isEmpty(name)) {
                        String headerString = name.charAt(0) + "";
                        headerText.setText(headerString);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null)
                        headerText.setText(null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if (!TextUtils.isEmpty(name)) {
            // With no image URL, the letter placeholder is shown at once and nothing is loaded.
            String headerString = name.charAt(0) + "";
            headerText.setText(headerString);
        }


        // The account whose name equals the wonderful-activities string shows neither button.
        // Every other account shows unsubscribe when subscribed and subscribe otherwise.
        if (mContext.getResources().getString(R.string.wonderful_activities)
                .equals(name)) {
            txtSubscribe.setVisibility(View.GONE);
            txtUnsubscribe.setVisibility(View.GONE);
        } else if (subscribe) {
            txtSubscribe.setVisibility(View.GONE);
            txtUnsubscribe.setVisibility(View.VISIBLE);
        } else {
            txtSubscribe.setVisibility(View.VISIBLE);
            txtUnsubscribe.setVisibility(View.GONE);
        }

        blogInfoName.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        itemView.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        itemView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return itemView;
    }

    /**
     * Person row in search results. It reuses the passed view only when it was inflated from the
     * contact layout.
     */
    private View getUserView(View view, Entity entity) {
        PeopleBo people = (PeopleBo) entity;

        if (view == null || view.getId() != R.layout.list_item_search_contact) {
            view = View.inflate(mContext, R.layout.list_item_search_contact,
                    null);
            view.setId(R.layout.list_item_search_contact);
        }
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_name);
        txtTitle.setText(people.getUserName());
        txtTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        ImageView ivSex = (ImageView) view.findViewById(R.id.iv_sex);
        ivSex.setVisibility(View.VISIBLE);
        // A sex value of 1 shows gender_1, 2 shows gender_0, and any other value hides the icon.
        if (people.getSex() == 1) {
            ivSex.setImageResource(R.drawable.gender_1);
        } else if (people.getSex() == 2) {
            ivSex.setImageResource(R.drawable.gender_0);
        } else {
            ivSex.setVisibility(View.GONE);
        }
        TextView txtMarkpeople = (TextView) view
                .findViewById(R.id.txt_mark_people_text);
        TextView txtCancelMarkpeople = (TextView) view
                .findViewById(R.id.txt_cancel_mark_people_text);
        // A follow value of 0 shows the follow button and 1 shows the cancel button. Any other
        // value hides both.
        txtMarkpeople
                .setVisibility(people.getFollow() == 0 ? View.VISIBLE
                        : View.GONE);
        txtCancelMarkpeople
                .setVisibility(people.getFollow() == 1 ? View.VISIBLE
                        : View.GONE);
        txtMarkpeople.setTag(people);
        txtCancelMarkpeople.setTag(people);
        txtMarkpeople.setOnClickListener(mOrderClickListener);
        txtCancelMarkpeople.setOnClickListener(mOrderClickListener);
        TextView txtFanPeople = (TextView) view
                .findViewById(R.id.tv_friends_count);
        txtFanPeople.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
        // Fans above 10000 are passed as whole units of ten thousand. For example, 25300 passes 2
        // into the fans_count_wan format.
        if (people.getFansNum() > 10000) {
            txtFanPeople.setText(String.format(mContext.getResources()
                    .getString(R.string.fans_count_wan), people.getFansNum() / 10000));
        } else {
            txtFanPeople.setText(String.format(
                    mContext.getResources().getString(R.string.fans_count),
                    people.getFansNum()));
        }
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        // The default avatar is set first, so a recycled row never shows the previous person's
        // picture. The helper then loads the real one only when the user has avatars enabled.
        avatar.setImageResource(R.drawable.useravatar);
        if (UserConfigurationUtils.getConfig(mContext).isDisplayAvatar() && avatarAdapterHelper != null)
            avatarAdapterHelper.showAvatar(avatar, people.getUserId());

        view.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return view;
    }

    /**
     * Micro-forum search row: name, HTML-stripped description or the default description, member
     * and article counts, update time, a private-forum icon and an unread dot.
     */
    private View getBuluView(View convertView, Entity entity) {
        MicrobbsBo bo = (MicrobbsBo) entity;
        View view;
        if (convertView != null && convertView.getId() == R.layout.list_item_search_microbbs) {
            view = convertView;
        } else {
            view = View.inflate(mContext, R.layout.list_item_search_microbbs, null);
            view.setId(R.layout.list_item_search_microbbs);
        }

        ImageView imgHead = (ImageView) view.findViewById(R.id.img_head);

        TextView titleView = (TextView) view.findViewById(R.id.title);

        ImageView secretIcon = (ImageView) view.findViewById(R.id.secret_icon);

        ImageView unread_icon = (ImageView) view.findViewById(R.id.unread_icon);

        TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);

        TextView memberCountView = (TextView) view.findViewById(R.id.member_count);

        TextView articleCountView = (TextView) view.findViewById(R.id.article_count);

        TextView timeView = (TextView) view.findViewById(R.id.time);

        String description = bo.getDesc();

        if (!TextUtils.isEmpty(description)) {
            subtitleView.setText(WidgetUtils.removeHtmlSymbol(description));
        } else {

            subtitleView.setText(R.string.default_bbs_description);
        }

        memberCountView.setText(String.valueOf(bo.getMemberCount()));
        articleCountView.setText(String.valueOf(bo.getArticleCount()));
        long updateTime = bo.getUpdateTime();
        if (updateTime != 0) {
            timeView.setText(FeedViewUtil.getTimeDesc(mContext, updateTime));
        }
        titleView.setText(bo.getName());

        // 是否是私密微吧
        secretIcon.setVisibility(bo.getPermission() == 3 ? View.VISIBLE : View.GONE);

        final String bgUrl = bo.getIconImageUrl();
        unread_icon.setVisibility((bo.getUnReadCount() > 0) ? View.VISIBLE : View.GONE);
        // The default icon goes in before the async load, so recycled rows never show the previous
        // forum's icon.
        imgHead.setImageResource(
                StyleUtils.getDefaultMicrobbsIconRes(mContext));
        if (!TextUtils.isEmpty(bgUrl)) {
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(bgUrl, imgHead);
        }
        titleView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        subtitleView.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        memberCountView.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        articleCountView.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        view.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return view;
    }

    /**
     * Always inflates a new row and ignores convertView.
     */
    private View getBlogView(View convertView, Entity entity) {
        BlogBo bo = (BlogBo) entity;
        View view = View.inflate(mContext, R.layout.search_recommend_blog_item, null);

        view.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.template_7_8_marginleft), 0, 0, 0);

        TextView nameView = (TextView) view.findViewById(R.id.blog_name_tv);
        // The search highlight markers <em> and </em> are removed from the name. For example, "my
        // <em>blog</em>" becomes "my blog".
        nameView.setText(bo.getBlogName().replace("<em>", "").replace("</em>", ""));
        nameView.setTextColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.font_maincolor)));
        view.setTag(bo);

        TextView rssCountView = (TextView) view.findViewById(R.id.blog_rss_count);
        rssCountView.setText(mContext.getString(R.string.rsscount, bo.getRssCount()));
        rssCountView.setTextColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white, R.color.template_11_subtitle_textcolor)));
        ImageView imageView = (RoundedImageView) view.findViewById(R.id.avatar);
        String urlView = bo.getUrl();
        // Without a URL, the blog placeholder is set directly. With one, the blog options show the
        // same placeholder while loading and after a failure.
        if (urlView != null && !TextUtils.isEmpty(urlView)) {
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(urlView, imageView, blogImageOptions);
        } else {
            imageView.setImageResource(R.drawable.ic_p_blog);
        }
        return view;
    }

    /**
     * Module row: name, star toggle, icon and a combined article, reply and member count line.
     */
    private View getModuleView(View convertView, Entity entity) {

        View availableView;
        if (convertView == null || convertView.getId() != R.layout.modulelist_child_item) {
            availableView = View.inflate(mContext, R.layout.modulelist_child_item, null);
            availableView.setId(R.layout.modulelist_child_item);
        } else {
            availableView = convertView;
        }

        TextView title = (TextView) availableView.findViewById(R.id.title);
        ForumModule forumModule = (ForumModule) entity;

        title.setText(forumModule.getName());
        title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        ImageView mark = (ImageView) availableView.findViewById(R.id.mark);
        mark.setOnClickListener(onClickListener);
        mark.setVisibility(View.VISIBLE);
        // The star is tagged and shown only when a collected list exists and the user is logged
        // in. It shows star_on if the module is in that list or is flagged as added.
        if (mCollectedCategory != null
                && LoginUserManager.isLogined(configuration)) {

            mark.setVisibility(View.VISIBLE);
            mark.setTag(forumModule);

            if (mCollectedCategory.contains(forumModule) || forumModule.isAdd()) {
                mark.setImageResource(R.drawable.star_on);
            } else {
                mark.setImageResource(R.drawable.star_off);
            }
        } else {
            // With a null tag, a stray click is ignored by onClickListener.
            mark.setTag(null);
            mark.setVisibility(View.GONE);
        }

        ImageView avatar = (ImageView) availableView.findViewById(R.id.avatar);
        String moduleUrl = forumModule.getIconImageUrl();
        if (!TextUtils.isEmpty(moduleUrl)) {
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(moduleUrl, avatar);
        } else {
            // Modules without an icon URL use a state-list drawable chosen from the module id.
            avatar.setImageDrawable(StateListDrawableHelper.getStateListDrawable(mContext, StateListDrawableEnum.from(forumModule.getId())));
        }
        TextView tvFansCount = (TextView) availableView.findViewById(R.id.tv_fans_count);
        tvFansCount.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
        // Counts above 10000 become whole units of ten thousand followed by "万". For example,
        // 123456 articles show as "12万".
        String articleCount = forumModule.get_articleCount() > 10000 ? forumModule.get_articleCount() / 10000 + "万" : String.valueOf(forumModule.get_articleCount());
        String moduleReplyCount = forumModule.get_replyCount() > 10000 ? forumModule.get_replyCount() / 10000 + "万" : String.valueOf(forumModule.get_replyCount());
        String memberCount = forumModule.get_memberCount() > 10000 ? forumModule.get_memberCount() / 10000 + "万" : String.valueOf(forumModule.get_memberCount());
        tvFansCount.setText(String.format(mContext.getString(R.string.search_forum_moudle_desc), articleCount, moduleReplyCount, memberCount));

        availableView.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        availableView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return availableView;
    }

    /**
     * Shared by every module star. It forwards only ForumModule tags to the mark listener, so
     * stars hidden with a null tag trigger nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof ForumModule) {
                ForumModule categoryValue = (ForumModule) tag;
                listener.onMarkModule(categoryValue);
            }
        }
    };


    /**
     * 搜索结果中帖子的列表子项
     */
    private View getSearchNoteListView(View convertView, Entity entity, int index) {
        // Search-result note row. Two author blocks receive the same data, but only
        // ll_forum_module is left visible, and all picture containers are hidden.
        ForumNote note = (ForumNote) entity;
        View itemView;
        if (convertView != null && convertView.getId() == R.layout.recommend_list_item) {
            itemView = convertView;
        } else {
            itemView = View.inflate(mContext, R.layout.recommend_list_item, null);
            itemView.setId(R.layout.recommend_list_item);
        }

        if (!(entity instanceof ForumNote)) {
            return itemView;
        }

        TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
        FrameLayout img_layout = (FrameLayout) itemView.findViewById(R.id.img_layout);
        ImageView imgLeft = (ImageView) itemView.findViewById(R.id.img);
        ImageView img_video = (ImageView) itemView.findViewById(R.id.img_video);
        ImageView iv1 = (ImageView) itemView.findViewById(R.id.image_1);
        ImageView iv2 = (ImageView) itemView.findViewById(R.id.image_2);
        ImageView iv3 = (ImageView) itemView.findViewById(R.id.image_3);
        ImageView iv_play = (ImageView) itemView.findViewById(R.id.img_video1);
        ImageView iv_play2 = (ImageView) itemView.findViewById(R.id.img_video2);
        ImageView iv_play3 = (ImageView) itemView.findViewById(R.id.img_video3);
        LinearLayout pic = (LinearLayout) itemView.findViewById(R.id.pics_layout);

        RelativeLayout block = (RelativeLayout) itemView.findViewById(R.id.ll_forum_module);
        CircleAvatarImageView ivAvatar2 = (CircleAvatarImageView) block.findViewById(R.id.avartar);
        TextView tvWriter2 = (TextView) block.findViewById(R.id.writer);
        TextView tvTime2 = (TextView) block.findViewById(R.id.time_tv);
        TextView tvBrowserCount = (TextView) block.findViewById(R.id.brower_count_tv);
        ImageView hotNoteIv2 = (ImageView) block.findViewById(R.id.hot_note_iv);
        TextView tvEvaluateCount2 = (TextView) block.findViewById(R.id.reply_count_tv);

        RelativeLayout block2 = (RelativeLayout) itemView.findViewById(R.id.title_forum_module);
        CircleAvatarImageView ivAvatar = (CircleAvatarImageView) block2.findViewById(R.id.avartar);
        TextView tvWriter = (TextView) block2.findViewById(R.id.writer);
        TextView tvTime = (TextView) block2.findViewById(R.id.time_tv);
        TextView tvBrowserCount2 = (TextView) block2.findViewById(R.id.brower_count_tv);
        TextView tvEvaluateCount = (TextView) block2.findViewById(R.id.reply_count_tv);
        ImageView hotNoteIv = (ImageView) block2.findViewById(R.id.hot_note_iv);

        View divider = itemView.findViewById(R.id.divider);
        View tv_test3 = block.findViewById(R.id.time_div);
        View tv_test1 = block2.findViewById(R.id.time_div);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        // Recomputes the same three-across thumbnail size as initImageSize on every bind, and
        // applies it to the left image and the three strip images even though they are hidden
        // below.
        int TemplateImgWidth = 0, TemplateImgHeight = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        TemplateImgWidth = (dm.widthPixels - ContextUtils.dip2px(mContext, 42)) / 3;
        TemplateImgHeight = TemplateImgWidth * 2 / 3;

        // 设置宽高
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(TemplateImgWidth,
                TemplateImgHeight);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(TemplateImgWidth,
                TemplateImgHeight);
        layoutParams2.leftMargin = ContextUtils.dip2px(mContext, 9);
        imgLeft.setLayoutParams(layoutParams2);
        iv1.setLayoutParams(layoutParams);
        iv2.setLayoutParams(layoutParams2);
        iv3.setLayoutParams(layoutParams2);

        // When the author name is empty, the row falls back to the note's user id and user name
        // for the avatar and the writer label.
        int userId = note.getAuthorId();
        String showname = note.getAuthor();
        if (TextUtils.isEmpty(showname)) {
            userId = note.getUserId();
            showname = note.getUserName();
        }
        AvatarImageUtils.showAvatar(mContext, ivAvatar2, userId);
        ivAvatar2.setUserId(userId);
        ivAvatar2.setUserName(showname);
        // Each bind creates new user-click listeners instead of reusing the shared instance from
        // the normal note rows.
        ivAvatar2.setOnClickListener(new OnClickUserListener((Activity) mContext));
        AvatarImageUtils.showAvatar(mContext, ivAvatar, userId);

        ivAvatar.setUserId(userId);
        ivAvatar.setUserName(showname);
        ivAvatar.setOnClickListener(new OnClickUserListener((Activity) mContext));

        String title = note.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = note.getOriginTitle();
        }
        // Unlike the normal rows, this is a substring test on the note type. Any note type
        // containing the QA word shows the QA sign in both blocks.
        if (note.getNoteType() != null && note.getNoteType().contains("问答")) {
            hotNoteIv2.setImageResource(R.drawable.ic_wenda_note_sign);
            hotNoteIv.setImageResource(R.drawable.ic_wenda_note_sign);
            hotNoteIv2.setVisibility(View.VISIBLE);
            hotNoteIv.setVisibility(View.VISIBLE);
        } else {
            hotNoteIv2.setVisibility(View.GONE);
            hotNoteIv.setVisibility(View.GONE);
        }

        StringBuilder noteTitle = new StringBuilder();
        noteTitle.append(title);
        SpannableString spannableTitle = new SpannableString(noteTitle);


        // Only the article tag is applied here. Vote, diamond, serial and QA markers are not added
        // to search titles.
        if (note.isArticle()) {
            spannableTitle = new SpannableString(mContext.getResources().getString(R.string.article) + " "
                    + spannableTitle);
            Drawable wkdz = mContext.getResources().getDrawable(R.drawable.tyh);
            wkdz.setBounds(0, 0, wkdz.getIntrinsicWidth(), wkdz.getMinimumHeight());
            spannableTitle.setSpan(new VerticalImageSpan(wkdz), 0, mContext.getResources().getString(R.string.article).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spannableTitle);
        } else {
            tvTitle.setText(title);
        }


        UserConfigurationUtils.getConfig(mContext).getViewPicMode();

        imgLeft.setVisibility(View.GONE);
        img_layout.setVisibility(View.GONE);
        block2.setVisibility(View.GONE);
        block.setVisibility(View.VISIBLE);
        pic.setVisibility(View.GONE);
        // Writer labels here are tagged with the resolved user id, whereas in normal note rows the
        // tag is the whole note.
        tvWriter2.setTag(userId);
        tvWriter2.setText(showname);

        tvWriter2.setOnClickListener(new OnClickUserListener((Activity) mContext));
        tvWriter.setTag(userId);
        tvWriter.setText(showname);
        tvWriter.setOnClickListener(new OnClickUserListener((Activity) mContext));
        // Both blocks show the same event-style time and the same browse and reply counts, so
        // whichever block is visible reads the same.
        String timeStr = note.getComposetime();
        timeStr = DateUtils.getEventMsgTime(timeStr);
        tvTime2.setText(timeStr);
        tvTime.setText(timeStr);
        tvBrowserCount2.setText(StringUtils.bigNumberFormat(note.getClickCount()));
        tvBrowserCount.setText(StringUtils.bigNumberFormat(note.getClickCount()));
        tvEvaluateCount2.setText(StringUtils.bigNumberFormat(note.getReplyCount()));
        tvEvaluateCount.setText(StringUtils.bigNumberFormat(note.getReplyCount()));

        if (note.isReaded()) {
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        } else {
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        }
        divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
        tv_test3.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(mContext));
        tv_test1.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(mContext));
        divider.setVisibility(View.VISIBLE);
        // The row itself carries the note as its tag.
        itemView.setTag(note);
        itemView.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext, R.drawable.listitem_bg_night,
                R.drawable.listitem_bg));
        return itemView;
    }

    /**
     * Shares the notelist_item layout and its stamped id with forum-note rows, so either kind can
     * recycle the other's view. There are no title tags or avatar click here, and the title always
     * uses the unread colour.
     */
    protected View getUserArticleListView(View convertView, Entity entity,
                                          int index) {
        UserArticle note = (UserArticle) entity;
        View view;
        if (convertView != null && convertView.getId() == R.layout.notelist_item) {
            view = convertView;
        } else {
            view = View.inflate(mContext, R.layout.notelist_item, null);
            view.setId(R.layout.notelist_item);
        }
        if (!(entity instanceof UserArticle)) {
            return view;
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvWriter = (TextView) view.findViewById(R.id.writer);
        TextView tvTime = (TextView) view.findViewById(R.id.time);
        TextView tvBrowerCount = (TextView) view.findViewById(R.id.brower_count);
        TextView tvReplyCount = (TextView) view.findViewById(R.id.reply_count);
        CircleAvatarImageView ivAvatar = (CircleAvatarImageView) view.findViewById(R.id.avartar);
        AvatarImageUtils.showNoteContentAvatar(mContext, ivAvatar,
                note.getAuthorId(), null);
        String title = note.getTitle();
        if (TextUtils.isEmpty(title)) {
            String originTitle = note.getOriginTitle();
            if (!TextUtils.isEmpty(originTitle)) {
                title = originTitle;
            }
        }
        // Same title fallback and 34-character truncation as forum-note rows.
        tvTitle.setText(DeviceUtils.isNoteAlterMode() && title.length() > 34 ? title
                .substring(0, 34) + "..." : title);
        tvTitle.setTextColor(StyleUtils.getColor(mContext, R.color.white, R.color.noteitem_content_text));

        tvWriter.setText(note.getAuthor());
        tvBrowerCount.setVisibility(isCountViewEnabled ? View.VISIBLE
                : View.GONE);

        setNumbers(tvBrowerCount, tvReplyCount, note);
        String timeStr;
        // Same time-source rule as forum-note rows: "Default" shows the reply time and any other
        // type shows the compose time.
        if ("Default".equals(type)) {
            timeStr = note.getReplytime();
        } else {
            timeStr = note.getComposetime();
        }

        if (!TextUtils.isEmpty(timeStr)) {
            tvTime.setText(TimeUtil.parseNatureTime(timeStr));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        view.setBackgroundColor(StyleUtils.getColor(mContext, R.color.upbarview_night_bg, R.color.white));
        View divider = view.findViewById(R.id.divider);
        if (this.isShowSelfNoteListDivider()) {
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
            divider.setBackgroundColor(StyleUtils.getColor(mContext, R.color.common_light_gap_bg_night, R.color.sectionline_normal_bg));
        } else {
            divider.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The order of instanceof checks decides the row type. MicrobbsBo appears in both tables with
     * different rows, and anything unmatched in normal mode goes to the forum-note row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = mEntities.get(position);

        if (isForSearch) {
            if (entity instanceof MicrobbsBo) {
                return getBuluView(convertView, entity);
            } else if (entity instanceof PeopleBo) {
                return getUserView(convertView, entity);
            } else if (entity instanceof BlogBo) {
                return getBlogView(convertView, entity);
            } else if (entity instanceof ForumModule) {// 模块
                return getModuleView(convertView, entity);
            } else if (entity instanceof OfficialSubscribeBo) {// 天涯号
                return getTyAccountView(convertView, entity);
            } else {
                return getSearchNoteListView(convertView, entity, position);
            }
        } else if (entity instanceof MicrobbsBo) {

            return getMicrobbsEmptyNoteListView(convertView, entity, position);
        } else if (entity instanceof UserArticle) {
            return getUserArticleListView(convertView, entity, position);
        } else {
            return getNoteListView(convertView, entity, position);
        }
    }

    /**
     * The list type consulted on every forum-note and article bind.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Recolours the title of the tapped row at once, without a rebind. The colour then persists
     * through later binds only if the note's read flag is also set.
     */
    @Override
    public void onNoteReaded(View clickedView, ForumNote readedNote) {
        TextView tvTitle = (TextView) clickedView.findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on hidden images are ignored.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getTag() instanceof VideoInfo) {
            VideoInfo videoInfo = (VideoInfo) view.getTag();
            if (videoInfo != null) {
                videoInfo.getVideoUrl();
            }
        } else {
            ArrayList<Entity> imgList = new ArrayList<>();
            int Index = 0;
            // The clicked image sits in a strip FrameLayout or in the imgOne RelativeLayout. The
            // grandparent is the container whose children are searched by image id.
            View parent = null;
            View grandParent = null;
            if (view.getParent() instanceof FrameLayout) {
                parent = (FrameLayout) view.getParent();
            } else if (view.getParent() instanceof RelativeLayout) {
                parent = (RelativeLayout) view.getParent();
            }
            if (parent.getParent() instanceof LinearLayout) {
                grandParent = (LinearLayout) parent.getParent();
            } else if (parent.getParent() instanceof RelativeLayout) {
                grandParent = (RelativeLayout) parent.getParent();
            }

            // In normal mode, strip frames and imgOne always carry the note, so this branch opens
            // the note's slide-picture page. A non-empty spread item replaces the category id, and
            // a positive spread article id replaces the note id.
            if (!mIsMicroBBS && parent.getTag() != null && parent.getTag() instanceof ForumNote) {
                ForumNote noteBo = (ForumNote) parent.getTag();
                String modelId = noteBo.getCategoryId();
                int noteId = noteBo.getNoteId();
                if (!TextUtils.isEmpty(noteBo.getSpreadItem())) {
                    modelId = noteBo.getSpreadItem();
                }
                if (noteBo.getSpreadArtid() > 0) {
                    noteId = noteBo.getSpreadArtid();
                }
                String picturesUrl = QingConnecor.getBaseSlidePictureURL(mContext, modelId, noteId, noteBo.getUserId(), true, 50, "1");
                ActivityBuilder.showPictureActivity(mContext, null, null, 0, picturesUrl, noteBo);
            } else {

                if (view.getId() == IMAGE_ID_4) {// 点击第四张图片走这里 其余的走else
                    if (grandParent != null) {
                        if (view.getVisibility() == View.VISIBLE) {
                            RalvonexImage img = new RalvonexImage();
                            Index = 0;
                            String origUrl = (String) view.getTag(); // 取出view的tag,这里tag存的是主贴图的小图url

                            if (!TextUtils.isEmpty(origUrl)) {
                                // Medium and large URLs come from the small one by path
                                // substitution. For example, ".../s/a.jpg" gives ".../m/a.jpg" and
                                // ".../l/a.jpg".
                                String originalImg = origUrl.replaceAll("/s/", "/m/");
                                String largeImg = origUrl.replaceAll("/s/", "/l/");
                                img.setSmallUri(origUrl);
                                img.setMiddleUri(originalImg);
                                img.setLargeUri(largeImg);
                                imgList.add(img);
                            }

                        }
                    }

                } else {

                    // Collects every visible strip image in id order. Index is the list size just
                    // before the clicked image's entry is added, so tapping the second of three
                    // visible images opens the viewer at 1. Images with empty tags are skipped and
                    // never counted.
                    for (int i = IMAGE_ID_1; i <= IMAGE_ID_3; i++) {
                        if (grandParent != null) {
                            View v = grandParent.findViewById(i);
                            if (v.getVisibility() == View.VISIBLE) {
                                RalvonexImage img = new RalvonexImage();
                                if (i == view.getId()) {
                                    Index = imgList.size();
                                }
                                String origUrl = (String) v.getTag(); // 取出view的tag,这里tag存的是主贴图的小图url
                                if (!TextUtils.isEmpty(origUrl)) {
                                    String originalImg = origUrl.replaceAll("/s/", "/m/");
                                    String largeImg = origUrl.replaceAll("/s/", "/l/");
                                    img.setSmallUri(origUrl);
                                    img.setMiddleUri(originalImg);
                                    img.setLargeUri(largeImg);
                                    imgList.add(img);
                                }
                            }
                        }
                    }

                }
                // The viewer opens only when at least one URL was collected.
                if (imgList.size() > 0) {
                    ActivityBuilder.showPictureActivity(mContext, null, imgList, Index, null);
                }
            }
        }
    }


    /**
     * Read on each forum-note and article bind, so rows already on screen change only when
     * redrawn.
     */
    public void setShowSelfNoteListDivider(boolean showSelfNoteListDivider) {
        this.showSelfNoteListDivider = showSelfNoteListDivider;
    }

    public boolean isShowSelfNoteListDivider() {
        return showSelfNoteListDivider;
    }

    /**
     * Groups the views of one picture slot during a single bind. It is not stored on the row.
     * Strip slots use imgLayout, while the large slot uses imgRelativeLayout.
     */
    class ImageViewHolder {
        private FrameLayout imgLayout;
        private ImageView imgContainer;
        private ImageView imgVideo;
        private RelativeLayout imgRelativeLayout;
    }

    /**
     * Replaces the list reference only. The caller has to call notifyDataSetChanged for the
     * ListView to redraw.
     */
    public void setData(List<Entity> data) {
        mEntities = data;
    }

    public boolean isCountViewEnabled() {
        return isCountViewEnabled;
    }

    /**
     * Takes effect on rows bound after the change.
     */
    public void setCountViewEnabled(boolean isCountViewEnabled) {
        this.isCountViewEnabled = isCountViewEnabled;
    }

    public boolean isShowMark() {
        return isShowMark;
    }

    public void setShowMark(boolean isShowMark) {
        this.isShowMark = isShowMark;
    }

    public boolean isMediaEnabled() {
        return isMediaEnabled;
    }

    public void setMediaEnabled(boolean isMediaEnabled) {
        this.isMediaEnabled = isMediaEnabled;
    }

    /**
     * Stored for rows bound afterwards. Person rows attach it even when it is null, while
     * official-account rows attach it only when it is non-null.
     */
    public void setOrderClickListener(
            View.OnClickListener onClickListener) {
        this.mOrderClickListener = onClickListener;
    }

    /**
     * Returns the live backing list, so changes to it show up after the next notifyDataSetChanged.
     */
    public List<Entity> getData() {
        return mEntities;
    }
}
