/*
 * Renders one feed entry as a list row: an inflated layout with avatar, name, relative time, body
 * text, up to two thumbnails, an optional quoted shared post and a footer of share and reply
 * counts. fillData does all the binding for one TwitterBo. It resets each piece of per-row state
 * it touches, so the same view can be bound again for a different entry. Either the entry's own
 * thumbnails or the shared post's block is shown, never both. onNightModeChanged recolours the row
 * separately, and the listener setters attach clicks to the avatar and all four thumbnails, while
 * the other interface setters do nothing here.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.TextStyleUtil;
import cn.ralvonex.util.TextViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class TwitterContentView extends LinearLayout implements ITwitterContentView {

    /**
     * Two-character prefix put before the source label in the footer; fillData strips one leading
     * copy before adding it back, so the label carries it exactly once.
     */
    private static final String REMOVE_SHARE_PREFIX = "来自";

    private final String sharedauthor_format;
    private final CircleAvatarImageView header;
    private final TextView name;
    private final TextView time;
    private final TextView content;
    private final TextView sharedContent;

    private final LinearLayout imgsLayout;
    private final ImageView imgPic1;
    private final ImageView imgPic2;

    private final ImageView sharedImgPic1;
    private final ImageView sharedImgPic2;
    private final Context mContext;
    private final TextView forwardNum;
    private final TextView commentNum;
    private final RelativeLayout footer;
    private final TextView from;
    private final OnUrlClickListener onUrlClickListener;
    private final View sharedMsgView;
    private final View itemContent;
    private final View divider;

    /**
     * Inflates the row layout into this view and caches every child once. The listener passed here
     * is used to build clickable spans, and whether it is null decides whether link tapping is
     * enabled in fillData.
     */
    public TwitterContentView(final Context context, OnUrlClickListener onUrlClickListener) {
        super(context);
        sharedauthor_format = "<a href=\"http://social.example/n/%1$s\">@%1$s</a>: ";
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.twitter_listitem, this);

        mContext = context;
        this.onUrlClickListener = onUrlClickListener;
        header = (CircleAvatarImageView) findViewById(R.id.img_head);
        name = (TextView) findViewById(R.id.txt_name);
        time = (TextView) findViewById(R.id.txt_time);
        content = (TextView) findViewById(R.id.txt_content);
        imgsLayout = (LinearLayout) findViewById(R.id.imgs);
        imgPic1 = (ImageView) findViewById(R.id.img_pic1);
        imgPic2 = (ImageView) findViewById(R.id.img_pic2);

        sharedMsgView = findViewById(R.id.rl_shared_msg);
        sharedContent = (TextView) findViewById(R.id.txt_shared_content);
        sharedImgPic1 = (ImageView) findViewById(R.id.img_shared_pic1);
        sharedImgPic2 = (ImageView) findViewById(R.id.img_shared_pic2);

        forwardNum = (TextView) findViewById(R.id.footer_forward_text);
        commentNum = (TextView) findViewById(R.id.footer_comment_text);
        footer = (RelativeLayout) findViewById(R.id.footer);
        from = (TextView) findViewById(R.id.footer_from);
        itemContent = findViewById(R.id.item_content);
        divider = findViewById(R.id.divider);
    }

    @Override
    public void fillData(Entity object, MoodImageGetter getter, AvatarAdapterHelper mAvatarHelper, DisplayImageOptions imageLoadingListener) {
        // The cast assumes every entity bound here is a TwitterBo; any other type throws
        // ClassCastException.
        TwitterBo item = (TwitterBo) object;
        name.setText(item.getUserName());//用户名
        // The relative time text is derived from the timestamp's milliseconds.
        CharSequence timeDesc = FeedViewUtil.getTimeDesc(mContext, item.getTimeStamp().getTime());
        time.setText(timeDesc);
        // Tags are cleared before binding so a view reused for another entry does not keep the
        // previous entry's image list; they are set again below only for thumbnails that are
        // shown.
        imgPic1.setTag(null);
        imgPic2.setTag(null);
        sharedImgPic1.setTag(null);
        sharedImgPic2.setTag(null);
        TextViewUtils.changeTextViewTextsize(mContext, sharedContent);
        TextViewUtils.changeTextViewTextsize(mContext, content);
        // Example: a cleaned source of "来自X" becomes "X" and is shown as "来自X"; a plain "X" is
        // also shown as "来自X"; an empty or null result gives an empty label.
        String fromText = HtmlUtils.removeTagFromText(item.getFrom());
        if (TextUtils.isEmpty(fromText)) {
            from.setText("");
        } else {
            if (fromText.startsWith(REMOVE_SHARE_PREFIX)) {
                fromText = fromText.substring(2);
            }
            from.setText(REMOVE_SHARE_PREFIX + fromText);
        }

        // BBS entries show getoTitle as plain text with no span building. Other entries use the
        // body for Qing posts and the title otherwise, and that text goes through
        // FeedViewUtil.buildSpanned with the image getter and the URL listener.
        if (item.isBBS()) {
            content.setText(item.getoTitle());
        } else {
            String itemTitle;
            if (item.isQing()) {
                itemTitle = item.getBody();
            } else {
                itemTitle = item.getTitle();
            }
            Spanned spanned = FeedViewUtil.buildSpanned(mContext, itemTitle, getter, onUrlClickListener, false);
            content.setText(spanned);
            if (onUrlClickListener != null) {
                // LinkMovementMethod is what lets taps reach link spans in a TextView; without it
                // the body's clickable spans would not respond. It is only installed when there is
                // a listener to receive the clicks.
                content.setMovementMethod(LinkMovementMethod.getInstance());//DON't DELETE
            }
        }
        // The default avatar is set first so a reused row does not keep the previous user's
        // picture; when the helper is present it then loads this user's avatar into the header.
        header.setImageResource(R.drawable.useravatar);
        header.setUserId(item.getUserId());
        header.setUserName(item.getUserName());
        header.setVisibility(View.VISIBLE);
        if (mAvatarHelper != null) {
            mAvatarHelper.showAvatar(header, item.getUserId());
        }
        imgPic1.setTag(null);
        imgPic2.setTag(null);
        sharedImgPic1.setTag(null);
        sharedImgPic2.setTag(null);

        // A non-null shared feed means this entry reposts another one: the quoted block is shown
        // and the entry's own thumbnails are hidden, so only the shared post's images appear.
        TwitterBo shareFeed = item.getShareFeed();
        if (shareFeed != null) {
            sharedMsgView.setVisibility(View.VISIBLE);
            imgPic1.setVisibility(View.GONE);
            imgPic2.setVisibility(View.GONE);
            // Example: for user name "amy" the result is an anchor showing "@amy" followed by ":
            // ", and the quoted text is appended after it.
            String sharedAuthor = String.format(sharedauthor_format, shareFeed.getUserName());
            if (shareFeed.isBBS()) {
                StringBuilder builder = new StringBuilder(shareFeed.getoTitle());
                // BBS quoted titles are cut to 140 characters and "..." is appended, so a
                // 200-character title shows as 143 characters after the author link; non-BBS
                // quoted text is not truncated.
                if (builder.length() > 140) {
                    builder.setLength(140);
                    builder.append("...");
                }
                String testStr = sharedAuthor + builder.toString();
                Spanned spanned = FeedViewUtil.buildSpanned(mContext, testStr, getter, onUrlClickListener, false);
                sharedContent.setText(spanned);
                if (onUrlClickListener != null) {
                    sharedContent.setMovementMethod(LinkMovementMethod.getInstance());//DON't DELETE
                }
            } else {
                String testStr;
                if (shareFeed.isQing()) {
                    testStr = sharedAuthor + shareFeed.getBody();
                } else {
                    testStr = sharedAuthor + shareFeed.getTitle();
                }
                Spanned spanned = FeedViewUtil.buildSpanned(mContext, testStr, getter, onUrlClickListener, false);
                sharedContent.setText(spanned);
                if (onUrlClickListener != null) {
                    sharedContent.setMovementMethod(LinkMovementMethod.getInstance());//DON't DELETE
                }
            }
            // Only the first two images are shown. Each shown thumbnail gets the placeholder first
            // and the whole image list as its tag, so a list of five displays images 0 and 1.
            if (shareFeed.getImageList() != null && shareFeed.getImageList().size() > 0) {
                RalvonexImage pic1 = (RalvonexImage) shareFeed.getImageList().get(0);
                sharedImgPic1.setImageResource(R.drawable.dongtai_default);
                sharedImgPic1.setVisibility(View.VISIBLE);
                sharedImgPic1.setTag(shareFeed.getImageList());
                ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
                // With null display options no load is started, and the placeholder stays visible.
                if (imageLoadingListener != null) {
                    imageLoader.displayImage(pic1.getSmallUri(), sharedImgPic1, imageLoadingListener);
                }
                if (shareFeed.getImageList().size() > 1) {
                    RalvonexImage pic2 = (RalvonexImage) shareFeed.getImageList().get(1);
                    sharedImgPic2.setImageResource(R.drawable.dongtai_default);
                    sharedImgPic2.setVisibility(View.VISIBLE);
                    sharedImgPic2.setTag(shareFeed.getImageList());
                    if (imageLoadingListener != null) {
                        imageLoader.displayImage(pic2.getSmallUri(), sharedImgPic2, imageLoadingListener);
                    }
                } else {
                    sharedImgPic2.setVisibility(View.GONE);
                }
            } else {
                //no images
                sharedImgPic1.setTag(null);
                sharedImgPic2.setTag(null);
                sharedImgPic1.setVisibility(View.GONE);
                sharedImgPic2.setVisibility(View.GONE);
            }
        } else {
            sharedMsgView.setVisibility(View.GONE);
            // The entry's own images follow the same rules as the shared ones: at most two,
            // placeholder first, whole list as the tag, and hidden with cleared tags when the list
            // is null or empty.
            if (item.getImageList() != null && item.getImageList().size() > 0) {
                RalvonexImage pic1 = (RalvonexImage) item.getImageList().get(0);
                imgPic1.setImageResource(R.drawable.dongtai_default);
                imgPic1.setVisibility(View.VISIBLE);
                imgPic1.setTag(item.getImageList());

                // The thumbnail row is aligned to the left.
                imgsLayout.setGravity(Gravity.LEFT);
                ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
                if (imageLoadingListener != null) {
                    imageLoader.displayImage(pic1.getSmallUri(), imgPic1, imageLoadingListener);
                }
                if (item.getImageList().size() > 1) {
                    RalvonexImage pic2 = (RalvonexImage) item.getImageList().get(1);
                    imgPic2.setImageResource(R.drawable.dongtai_default);
                    imgPic2.setVisibility(View.VISIBLE);
                    imgPic2.setTag(item.getImageList());
                    if (imageLoadingListener != null) {
                        imageLoader.displayImage(pic2.getSmallUri(), imgPic2, imageLoadingListener);
                    }
                } else {
                    imgPic2.setVisibility(View.GONE);
                }
            } else {
                imgPic1.setTag(null);
                imgPic2.setTag(null);
                imgPic1.setVisibility(View.GONE);
                imgPic2.setVisibility(View.GONE);
            }
            // The quoted block is hidden in this branch, and its text is cleared as well.
            sharedContent.setText("");
        }
        // The typeface is applied again on every bind, so a typeface set earlier through
        // setTextStyle is replaced here.
        sharedContent.setTypeface(TextStyleUtil.getTextTypeface(mContext));
        content.setTypeface(TextStyleUtil.getTextTypeface(mContext));
        // The counts are turned into strings by concatenation with an empty string.
        forwardNum.setText("" + item.getShareCount());
        commentNum.setText("" + item.getReplyCount());
        footer.setVisibility(View.VISIBLE);
        // The divider background follows the current list style on every bind.
        divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
    }

    @Override
    public void onNightModeChanged() {
        // Applies the StyleUtils backgrounds and main text colour to the row, the content area,
        // the name, body and quoted text, and the quote panel. The time and footer views are not
        // recoloured here.
        setBackgroundResource(StyleUtils.getListItemBgRes(getContext()));
        itemContent.setBackgroundResource(StyleUtils.getListItemBgRes(getContext()));
        int textColor = getResources().getColor(StyleUtils.getMainColorRes(getContext()));
        name.setTextColor(textColor);
        content.setTextColor(textColor);
        sharedContent.setTextColor(textColor);
        sharedMsgView.setBackgroundColor(getResources().getColor(StyleUtils.getQuoteBgColor(getContext())));
    }

    /**
     * fillData sets the footer VISIBLE again on every bind, so this only lasts if it is called
     * after fillData.
     */
    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    /**
     * This callback and the three setters after it have no effect in this view.
     */
    @Override
    public void setUpdateTwitterCommentListener(OnUpdateTwitterCommentEventListener listener) {

    }

    @Override
    public void setDeleteClickListener(OnClickListener listener) {

    }

    @Override
    public void setMobilePicUrlBase(final String picUrlBase, final String noPicUocUrlBase) {

    }

    @Override
    public void setFooterButtonClickListener(View.OnClickListener listener) {

    }

    @Override
    public void setAvatarClickListener(final View.OnClickListener l) {
        // The listener is attached to the avatar, which fillData fills with the user id and name.
        header.setOnClickListener(l);
    }

    @Override
    public void setImageClickListener(View.OnClickListener l) {
        imgPic1.setOnClickListener(l);
        imgPic2.setOnClickListener(l);

        sharedImgPic1.setOnClickListener(l);
        sharedImgPic2.setOnClickListener(l);
    }

    public void setTextStyle(Typeface typeface) {
        // fillData applies TextStyleUtil's typeface on the next bind, which replaces the one set
        // here.
        sharedContent.setTypeface(typeface);
        content.setTypeface(typeface);
    }

    @Override
    public View getView() {
        // The row is its own view, so this returns this instance.
        return this;
    }
}
