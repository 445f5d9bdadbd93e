/*
 * Builds one list-item view for a posted message and fills it from a TwitterBo entity. The
 * constructor inflates the layout and caches every child view. fillData then binds the author,
 * source, forwarder, title and body, up to nine images, the praise count and up to three comment
 * previews. onClick handles taps on the forwarder name, on the description op view and on image
 * slots, and reads mTwitterBo, so fillData must run before any click. Listeners and the picture
 * URL bases come in through setters, and updateTwitterCommentlistener must be set before fillData
 * if comments are to be requested.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.CollapsibleTextView;
import cn.ralvonex.log.Log;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ImageUtils;
import cn.ralvonex.util.TextStyleUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发言内容界面。
 */
public final class TwitterContentNewView extends LinearLayout
        implements ITwitterContentView, View.OnClickListener {

    private static final String TAG = "TwitterContentNewView";

    /**
     * Matches the nine content ImageView slots; the hiding loops in imageDynamicShow run up to
     * this bound.
     */
    private static final int MAX_TWITTER_IMAGE_COUNT = 9;

    private static final String author_name_format = "<a href=\"http://community.example/n/%1$s\">@%1$s</a>: ";

    private final Context mContext;

    private final CircleAvatarImageView header;

    private final TextView mNameTv;

    private final TextView time;

    private final CollapsibleTextView mTwitterContent;

    private final LinearLayout mCommentLayout;

    private final LinearLayout mForwardLayout;

    private final LinearLayout mRewardLayout;

    private final LinearLayout mPraiseLayout;

    private final ImageView btnForward;

    private final ImageView btnComment;

    private final ImageView btnPraise;

    private final ImageView btnReward;

    private final RelativeLayout rlImge;

    private final TextView mCommentNum;

    private final TextView mForwardNum;

    private final TextView mRewardNum;

    private final TextView mPraiseNum;

    private final LinearLayout footer;

    private final View mCommentAll;
    private final View mLayoutComment;
    private final TextView mTextCommentInfo;
    private final TextView mTextComment1;
    private final TextView mTextComment2;
    private final TextView mTextComment3;
    private final ImageView mTwitterDeleteView;

    private final View mRLHeadMine;
    private final View mRLHead;
    private final TextView mIssueTimeTextView;

    private final ImageView mContentImageView1;
    private final ImageView mContentImageView2;
    private final ImageView mContentImageView3;
    private final ImageView mContentImageView4;
    private final ImageView mContentImageView5;
    private final ImageView mContentImageView6;
    private final ImageView mContentImageView7;
    private final ImageView mContentImageView8;
    private final ImageView mContentImageView9;
    private final TextView mFromTv;
    private final TextView mForwardTv;
    private final TextView mForwardNameTv;

    private final View mTwitterListItemLayout;
    private final View mContentDividerTop;
    private final View mFooterDivider;
    private final View mFooterDividerTop;
    private final View mFooterDividerBottom;
    /**
     * Set once at construction. The two-argument and int constructors both pass false, so only the
     * boolean constructor called with true shows the comment preview block.
     */
    private final boolean mIsCommentLayoutEnabled;
    /**
     * Stays 0 unless the int constructor set it. Types 4 and 5 swap to the "mine" header and show
     * the issue time. Only type 4 keeps the delete icon visible.
     */
    private int mAdapterType;// adapter类型
    private TextView mTwitterTitle; // 头部标题
    private final OnUrlClickListener onUrlClickListener;
    /**
     * The entity from the latest fillData call. onClick and the footer tags both depend on it.
     */
    private TwitterBo mTwitterBo;

    private final ConfigurationEx configuration;
    private OnUpdateTwitterCommentEventListener updateTwitterCommentlistener;
    /**
     * URL fragments stored by setMobilePicUrlBase; getMiddleHUrl replaces smallPic with mobilePic.
     */
    private String smallPic;
    private String mobilePic;

    public TwitterContentNewView(Context context, OnUrlClickListener onUrlClickListener) {
        this(context, onUrlClickListener, false);
    }

    /**
     * Chains to the main constructor with comment previews off, then applies the adapter type.
     * Because the boolean constructor has already run, the views these checks hide already exist.
     */
    public TwitterContentNewView(Context context, OnUrlClickListener onUrlClickListener, int adapterType) {
        this(context, onUrlClickListener, false);
        mAdapterType = adapterType;
        // Every adapter type except 4 hides the delete icon.
        if (mAdapterType != 4) {
            mTwitterDeleteView.setVisibility(View.GONE);
        }
        // Types 4 and 5 hide the avatar, the name and the normal header, and show the alternate
        // header.
        if (mAdapterType == 4
                || mAdapterType == 5) {
            header.setVisibility(View.GONE);
            mNameTv.setVisibility(View.GONE);
            mRLHead.setVisibility(View.GONE);
            mRLHeadMine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The main constructor. Both other constructors end up here, so every view lookup happens
     * exactly once per instance.
     */
    public TwitterContentNewView(Context context, OnUrlClickListener onUrlClickListener,
                                 boolean isCommentLayoutEnabled) {
        super(context);
        mContext = context;
        configuration = ApplicationController.getConfiguration(mContext);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below resolve against them.
        inflater.inflate(R.layout.twitter_listitem_new, this);

        mIsCommentLayoutEnabled = isCommentLayoutEnabled;
        this.onUrlClickListener = onUrlClickListener;

        header = (CircleAvatarImageView) findViewById(R.id.img_head);

        mNameTv = (TextView) findViewById(R.id.txt_name);
        time = (TextView) findViewById(R.id.txt_time);
        mTwitterTitle = (TextView) findViewById(R.id.twitter_listview_item_title);
        mTwitterContent = (CollapsibleTextView) findViewById(R.id.txt_content);
        mTwitterContent.setOnBowerClickListener(this);
        rlImge = (RelativeLayout) findViewById(R.id.rlimg);

        mCommentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        mForwardLayout = (LinearLayout) findViewById(R.id.ll_forward);
        mRewardLayout = (LinearLayout) findViewById(R.id.ll_reward);
        mPraiseLayout = (LinearLayout) findViewById(R.id.ll_praise);

        btnForward = (ImageView) findViewById(R.id.btnforward);
        btnComment = (ImageView) findViewById(R.id.btncomment);
        btnPraise = (ImageView) findViewById(R.id.btnpraise);

        btnReward = (ImageView) findViewById(R.id.btnreward);

        mCommentNum = (TextView) findViewById(R.id.comment_num);
        mForwardNum = (TextView) findViewById(R.id.forward_num);
        mRewardNum = (TextView) findViewById(R.id.reward_num);
        mPraiseNum = (TextView) findViewById(R.id.praise_num);
        footer = (LinearLayout) findViewById(R.id.footer);

        mCommentAll = findViewById(R.id.comment);
        mLayoutComment = findViewById(R.id.comment_layout);
        mTextCommentInfo = (TextView) findViewById(R.id.comment_info);
        mTextComment1 = (TextView) findViewById(R.id.comment1);
        mTextComment2 = (TextView) findViewById(R.id.comment2);
        mTextComment3 = (TextView) findViewById(R.id.comment3);

        mTwitterDeleteView = (ImageView) findViewById(R.id.net_friend_twitter_delete);
        mRLHeadMine = findViewById(R.id.rlhead_mine);
        mRLHead = findViewById(R.id.rlhead);
        mIssueTimeTextView = (TextView) findViewById(R.id.net_friend_twitter_issue_time);
        mContentImageView1 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img1);
        mContentImageView2 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img2);
        mContentImageView3 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img3);
        mContentImageView4 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img4);
        mContentImageView5 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img5);
        mContentImageView6 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img6);
        mContentImageView7 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img7);
        mContentImageView8 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img8);
        mContentImageView9 = (ImageView) findViewById(R.id.net_friend_listview_item_content_img9);
        mTwitterTitle = (TextView) findViewById(R.id.twitter_listview_item_title);

        mFromTv = (TextView) findViewById(R.id.from);
        mForwardTv = (TextView) findViewById(R.id.forward);
        mForwardNameTv = (TextView) findViewById(R.id.forward_name);
        // Forwarder name taps go to onClick, which opens that forwarder's profile.
        mForwardNameTv.setOnClickListener(this);

        // All nine image slots start GONE; imageDynamicShow later decides which ones become
        // visible or invisible placeholders.
        mContentImageView1.setVisibility(View.GONE);
        mContentImageView2.setVisibility(View.GONE);
        mContentImageView3.setVisibility(View.GONE);
        mContentImageView4.setVisibility(View.GONE);
        mContentImageView5.setVisibility(View.GONE);
        mContentImageView6.setVisibility(View.GONE);
        mContentImageView7.setVisibility(View.GONE);
        mContentImageView8.setVisibility(View.GONE);
        mContentImageView9.setVisibility(View.GONE);

        mTwitterListItemLayout = findViewById(R.id.twitter_listitem_new_layout);
        mContentDividerTop = findViewById(R.id.content_dividertop);
        mFooterDivider = findViewById(R.id.footer_divider);
        mFooterDividerTop = findViewById(R.id.footer_dividertop);
        mFooterDividerBottom = findViewById(R.id.footer_dividerbottom);
    }

    /**
     * Builds a new list on each call in slot order. Index i is grid row i / 3 and column i % 3,
     * which is the mapping imageDynamicShow relies on.
     */
    private List<ImageView> getContentImgViewList() {
        List<ImageView> contentImgViewList = new ArrayList<ImageView>();
        contentImgViewList.add(mContentImageView1);
        contentImgViewList.add(mContentImageView2);
        contentImgViewList.add(mContentImageView3);
        contentImgViewList.add(mContentImageView4);
        contentImgViewList.add(mContentImageView5);
        contentImgViewList.add(mContentImageView6);
        contentImgViewList.add(mContentImageView7);
        contentImgViewList.add(mContentImageView8);
        contentImgViewList.add(mContentImageView9);
        return contentImgViewList;
    }

    /**
     * Returns null unless both bases are non-empty and the URL contains smallPic. String.replace
     * swaps every occurrence, so with smallPic "/s/" and mobilePic "/m/" the URL "a/s/x.jpg"
     * becomes "a/m/x.jpg".
     */
    private String getMiddleHUrl(String smallPicUrl){
        if (!TextUtils.isEmpty(smallPic)&&smallPicUrl.contains(smallPic)&&
                !TextUtils.isEmpty(mobilePic)){
            return smallPicUrl.replace(smallPic,mobilePic);
        }
        return null;
    }
    /**
     * 动态显示图片
     */
    private void imageDynamicShow(List<Entity> imageList, DisplayImageOptions options) {
        // With null or no images, the method returns and the slots keep whatever visibility they
        // had before.
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        int imageCount = imageList.size();
        List<ImageView> contentImgViewList = getContentImgViewList();
        // 只有一张图片时候的布局
        if (1 == imageCount) {
            RalvonexImage image = (RalvonexImage) imageList.get(0);
            // Single image: slot 0 shows it. Slots 1 and 2 become INVISIBLE, so they still take up
            // their space in the first row, and slots 3 to 8 become GONE.
            ImageView imageView = contentImgViewList.get(0);
            imageView.setTag(0);
            setSingleImg(image, imageView, options);
            for (int i = 1; i < 3; i++) {
                imageView = contentImgViewList.get(i);
                imageView.setVisibility(View.INVISIBLE);
            }
            for (int j = 3; j < MAX_TWITTER_IMAGE_COUNT; j++) {
                imageView = contentImgViewList.get(j);
                imageView.setVisibility(View.GONE);
            }
            // 四张图片
        } else if (4 == imageCount) {
            // 显示四张图片
            RalvonexImage image;
            for (int i = 0; i < imageCount; i++) {
                image = (RalvonexImage) imageList.get(i);
                // Lays four images out as a 2x2 grid in the first two columns. i = 0, 1, 2, 3 map
                // to slots 0, 1, 3, 4, for example i = 3 gives 3 / 2 * 3 + 3 % 2 = 4.
                int index = i / 2 * 3 + i % 2;
                ImageView imageView = contentImgViewList.get(index);
                imageView.setTag(i);
                setSingleImg(image, imageView, options);
                // 隐藏第3列图片
                if (i % 2 == 1) {
                    // After each odd i, the slot to the right (2 or 5) is the empty third column.
                    // It is made INVISIBLE so the row keeps its width.
                    index++;
                    imageView = contentImgViewList.get(index);
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
            // 第7、8、9隐藏
            for (int i = 6; i < MAX_TWITTER_IMAGE_COUNT; i++) {
                ImageView imageView = contentImgViewList.get(i);
                imageView.setVisibility(View.GONE);
            }

        }
        // 其他张图片
        else if (imageCount >= 2 && imageCount != 4) {
            RalvonexImage image;
            int indexEnd = imageCount;
            // 按如下顺序显示图片
            // 1 2 3
            // 4 5 6
            // 7 8 9
            for (int i = 0; i <= ((imageCount - 1) / 3); i++) {
                for (int j = 0; j < 3; j++) {
                    int index = i * 3 + j;
                    // indexEnd ends as the last slot of the last row visited. Only slots after it
                    // are collapsed.
                    indexEnd = index;
                    ImageView imageView = contentImgViewList.get(index);
                    if (index < imageCount) {
                        image = (RalvonexImage) imageList.get(index);
                        // The plain tag is the image's position in the list; onClick passes it to
                        // the picture viewer as the starting index.
                        imageView.setTag(Integer.valueOf(index));
                        setSingleImg(image, imageView, options);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // XXX:上述将Imageview设置为Invisible,下面设置成GONE
            // 隐去其他空白的ImageVie
            for (int i = indexEnd + 1; i < MAX_TWITTER_IMAGE_COUNT; i++) {
                ImageView imageView = contentImgViewList.get(i);
                imageView.setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "Not expected code in twitter content view");
        }
    }

    /**
     * Loads one image into a slot and makes it visible and clickable. The default drawable is set
     * first, so a reused view does not show the previous item's picture while the new one loads.
     */
    private void setSingleImg(RalvonexImage image, ImageView item,
                              DisplayImageOptions options) {
        item.setImageResource(R.drawable.dongtai_default);
        //获取imageLoader
        ImageLoader imageLoader = ImageLoaderUtils
                .createImageLoader(mContext);
        // Image clicks come back to this view's onClick, which reads the position tag the caller
        // set.
        item.setOnClickListener(this);

        String middleUrl = image.getMiddleUri();

        // This keyed tag is stored apart from the plain tag, so the position index used by onClick
        // stays intact.
        item.setTag(Integer.MAX_VALUE, ImageUtils.getExtensionName(middleUrl));

        // With null options nothing is loaded, but the slot is still made visible with the default
        // drawable.
        if (options != null) {
            imageLoader.displayImage(middleUrl, item, options);
        }
        item.setVisibility(View.VISIBLE);
    }

    public static void setSpannedText(Context context,
            TwitterCommentBo twitterCommentBo, TextView textComment, MoodImageGetter moodImageGetter,
            OnUrlClickListener onUrlClickListener) {
        String author_name = String.format(author_name_format, twitterCommentBo.getUserName());
        String highLightStr = author_name+ twitterCommentBo.getWordOrigin();
        Spanned spanned = FeedViewUtil.buildSpanned(context, highLightStr, moodImageGetter, onUrlClickListener,
                false, true);
        textComment.setText(spanned);
    }

    /**
     * Binds every part of the item from the entity. Each branch sets or resets visibility, so a
     * reused view does not keep state from the previous item. The entity must be a TwitterBo, and
     * getAppId must not be null, because equals is called on it.
     */
    @Override
    public void fillData(Entity entity, MoodImageGetter moodImageGetter, AvatarAdapterHelper helper,
            DisplayImageOptions options) {
        mTwitterBo = (TwitterBo) entity;

        mNameTv.setText(mTwitterBo.getUserName());

        String from = mTwitterBo.getSourceName();
        // The "blog" and "qing" app ids replace the source name with a localized label; any other
        // app id keeps getSourceName.
        if (mTwitterBo.getAppId().equals("blog")) {
            from = mContext.getString(R.string.blog);
        }
        if (mTwitterBo.getAppId().equals("qing")) {
            from = mContext.getString(R.string.ralvonex_twitter);
        }

        // An empty source stays empty instead of being wrapped in the twitter_from template, so
        // the label shows nothing.
        if (!TextUtils.isEmpty(from)) {
            from = mContext.getString(R.string.twitter_from, from);
        }
        mFromTv.setText(from);

        String forwardName = mTwitterBo.getForwardUserName();
        if (TextUtils.isEmpty(forwardName)) {
            mForwardTv.setVisibility(View.GONE);
            mForwardNameTv.setVisibility(View.GONE);
        }
        else {
            mForwardTv.setVisibility(View.VISIBLE);
            mForwardNameTv.setVisibility(View.VISIBLE);
            mForwardNameTv.setText(forwardName);
        }

        time.setText(DateUtils.getCustomizedDateString(mTwitterBo.getTimeStamp()));

        // Only types 4 and 5 show the separate issue-time view in the alternate header.
        if (mAdapterType == 4
                || mAdapterType == 5)
            mIssueTimeTextView.setText(DateUtils.getCustomizedDateString(mTwitterBo.getTimeStamp()));

        mTwitterContent.setIsAwayShowMore(false);
        mTwitterContent.setNoShowMore(true);

        String body = mTwitterBo.getBody();
        // 去除全角空格
        if (!TextUtils.isEmpty(body))
            body = body.replaceAll("\u3000", "");

        String title = mTwitterBo.getTitle();
        // The title is shown only when it is non-empty and differs from the localized placeholder
        // text that means "no title".
        if (!TextUtils.isEmpty(title) &&
                !title.equals(mContext.getString(R.string.twitter_title_null_text))) {
            mTwitterTitle.setVisibility(View.VISIBLE);
            Spanned spanned = FeedViewUtil.buildBlackSpanned(mContext, title, moodImageGetter, onUrlClickListener, false,
                    true);
            mTwitterTitle.setText(spanned);
        }
        else
            mTwitterTitle.setVisibility(View.GONE);

        mTwitterContent.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(body)) {
            Spanned spanned = FeedViewUtil.buildSpanned(mContext, body, moodImageGetter, onUrlClickListener, false,
                    true);

            String appId = mTwitterBo.getAppId();

            // Longer posts from "bbs", "blog" and "groups" are cut to two lines with an ending
            // ellipsis; other apps allow up to 120 lines.
            if (appId.equals("bbs") || appId.equals("blog") || appId.equals("groups")) {
                mTwitterContent.getDesc().setMaxLines(2);
                mTwitterContent.getDesc().setEllipsize(TextUtils.TruncateAt.END);
            }
            else {
                mTwitterContent.getDesc().setMaxLines(120);
            }

            // 如果动态内容不为空，而标题为空。
            if (appId.equals("qing") && mTwitterTitle.getVisibility() == View.GONE) {
                mTwitterTitle.setVisibility(View.VISIBLE);
                mTwitterTitle.setText(spanned);
                mTwitterContent.getDesc().setVisibility(View.GONE);

                if (null != onUrlClickListener) {
                    mTwitterTitle.setMovementMethod(TwitterTextView.LocalLinkMovementMethod.getInstance());
                }
            }
            else {
                mTwitterContent.setDesc(spanned, TextView.BufferType.NORMAL);
            }
        } else {
            mTwitterContent.getDesc().setVisibility(View.GONE);
        }

        // The link movement method is what makes URL spans in the description respond to taps.
        if (null != onUrlClickListener) {
            mTwitterContent.getDesc().setMovementMethod(TwitterTextView.LocalLinkMovementMethod.getInstance());
        }

        // 头像
        header.setImageResource(R.drawable.useravatar);
        header.setUserId(mTwitterBo.getUserId());
        header.setUserName(mTwitterBo.getUserName());

        if (mAdapterType == 4
                || mAdapterType == 5)
            header.setVisibility(View.GONE);
        else
            header.setVisibility(View.VISIBLE);

        // 设置显示头像
        if (helper != null) {
            helper.showAvatar(header, mTwitterBo.getUserId());
        }

        // 图片
        if (mTwitterBo.getImageList() != null && mTwitterBo.getImageList().size() > 0) {
            rlImge.setVisibility(View.VISIBLE);
            if (options != null) {
                imageDynamicShow(mTwitterBo.getImageList(), options);
            }
        } else {
            rlImge.setVisibility(View.GONE);
        }

        // Reapplies the configured typeface on every bind, which overrides any earlier
        // setTextStyle call.
        mTwitterContent.getDesc().setTypeface(TextStyleUtil.getTextTypeface(mContext));

        // Footer.
        footer.setVisibility(View.VISIBLE);
        // Each footer control and the delete icon carry the bound entity as their tag, so the
        // shared listeners find the item through v.getTag().
        btnForward.setTag(mTwitterBo);
        btnComment.setTag(mTwitterBo);
        btnReward.setTag(mTwitterBo);
        btnPraise.setTag(mTwitterBo);
        mCommentLayout.setTag(mTwitterBo);
        mForwardLayout.setTag(mTwitterBo);
        mRewardLayout.setTag(mTwitterBo);
        mPraiseLayout.setTag(mTwitterBo);
        mTwitterDeleteView.setTag(mTwitterBo);

        // 赞
        mPraiseNum.setText(String.valueOf(mTwitterBo.getLikeCount()));
        mPraiseNum.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(getContext())));
        btnPraise.setImageResource(R.drawable.net_friend_detail_actions_praise);

        // Cleared on every bind. It holds a token only when this bind asks the listener to load
        // comments.
        mLayoutComment.setTag(null);
        if (mIsCommentLayoutEnabled) {
            mCommentAll.setVisibility(View.VISIBLE);
            // A positive reply count shows the "more" link and up to three previews from the
            // comment list, one per preview TextView.
            if (mTwitterBo.getReplyCount() > 0) {
                mLayoutComment.setVisibility(View.VISIBLE);
                mTextCommentInfo.setText(R.string.comment_more);
                mTextCommentInfo.setTextColor(getResources().getColor(R.color.twitter_text_orange));

                if (mTwitterBo.getCommentList() != null && mTwitterBo.getCommentList().size() > 0) {
                    mTextComment1.setVisibility(View.VISIBLE);
                    TwitterCommentBo miniBlogCommon = (TwitterCommentBo) mTwitterBo.getCommentList().get(0);
                    setSpannedText(mContext, miniBlogCommon, mTextComment1, moodImageGetter,
                            onUrlClickListener);

                    if (mTwitterBo.getCommentList().size() > 1) {
                        mTextComment2.setVisibility(View.VISIBLE);
                        TwitterCommentBo miniBlogCommon2 = (TwitterCommentBo) mTwitterBo.getCommentList().get(1);
                        setSpannedText(mContext, miniBlogCommon2, mTextComment2, moodImageGetter,
                                onUrlClickListener);
                    } else {
                        mTextComment2.setVisibility(View.GONE);
                    }

                    if (mTwitterBo.getCommentList().size() > 2) {
                        mTextComment3.setVisibility(View.VISIBLE);
                        TwitterCommentBo miniBlogCommon3 = (TwitterCommentBo) mTwitterBo.getCommentList().get(2);
                        setSpannedText(mContext, miniBlogCommon3, mTextComment3, moodImageGetter,
                                onUrlClickListener);
                    } else {
                        mTextComment3.setVisibility(View.GONE);
                    }

                } else {
                    mTextComment1.setVisibility(View.GONE);
                    mTextComment2.setVisibility(View.GONE);
                    mTextComment3.setVisibility(View.GONE);

                    // A fetch is requested only when the list is null. An empty list means the
                    // comments were already resolved, so no request is repeated.
                    if (mTwitterBo.getCommentList() == null && null != updateTwitterCommentlistener) {
                        // 更新评论
                        final String loading_tag = UUID.randomUUID().toString();
                        mLayoutComment.setTag(loading_tag);
                        updateTwitterCommentlistener.onUpdateTwitterComment(mTwitterBo, loading_tag);
                    }
                }
            } else {
                mLayoutComment.setVisibility(View.GONE);
                mTextCommentInfo.setText(R.string.comment_no);
                mTextCommentInfo.setTextColor(getResources().getColor(R.color.font_secondarycolor));
            }
        } else {
            mCommentAll.setVisibility(View.GONE);
        }
    }

    /**
     * Three kinds of click are handled: the forwarder name, the description op view (routed by app
     * id), and tagged image slots. Each depends on mTwitterBo from fillData.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.forward_name) {
            User user = new User();
            user.setLoginId(mTwitterBo.getForwardUserId());
            user.setUserName(mTwitterBo.getForwardUserName());

            // Casts the context to Activity, so this view must be built with an Activity context.
            ActivityBuilder.showMyProfileActivity((Activity)mContext, user);
            return;
        }
        else if (id == R.id.desc_op_tv) {
            String appId = mTwitterBo.getAppId();
            // bbs: the category id is used as given and the note id is parsed as an int. A
            // non-numeric id leaves ForumNote's default note id in place.
            if (appId.equalsIgnoreCase("bbs")) {
                ForumNote note = new ForumNote();
                note.setCategoryId(mTwitterBo.getCategoryId());
                try {
                    note.setNoteId(Integer.parseInt(mTwitterBo.getNoteId()));
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                note.setTitle(mTwitterBo.getTitle());

                ActivityBuilder.openNoteActivity(mContext, configuration, note);
            }
            else if (appId.equalsIgnoreCase("groups")) {
                // groups: the fields are swapped; the entity's note id becomes the category id and
                // its category id is parsed as the note id.
                ForumNote note = new ForumNote();
                note.setCategoryId("" + mTwitterBo.getNoteId());
                try {
                    note.setNoteId(Integer.parseInt(mTwitterBo.getCategoryId()));
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                note.setTitle(mTwitterBo.getTitle());

                ActivityBuilder.openNoteActivity(mContext, configuration, note, false, false, true);
            }
            else if (appId.equalsIgnoreCase("blog")) {
                String url = mTwitterBo.getUrl();
                String postId = mTwitterBo.getPostId();
                String blogId = mTwitterBo.getBlogId();
                // With no post id, the URL is split on '-'. If there are at least four parts, part
                // 1 becomes blogId and part 2 becomes postId, so "x-12-345-y" gives blog "12" and
                // post "345".
                if (TextUtils.isEmpty(postId) && !TextUtils.isEmpty(url)) {
                    String[] blogIds = url.split("-");
                    if (null != blogIds && blogIds.length >= 4) {
                        blogId = blogIds[1];
                        postId = blogIds[2];
                    }
                }
                // Otherwise the query after the last '?' is used, with PostID first and BlogID
                // second. substring(7) drops the seven-character "PostID=" and "BlogID=" prefixes,
                // so "?PostID=5&BlogID=9" gives post "5" and blog "9". Any exception leaves postId
                // empty.
                if (TextUtils.isEmpty(postId) && !TextUtils.isEmpty(url) && url.contains("PostID=") && url.contains("BlogID=")) {
                    try {
                        String postString = url.substring(url.lastIndexOf("?") + 1);
                        String[] strings = postString.split("&");
                        String postIdStr = strings[0];
                        String blogIDStr = strings[1];
                        postId = postIdStr.substring(7);
                        blogId = blogIDStr.substring(7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Integer blogPostId = null;
                if (!TextUtils.isEmpty(postId)) {
                    try {
                        blogPostId = Integer.valueOf(postId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // A numeric post id opens the blog screen, otherwise a non-empty URL opens in the
                // web view, and with neither nothing happens.
                if (blogPostId != null) {
                    ActivityBuilder.openBlogActivity(mContext, configuration, blogId, blogPostId.intValue(), "",
                            false);
                } else if (!TextUtils.isEmpty(url)) {
                    ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.BLOG);
                }
            }
            else {
                // 其他微社区消息，跳转到twitter详情
                Intent intent = new Intent(mContext, RalvonexDetailActivity.class);
                // Any other app opens the detail screen with the entity as an extra. It is started
                // for result with request code 2106, which the hosting Activity sees in
                // onActivityResult.
                intent.putExtra(Constants.FEED_ENTITY, mTwitterBo);
                ((Activity)mContext).startActivityForResult(intent, 2106);
            }
            return;
        }

        // 图片点击
        Object tag = v.getTag();
        // Any other click is treated as an image slot. Untagged views are ignored, and the tag
        // must be the Integer position set by imageDynamicShow.
        if (tag == null) {
            return;
        }
        int index = (Integer)tag;
        if (mTwitterBo.getImageList() != null) {
            ActivityBuilder.showPictureActivity(mContext, null, mTwitterBo.getImageList(), index, null);
        }
    }

    @Override
    public void setAvatarClickListener(OnClickListener onClickListener) {
        header.setOnClickListener(onClickListener);
    }

    /**
     * Does nothing with the listener given; image slots are already routed to this view's onClick
     * by setSingleImg.
     */
    @Override
    public void setImageClickListener(OnClickListener onClickListener) {
        //不处理
    }

    @Override
    public void setDeleteClickListener(OnClickListener deleteClickListener) {
        mTwitterDeleteView.setOnClickListener(deleteClickListener);
    }

    /**
     * All eight footer controls share one listener. The TwitterBo tags set in fillData tell it
     * which item was tapped.
     */
    @Override
    public void setFooterButtonClickListener(OnClickListener buttonClickListener) {
        btnForward.setOnClickListener(buttonClickListener);
        btnReward.setOnClickListener(buttonClickListener);
        btnPraise.setOnClickListener(buttonClickListener);
        btnComment.setOnClickListener(buttonClickListener);
        mCommentLayout.setOnClickListener(buttonClickListener);
        mForwardLayout.setOnClickListener(buttonClickListener);
        mRewardLayout.setOnClickListener(buttonClickListener);
        mPraiseLayout.setOnClickListener(buttonClickListener);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Stores the URL bases used by getMiddleHUrl.
     */
    @Override
    public void setMobilePicUrlBase(String miniPicUrl, String mobliePicUrl) {
        this.smallPic=miniPicUrl;
        this.mobilePic=mobliePicUrl;
    }

    /**
     * Recolors the text and backgrounds from StyleUtils. Divider colors and the item background
     * then come from the user configuration's night-mode flag.
     */
    @Override
    public void onNightModeChanged() {
        setBackgroundColor(StyleUtils
                .getAppBackgroundColor(getContext(), R.color.microbbs_upload_other_info));
        footer.setBackgroundResource(StyleUtils.getListItemBgRes(getContext()));

        int mainColor = getResources().getColor(StyleUtils.getMainColorRes(getContext()));
        mNameTv.setTextColor(mainColor);

        int secondaryColor = getResources().getColor(StyleUtils.getSecondaryColorRes(getContext()));
        time.setTextColor(secondaryColor);

        int contentColor = getResources().getColor(StyleUtils.getThirdColorRes(getContext()));
        mTwitterTitle.setTextColor(mainColor);
        mTwitterContent.setTextColor(contentColor);
        mTextCommentInfo.setTextColor(secondaryColor);
        mTextComment1.setTextColor(secondaryColor);
        mTextComment2.setTextColor(secondaryColor);
        mTextComment3.setTextColor(secondaryColor);
        mCommentNum.setTextColor(secondaryColor);
        mForwardNum.setTextColor(secondaryColor);
        mRewardNum.setTextColor(secondaryColor);
        mFromTv.setTextColor(secondaryColor);
        mForwardTv.setTextColor(secondaryColor);

        if (((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getContext())).isNightMode()) {
            mContentDividerTop.setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
            mFooterDivider.setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
            mFooterDividerTop.setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
            mFooterDividerBottom.setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
            mTwitterListItemLayout.setBackgroundResource(R.drawable.net_friend_default_listview_item_night);
        } else {
            mContentDividerTop.setBackgroundColor(getResources().getColor(R.color.common_light_gap_bg));
            mFooterDivider.setBackgroundColor(getResources().getColor(R.color.common_light_gap_bg));
            mFooterDividerTop.setBackgroundColor(getResources().getColor(R.color.common_light_gap_bg));
            mFooterDividerBottom.setBackgroundColor(getResources().getColor(R.color.common_light_gap_bg));
            mTwitterListItemLayout.setBackgroundResource(R.drawable.net_friend_default_listview_item);
        }
    }

    @Override
    public void setUpdateTwitterCommentListener(OnUpdateTwitterCommentEventListener listener) {
        this.updateTwitterCommentlistener = listener;
    }

    /**
     * fillData resets this typeface on every bind, so call it after fillData for it to last.
     */
    public void setTextStyle(Typeface typeface) {
        mTwitterContent.getDesc().setTypeface(typeface);
    }
}
