/*
 * Renders one feed entry in full inside an inflated layout: author header, source and forward
 * lines, title, collapsible body, an image grid of up to nine cells and up to three comment
 * previews. The constructors inflate R.layout.twitter_content_detail and cache its child views.
 * fillData then binds one TwitterBo, using the adapter type and comment flag fixed at construction
 * to pick the header style and whether the comment block appears. imageDynamicShow places images
 * into a fixed 3x3 grid and tags each cell with its image index, which onClick uses to open the
 * picture viewer at that position. onClick also routes taps on the forward name and the body's
 * expand control to profile, forum, blog, web or detail screens according to the item's appId.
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
import cn.ralvonex.config.UserConfiguration;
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
import cn.ralvonex.util.TextViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 显示TwitterBo全部内容，右侧为删除按钮
 * 
 */
public final class TwitterContentDetailView extends LinearLayout implements ITwitterContentView, View.OnClickListener {

    /**
     * Number of grid cells. The layout holds nine image views in three rows of three, and each
     * layout branch hides the cells after its last used row up to this bound.
     */
    private static final int MAX_TWITTER_IMAGE_COUNT = 9;

    private static final String TAG = "TwitterContentDetailView";

    private static final String author_name_format = "<a href=\"http://forum.example/n/%1$s\">@%1$s</a>: ";

    private final CircleAvatarImageView header;

    private final TextView mNameTv;

    private final TextView time;
    private final Context mContext;

    private View mStubView;

    private final CollapsibleTextView mTwitterContent;

    private TextView mTwitterTitle;

    private final RelativeLayout rlImge;

    private final LinearLayout mFooter;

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

    private final View mFooterHeader;

    private final View mBottomDivider1;

    private final View mBottomDivider2;

    private final TextView mBottomText;

    private final TextView mEmptyComment;

    /**
     * Fetched once at construction and passed to ActivityBuilder when a forum note or blog post is
     * opened from onClick.
     */
    private final ConfigurationEx configuration;

    /**
     * Item bound by the latest fillData. onClick reads it, so fillData must run before any click
     * on this view is handled.
     */
    private TwitterBo mTwitterBo;

    private final OnUrlClickListener onUrlClickListener;

    /**
     * Fixed at construction. When false, fillData hides the whole comment block and never asks the
     * listener to load comments.
     */
    private final boolean mIsCommentLayoutEnabled;

    /**
     * Base substring that getMiddleHUrl replaces with mobilePic; both values come from
     * setMobilePicUrlBase.
     */
    private String smallPic;

    private String mobilePic;

    /**
     * Asked to load comments when an item reports replies but carries a null comment list; see
     * fillData.
     */
    private OnUpdateTwitterCommentEventListener updateTwitterCommentlistener;

    /**
     * Stays 0 unless the int constructor sets it. Values 4 and 5 switch to the "mine" header and
     * the issue-time text, and only 4 keeps the delete button.
     */
    private int mAdapterType;

    public TwitterContentDetailView(Context context, OnUrlClickListener onUrlClickListener) {
        // Comments are disabled and the adapter type stays 0, so no header or delete visibility is
        // changed here.
        this(context, onUrlClickListener, false);
    }

    public TwitterContentDetailView(Context context, OnUrlClickListener onUrlClickListener, int adapterType) {
        // The base constructor runs first so every view field exists before the visibility changes
        // below. Comments stay disabled on this path.
        this(context, onUrlClickListener, false);
        mAdapterType = adapterType;
        // Type 4 leaves the delete button as inflated, and every other type hides it. For example,
        // type 5 gets the own header without delete, while type 0 gets the normal header without
        // delete.
        if (mAdapterType != 4) {
            mTwitterDeleteView.setVisibility(View.GONE);
        }

        if (mAdapterType == 4 || mAdapterType == 5) {
            header.setVisibility(View.GONE);
            mNameTv.setVisibility(View.GONE);
            mRLHead.setVisibility(View.GONE);
            mRLHeadMine.setVisibility(View.VISIBLE);
        }
    }

    public TwitterContentDetailView(Context context, OnUrlClickListener onUrlClickListener, boolean commentLayoutEnabled) {
        super(context);
        mContext = context;
        configuration = ApplicationController.getConfiguration(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this LinearLayout must come before the findViewById calls below, which
        // look up children of the inflated layout.
        inflater.inflate(R.layout.twitter_content_detail, this);
        mIsCommentLayoutEnabled = commentLayoutEnabled;
        this.onUrlClickListener = onUrlClickListener;
        header = (CircleAvatarImageView) findViewById(R.id.img_head);
        mNameTv = (TextView) findViewById(R.id.txt_name);
        time = (TextView) findViewById(R.id.txt_time);
        mTwitterTitle = (TextView)findViewById(R.id.twitter_listview_item_title);

        mTwitterContent = (CollapsibleTextView)findViewById(R.id.txt_content);
        // Clicks reported by the collapsible content view reach onClick, which handles the
        // desc_op_tv id.
        mTwitterContent.setOnBowerClickListener(this);
        rlImge = (RelativeLayout) findViewById(R.id.rlimg);
        mFooter = (LinearLayout) findViewById(R.id.footer);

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
        mContentImageView1 = (ImageView)findViewById(R.id.net_friend_listview_item_content_img1);
        mContentImageView2 = (ImageView)findViewById(R.id.net_friend_listview_item_content_img2);
        mContentImageView3 = (ImageView)findViewById(R.id.net_friend_listview_item_content_img3);
        mContentImageView4= (ImageView)findViewById(R.id.net_friend_listview_item_content_img4);
        mContentImageView5 = (ImageView)findViewById(R.id.net_friend_listview_item_content_img5);
        mContentImageView6= (ImageView)findViewById(R.id.net_friend_listview_item_content_img6);
        mContentImageView7 = (ImageView)findViewById(R.id.net_friend_listview_item_content_img7);
        mContentImageView8= (ImageView)findViewById(R.id.net_friend_listview_item_content_img8);
        mContentImageView9= (ImageView)findViewById(R.id.net_friend_listview_item_content_img9);
        mTwitterTitle = (TextView)findViewById(R.id.twitter_listview_item_title);
        mFromTv=(TextView)findViewById(R.id.from);
        mForwardTv=(TextView)findViewById(R.id.forward);
        mForwardNameTv=(TextView)findViewById(R.id.forward_name);
        mForwardNameTv.setOnClickListener(this);
        // Every grid cell starts GONE. Only imageDynamicShow shows cells, via setSingleImg.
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

        mFooterHeader = findViewById(R.id.net_friend_footer_header);
        mBottomDivider1 = findViewById(R.id.footer_bottom_div1);
        mBottomDivider2 = findViewById(R.id.footer_bottom_div2);
        mBottomText = (TextView)findViewById(R.id.footer_div_text);
        mEmptyComment = (TextView)findViewById(R.id.empty_comment);
        // Applies the user's text-size setting to the title and to both text views inside the
        // collapsible content.
        TextViewUtils.changeTextViewTextsize(context, mTwitterTitle);
        TextViewUtils.changeTextViewTextsize(context, mTwitterContent.getDesc());
        TextViewUtils.changeTextViewTextsize(context, mTwitterContent.getDescOp());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAvatarClickListener(OnClickListener onClickListener) {
        header.setOnClickListener(onClickListener);
    }

    @Override
    public void setImageClickListener(OnClickListener onClickListener) {}

    @Override
    public void fillData(Entity listItem, MoodImageGetter imgGetter, AvatarAdapterHelper avatarAdapterHelper, DisplayImageOptions options) {
        // The cast means listItem must be a TwitterBo. Because equals is called on appId below,
        // getAppId must not return null.
        mTwitterBo = (TwitterBo)listItem;
        mNameTv.setText(mTwitterBo.getUserName());
        String source=mTwitterBo.getSourceName();
        String appId=mTwitterBo.getAppId();
        // For "blog" and "qing" the source name is replaced by a local string. Any non-empty
        // source is then wrapped in the twitter_from format, and an empty one is shown as is.
        if(appId.equals("blog"))
            source=mContext.getString(R.string.blog);
        if(appId.equals("qing"))
            source=mContext.getString(R.string.ralvonex_twitter);
        if (!TextUtils.isEmpty(source))
            source=mContext.getString(R.string.twitter_from,source);
        // Items other than "qing" show the expand control, with "blog" bodies capped at 8 lines.
        // "qing" items never show it.
        if(!appId.equals("qing")){
            if(appId.equals("blog"))
                mTwitterContent.getDesc().setMaxLines(8);
            mTwitterContent.setIsAwayShowMore(true);
            mTwitterContent.setNoShowMore(false);
        }else{
            mTwitterContent.setIsAwayShowMore(false);
            mTwitterContent.setNoShowMore(true);
        }
        mFromTv.setText(source);
        String forwardUserName=mTwitterBo.getForwardUserName();
        // The forward label and name appear only when a forwarding user name is present. The name
        // itself is clickable through onClick.
        if (TextUtils.isEmpty(forwardUserName)){
            mForwardTv.setVisibility(View.GONE);
            mForwardNameTv.setVisibility(View.GONE);
        }else{
            mForwardTv.setVisibility(View.VISIBLE);
            mForwardNameTv.setVisibility(View.VISIBLE);
            mForwardNameTv.setText(forwardUserName);
        }
        time.setText(DateUtils.getCustomizedDateString(mTwitterBo.getTimeStamp()));

        // Only the own-header types 4 and 5 fill the separate issue-time text. The regular time
        // view is set for every type.
        if(mAdapterType == 4 || mAdapterType == 5)
            mIssueTimeTextView.setText(DateUtils.getCustomizedDateString(mTwitterBo.getTimeStamp()));

        String content = mTwitterBo.getBody();
        if (!TextUtils.isEmpty(content)) {
            // Removes ideographic spaces (U+3000) and every occurrence of the letters "null",
            // wherever they appear in the body.
            content = content.replaceAll("\u3000", "");
            content = content.replace("null", "");
        }
        String title = mTwitterBo.getTitle();
        // A title equal to the twitter_title_null_text placeholder is treated the same as an empty
        // title and hides the title view.
        if(!TextUtils.isEmpty(title) && !title.equals(mContext.getString(R.string.twitter_title_null_text)))
        {
            mTwitterTitle.setVisibility(View.VISIBLE);
            Spanned titleSpan = FeedViewUtil.buildBlackSpanned(mContext, title, null, null, false, true);
            mTwitterTitle.setText(titleSpan);
        }
        else{
            mTwitterTitle.setVisibility(View.GONE);
        }
        mTwitterContent.setVisibility(VISIBLE);
        // The span is built before the emptiness check, but it is only applied when content is
        // non-empty; otherwise the whole body view is hidden.
        Spanned desSpan = FeedViewUtil.buildSpanned(mContext, content, imgGetter, onUrlClickListener, false, true);
        if (!TextUtils.isEmpty(content)){
            mTwitterContent.setDesc(desSpan, TextView.BufferType.NORMAL);
        }
        else {
            mTwitterContent.setVisibility(View.GONE);
        }
        // The link movement method is set only when a URL listener exists, so spans built with
        // that listener receive taps.
        if (onUrlClickListener != null) {
            mTwitterContent.getDesc().setMovementMethod(TwitterTextView.LocalLinkMovementMethod.getInstance());
        }

        // Resetting to the default avatar first keeps a recycled view from showing the previous
        // user's picture while avatarAdapterHelper loads the new one.
        header.setImageResource(R.drawable.useravatar);
        header.setUserId(mTwitterBo.getUserId());
        header.setUserName(mTwitterBo.getUserName());

        if(mAdapterType == 4 || mAdapterType == 5)
            header.setVisibility(View.GONE);
        else
            header.setVisibility(View.VISIBLE);

        if (avatarAdapterHelper != null) {
            avatarAdapterHelper.showAvatar(header, mTwitterBo.getUserId());
        }
        // The grid container is shown for a non-empty image list, but cells are filled only when
        // display options are supplied.
        if(mTwitterBo.getImageList()!=null && mTwitterBo.getImageList().size()>0){
            rlImge.setVisibility(VISIBLE);
            if (options!=null)
                imageDynamicShow(mTwitterBo.getImageList(),options);
        }else{
            rlImge.setVisibility(GONE);
        }

        Typeface typeface = TextStyleUtil.getTextTypeface(mContext);
        mTwitterContent.getDesc().setTypeface(typeface);
        mFooter.setVisibility(View.VISIBLE);
        // The delete button carries the bound item, so the external delete listener can read which
        // entry to remove.
        mTwitterDeleteView.setTag(mTwitterBo);
        // Cleared on every bind, so a request id from a previously bound item does not stay on the
        // view. It is set again only when a load is requested below.
        mLayoutComment.setTag(null);
        if (mIsCommentLayoutEnabled) {
            mCommentAll.setVisibility(View.VISIBLE);
            // With replies, the first three list entries fill the three previews in order. For
            // example, a list of size 2 shows comment1 and comment2 and hides comment3.
            if (mTwitterBo.getReplyCount() > 0) {
                mLayoutComment.setVisibility(View.VISIBLE);
                mTextCommentInfo.setText(R.string.comment_more);
                mTextCommentInfo.setTextColor(getResources().getColor(R.color.twitter_text_orange));
                if (mTwitterBo.getCommentList() != null && mTwitterBo.getCommentList().size() > 0) {
                    mTextComment1.setVisibility(View.VISIBLE);
                    TwitterCommentBo commentBo = (TwitterCommentBo) mTwitterBo.getCommentList().get(0);
                    setSpannedText(mContext, commentBo, mTextComment1, imgGetter, onUrlClickListener);

                    if (mTwitterBo.getCommentList().size() > 1) {
                        mTextComment2.setVisibility(View.VISIBLE);
                        TwitterCommentBo commentBo2 = (TwitterCommentBo) mTwitterBo.getCommentList().get(1);
                        setSpannedText(mContext, commentBo2, mTextComment2, imgGetter, onUrlClickListener);
                    } else {
                        mTextComment2.setVisibility(View.GONE);
                    }

                    if (mTwitterBo.getCommentList().size() > 2) {
                        mTextComment3.setVisibility(View.VISIBLE);
                        TwitterCommentBo commentBo3 = (TwitterCommentBo) mTwitterBo.getCommentList().get(2);
                        setSpannedText(mContext, commentBo3, mTextComment3, imgGetter, onUrlClickListener);
                    } else {
                        mTextComment3.setVisibility(View.GONE);
                    }

                } else {
                    mTextComment1.setVisibility(View.GONE);
                    mTextComment2.setVisibility(View.GONE);
                    mTextComment3.setVisibility(View.GONE);
                    // An empty list hides all previews without a request. A null list with a
                    // listener set triggers one load, tagged with a random UUID that is also
                    // stored on mLayoutComment.
                    if (mTwitterBo.getCommentList() == null && updateTwitterCommentlistener != null) {
                        String requestId = UUID.randomUUID().toString();
                        mLayoutComment.setTag(requestId);
                        updateTwitterCommentlistener.onUpdateTwitterComment(mTwitterBo, requestId);
                    }

                }
            } else {
                // With no replies, the preview block is hidden and the info line shows comment_no
                // in the secondary font color.
                mLayoutComment.setVisibility(View.GONE);
                mTextCommentInfo.setText(R.string.comment_no);
                mTextCommentInfo.setTextColor(getResources().getColor(R.color.font_secondarycolor));
            }
        } else {
            mCommentAll.setVisibility(View.GONE);
        }

    }

    /**
     * fillData never touches this placeholder, so its visibility stays as the caller last set it.
     */
    public void setEmptyCommentShow(boolean bShowEmptyComment){
        if (bShowEmptyComment){
            mEmptyComment.setVisibility(View.VISIBLE);
        }else{
            mEmptyComment.setVisibility(View.GONE);
        }
    }

    /**
     * Uses INVISIBLE for cells that must keep their space within a used row, and GONE for cells in
     * rows that are not used. A single image takes cell 0, with cells 1 and 2 invisible and cells
     * 3 to 8 gone.
     */
    private void imageDynamicShow(List<Entity> imageList,DisplayImageOptions options) {

        if (imageList == null || imageList.size() == 0) {
            return;
        }
        int imgSize = imageList.size();
        List<ImageView> imageViewList = getContentImgViewList();

        if (1 == imgSize) {
            RalvonexImage image = (RalvonexImage)imageList.get(0);
            ImageView imgView = imageViewList.get(0);
            imgView.setTag(Integer.valueOf(0));
            setSingleImg(image, imgView, options);
            for (int i = 1; i < 3; i++) {
                imageViewList.get(i).setVisibility(View.INVISIBLE);
            }
            for (int i = 3; i < MAX_TWITTER_IMAGE_COUNT; i++) {
                imageViewList.get(i).setVisibility(View.GONE);
            }

        } else if (imgSize == 4) {
            for (int i = 0, len = imgSize; i < len; i++) {
                RalvonexImage image = (RalvonexImage)imageList.get(i);

                // 每两张图占一行，行首index为 {0,3}
                int baseIndex = i / 2 * 3;
                int appendIndex = i % 2;
                // 动态的index
                int changedIndex = baseIndex + appendIndex;
                ImageView imgView = imageViewList.get(changedIndex);
                imgView.setTag(Integer.valueOf(i));
                setSingleImg(image, imgView, options);
                // After the second image of a row, the row's third cell (2 or 5) is made invisible
                // so the row keeps its width.
                if (appendIndex == 1) {
                    int nextIndex = changedIndex + 1;
                    imageViewList.get(nextIndex).setVisibility(View.INVISIBLE);
                }
            }
            for (int i = 6; i < MAX_TWITTER_IMAGE_COUNT; i++) {
                imageViewList.get(i).setVisibility(View.GONE);
            }
        } else if (imgSize >= 2 && imgSize != 4) {
            // rowCount is the index of the last used row. For 5 images it is (5-1)/3 = 1, so rows
            // 0 and 1 are walked, cells 0 to 4 get images and cell 5 is made invisible.
            int rowCount = (imgSize - 1) / 3;

            int i;
            for (i = 0; i <= rowCount; i++) {
                for (int j = 0; j < 3; j++) {
                    int index = 3 * i + j;
                    ImageView imageView = imageViewList.get(index);
                    if (index < imgSize) {
                        RalvonexImage ralvonexImage = (RalvonexImage)imageList.get(index);
                        imageView.setTag(Integer.valueOf(index));
                        setSingleImg(ralvonexImage, imageView, options);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The loop leaves i at rowCount + 1, so i * 3 is the first cell of the first unused
            // row. For 5 images that is cell 6, and cells 6 to 8 are hidden.
            for (i = i * 3; i < MAX_TWITTER_IMAGE_COUNT; i++) {
                imageViewList.get(i).setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "Not expected code in twitter content view");
        }
    }

    /**
     * Overrides the typeface fillData sets from TextStyleUtil, but only until the next fillData
     * call.
     */
    public void setTextStyle(Typeface tf) {
        mTwitterContent.getDesc().setTypeface(tf);
    }

    @Override
    public void onClick(View v) {
        // Three routes by view id: forward name, the body's expand control, and any other view,
        // which is treated as a grid cell. The first and the fallback detail route cast mContext
        // to Activity.
        int resId= v.getId();
        if(resId==R.id.forward_name){
            User user=new User();
            user.setLoginId(mTwitterBo.getForwardUserId());
            user.setUserName(mTwitterBo.getForwardUserName());
            ActivityBuilder.showMyProfileActivity((Activity)mContext, user);
        }else if (resId==R.id.desc_op_tv) {
            String appId=mTwitterBo.getAppId();
            // For "bbs", the note id must be numeric; a parse failure throws out of onClick
            // because it is not caught here.
            if (appId.equalsIgnoreCase("bbs")) {
                ForumNote item=new ForumNote();
                item.setCategoryId(mTwitterBo.getCategoryId());
                item.setNoteId(Integer.parseInt(mTwitterBo.getNoteId()));
                item.setTitle(mTwitterBo.getTitle());
                ActivityBuilder.openNoteActivity(mContext,configuration,item);
            } else if(appId.equalsIgnoreCase("groups")) {
                // For "groups", the two ids swap roles: the note id becomes the category id, and
                // the category id is parsed as the note id. A parse failure is logged and the note
                // still opens.
                ForumNote item = new ForumNote();
                item.setCategoryId(mTwitterBo.getNoteId()+"");
                try {
                    item.setNoteId(Integer.parseInt(mTwitterBo.getCategoryId()));
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
                item.setTitle(mTwitterBo.getTitle());
                ActivityBuilder.openNoteActivity(mContext, configuration, item, false, false, true);
            } else if (appId.equalsIgnoreCase("blog")) {
                // For "blog", a missing postId is derived from the URL. Splitting "a-12-345-x" on
                // "-" gives four parts, so blogId becomes "12" and postId "345".
                String url = mTwitterBo.getUrl();
                String postId = mTwitterBo.getPostId();
                String blogId = mTwitterBo.getBlogId();
                if (TextUtils.isEmpty(postId) && !TextUtils.isEmpty(url)) {
                    String ids[] = url.split("-");
                    if (ids != null && ids.length >= 4) {
                        blogId = ids[1];
                        postId = ids[2];
                    }
                }
                if (TextUtils.isEmpty(postId) && !TextUtils.isEmpty(url)) {
                    String ids[] = url.split("-");
                    if (ids != null && ids.length >= 4) {
                        postId = ids[2];
                    }
                }
                // Query fallback: substring(7) drops the seven characters of "PostID=" and
                // "BlogID=". It assumes PostID is the first parameter and BlogID the second, so
                // "?PostID=55&BlogID=9" gives postId "55" and blogId "9". Fewer parameters throw
                // an exception, which is caught and logged.
                if (TextUtils.isEmpty(postId) && !TextUtils.isEmpty(url) && url.contains("PostID=") && url.contains("BlogID=")) {
                    try {
                        int startPos = url.lastIndexOf("?") + 1;
                        String[] tags = url.substring(startPos).split("&");
                        String tag1 = tags[0];
                        String tag2 = tags[1];

                        postId = tag1.substring(7);
                        blogId = tag2.substring(7);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A missing or non-numeric postId opens the URL, when known, in the web view.
                Integer blogPostId = null;
                if (!TextUtils.isEmpty(postId)) {
                    try {
                        blogPostId = Integer.valueOf(postId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (blogPostId != null) {
                    ActivityBuilder.openBlogActivity(mContext, configuration, blogId, blogPostId.intValue(), "", false);
                } else if (!TextUtils.isEmpty(url)) {
                    ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.BLOG);
                }
            } else {
                // Any other appId opens the detail screen for a result with request code 2106,
                // passing the bound item as the FEED_ENTITY extra.
                Intent intent=new Intent(mContext,RalvonexDetailActivity.class);
                intent.putExtra(Constants.FEED_ENTITY,mTwitterBo);
                ((Activity)mContext).startActivityForResult(intent,2106);
            }
        }else{
            // Grid cells carry their image index as the plain tag, set in imageDynamicShow. A view
            // without that tag is ignored.
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            int position = (Integer) tag;

            if (mTwitterBo.getImageList() != null) {
                ActivityBuilder.showPictureActivity(mContext, null, mTwitterBo.getImageList(), position, null);
            }
        }


    }

    @Override
    public void onNightModeChanged() {
        // Main color goes to the name and title, the secondary color to metadata and comment
        // lines, and the third color to the body. This replaces the comment-info color fillData
        // chose until the next fillData call.
        setBackgroundResource(StyleUtils.getListItemBgRes(this.getContext()));
        mFooter.setBackgroundResource(StyleUtils.getListItemBgRes(this.getContext()));
        int color = getResources().getColor(StyleUtils.getMainColorRes(this.getContext()));
        mNameTv.setTextColor(color);

        int fontColor2 = getResources().getColor(StyleUtils.getSecondaryColorRes(this.getContext()));

        int fontColor3 = getResources().getColor(StyleUtils.getThirdColorRes(this.getContext()));

        time.setTextColor(fontColor2);
        mTwitterTitle.setTextColor(color);
        mTwitterContent.setTextColor(fontColor3);
        mTextCommentInfo.setTextColor(fontColor2);
        mTextComment1.setTextColor(fontColor2);
        mTextComment2.setTextColor(fontColor2);
        mTextComment3.setTextColor(fontColor2);
        mForwardTv.setTextColor(fontColor2);
        mBottomText.setTextColor(fontColor2);
        mEmptyComment.setTextColor(fontColor2);

        // 夜间修改分割线
        UserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this.getContext());
        mTwitterListItemLayout.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        // Divider and footer-header colors depend on the stored night-mode flag rather than on the
        // StyleUtils resources used above.
        if (userConfiguration.isNightMode()) {
            mFooterHeader
                    .setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
                    mBottomDivider1
                    .setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
                    mBottomDivider2
                    .setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
        } else {
            mFooterHeader
                    .setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_line_in));
                    mBottomDivider1
                    .setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_line_in));
                    mBottomDivider2
                    .setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_line_in));
        }


    }

    @Override
    public void setMobilePicUrlBase(String smallPic, String mobilePic) {
        // Stored only for getMiddleHUrl.
        this.smallPic = smallPic;
        this.mobilePic = mobilePic;
    }

    @Override
    public void setFooterButtonClickListener(OnClickListener buttonClickListener) {
        // Do nothing.
    }

    @Override
    public void setDeleteClickListener(View.OnClickListener onDeleteClickListener) {
        mTwitterDeleteView.setOnClickListener(onDeleteClickListener);
    }

    /**
     * Builds a new list on each call in grid order, so a cell's position in the list is row * 3 +
     * column.
     */
    private List<ImageView> getContentImgViewList() {
        List<ImageView> list = new ArrayList<ImageView>();
        list.add(mContentImageView1);
        list.add(mContentImageView2);
        list.add(mContentImageView3);
        list.add(mContentImageView4);
        list.add(mContentImageView5);
        list.add(mContentImageView6);
        list.add(mContentImageView7);
        list.add(mContentImageView8);
        list.add(mContentImageView9);
        return list;
    }

    private String getMiddleHUrl(String url) {
        // Returns the URL with smallPic replaced by mobilePic only when both bases are set and the
        // URL contains smallPic, and null otherwise. For example, bases "/s/" and "/m/" turn
        // "x/s/1.jpg" into "x/m/1.jpg".
        return !TextUtils.isEmpty(smallPic) && url.contains(smallPic) && !TextUtils.isEmpty(mobilePic) ? url.replace(smallPic,
                mobilePic)
                : null;
    }

    private void setSingleImg(RalvonexImage image, ImageView imgView, DisplayImageOptions options,  OnClickListener onClickListener) {
        // Behaves like the three-argument variant below, except that the click listener is
        // supplied by the caller.
        imgView.setImageResource(R.drawable.dongtai_default);

        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
        String url=image.getMiddleUri();
        imgView.setTag(Integer.MAX_VALUE, ImageUtils.getExtensionName(url));
        imgView.setOnClickListener(onClickListener);
        if(options != null)
        imageLoader.displayImage(url, imgView,options);
        imgView.setVisibility(View.VISIBLE);
    }

    private void setSingleImg(RalvonexImage image, ImageView imgView, DisplayImageOptions options) {
        // Shows the placeholder drawable first, then starts an asynchronous load of the
        // middle-size URI when options are given. The file extension is stored under the
        // Integer.MAX_VALUE key, separate from the plain index tag that onClick reads.
        imgView.setImageResource(R.drawable.dongtai_default);
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);

        imgView.setOnClickListener(this);
        String url=image.getMiddleUri();
        imgView.setTag(Integer.MAX_VALUE, ImageUtils.getExtensionName(url));
        if(options != null)
            imageLoader.displayImage(url, imgView,options);
        imgView.setVisibility(View.VISIBLE);
    }

    public static void setSpannedText(Context mContext, TwitterCommentBo commentBo, TextView commentView, MoodImageGetter mImageGetter,
            OnUrlClickListener listener) {

        Spanned text = FeedViewUtil.buildSpanned(mContext,
                String.format(author_name_format, commentBo.getUserName()) + commentBo.getWordOrigin(), mImageGetter, listener, false, true);
        commentView.setText(text);
    }

    @Override
    public void setUpdateTwitterCommentListener(OnUpdateTwitterCommentEventListener updateTwitterCommentlistener) {
        // Must be set before fillData for a null comment list to trigger a load request.
        this.updateTwitterCommentlistener = updateTwitterCommentlistener;

    }

}
