/*
 * Binds system notification messages to list rows, one row per entity, each showing the time, the
 * message text with its links, an optional picture and an optional details bar. getView inflates
 * or reuses a row, stores its views in a ViewHolder and sets per-position spacing, then bindView
 * fills the row from the MessageBo. The message text is built by getText, which parses HTML,
 * strips images and swaps allowed anchors for MyURLSpan. Taps on those spans reach onClickUrl,
 * which hands the URL to the shared RalvonexUrlHandler. Because rows are recycled, every
 * visibility, listener and layout value is set on each bind.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnClickUrlListener;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.profile.RequestInfo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.url.RalvonexURLSpan;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageSystemAdapter extends BaseAdapter implements View.OnClickListener, OnClickUrlListener {

    static final int message_receive_invited = -1;

    static final int MESSAGE_RECEIVE_TEXT = 1;

    static final int MESSAGE_RECEIVE_VOICE = 2;

    static final int MESSAGE_RECEIVE_IMAGE = 3;

    static final int MESSAGE_SEND_TEXT = 4;

    static final int MESSAGE_SEND_VOICE = 5;

    static final int MESSAGE_SEND_IMAGE = 6;

    static final int MAX_MESSAGE_COUNNT = 7;

    private final Activity mActivity;

    private final List<Entity> entities;

    private final AvatarAdapterHelper avatarAdapterHelper;

    final String tag = MessageSystemAdapter.class.getSimpleName();

    /**
     * Built once and reused for every row: a stub while loading, an error drawable on failure,
     * memory and disk caching, and RGB_565 bitmaps, which take half the memory of ARGB_8888.
     */
    private final DisplayImageOptions options;

    private final UserConfiguration mUserConfig;

    /**
     * Read from string resources; bindView replaces this prefix in a thumbnail URL with
     * mMobilePicPrefix to request the mobile-sized picture.
     */
    private final String mSmallPicPrefix;

    private final String mMobilePicPrefix;

    private static final int SPLIT_NUM = 4;

    private static final String APPLY_ID = "applyUserId=";

    private static final String INVITED_USER_ID = "inviteUserId=";

    private static final String BLOCK_ID = "blockId=";

    private static final String ID_REGX = "(\\d+)";

    /**
     * Reference width in getImageSize: a bitmap this many pixels wide is scaled to fill the screen
     * width.
     */
    private static final int picWidth = 540;

    /**
     * Matches a whole img tag, including tags that span several lines; the lazy quantifier stops
     * at the first closing bracket, so two tags in one string are removed separately.
     */
    private static final String regxImg = "<img\\s+(.|\\n)*?>";

    private static final String HTML_REGX = "<(.|\n)*?>";

    /**
     * Shared by getText, which asks it whether a link may stay clickable, and onClickUrl, which
     * opens the link.
     */
    private final RalvonexUrlHandler mRalvonexUrlHandler;

    public MessageSystemAdapter(Activity activity, Configuration config, int userId, List<Entity> list, AvatarAdapterHelper avatarAdapterHelper) {
        this.entities = list;
        this.mActivity = activity;
        this.mRalvonexUrlHandler = new RalvonexUrlHandler(activity, config);
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.mUserConfig = UserConfigurationUtils.getConfig(activity);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.picloaderror);
        builder.showStubImage(R.drawable.picloaddefault);
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        this.options = builder.build();
        mSmallPicPrefix = activity.getString(R.string.default_smallPic_prefix);
        mMobilePicPrefix = activity.getString(R.string.default_mobilePic_prefix);
    }

    /**
     * Fills every part of the row, so nothing from the message that last used this recycled view
     * remains.
     */
    private void bindView(final ViewHolder holder, final MessageBo message) {
        int userId = message.getUserId();
        holder.timeText.setText(TimeUtil.getSystemMsgTime(mActivity, message.getCreateDate()));
        holder.msgContentText.setText(getText(message));

        String userName = message.getUserName();

        // For notification types 2, 31, 32 and 33 the custom touch listener is removed, so links
        // in their text cannot be tapped; every other type gets mTextOnTouchListener.
        if (!(message.getNotifyType() == 2 || message.getNotifyType() == 31 || message.getNotifyType() == 32 || message
                .getNotifyType() == 33)) {
            holder.msgContentText.setOnTouchListener(mTextOnTouchListener);
        } else {
            holder.msgContentText.setOnTouchListener(null);
        }

        final User user = new User();
        user.setLoginId(userId);
        user.setUserName(userName);

        if (message.getMessageImage() == null) {
            holder.msgImage.setVisibility(View.GONE);
        } else {
            holder.msgImage.setVisibility(View.VISIBLE);
            // The stub is set first so a recycled row does not show the previous message's picture
            // while the new one loads.
            holder.msgImage.setImageResource(R.drawable.picloaddefault);
            ImageLoaderUtils.createImageLoader(mActivity)
                    .displayImage(message.getMessageImage().getSmallUri().replace(mSmallPicPrefix, mMobilePicPrefix),
                            holder.msgImage, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Once the bitmap arrives, the ImageView is resized to the
                                    // scaled size from getImageSize, so the picture keeps its
                                    // aspect ratio at the screen's width.
                                    com.nostra13.universalimageloader.core.assist.ImageSize imageEntity = getImageSize(loadedImage);
                                    if (imageEntity == null) {
                                        return;
                                    }
                                    ViewGroup.LayoutParams layoutParams = holder.msgImage.getLayoutParams();
                                    layoutParams.width = imageEntity.getWidth();
                                    layoutParams.height = imageEntity.getHeight();
                                    holder.msgImage.setLayoutParams(layoutParams);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
        }

        // Colors and backgrounds come from StyleUtils on every bind, so rows follow the current
        // style even when they are reused.
        checkShowDetail(holder, message);
        holder.timeText.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        holder.msgContentText.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        holder.detailsText.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        holder.contentLayout.setBackgroundResource(StyleUtils.getMarkupUpdatePromptItemBgRes(mActivity));
    }

    /**
     * 根据通知类型判断是否显示详情栏
     */
    private void checkShowDetail(ViewHolder holder, MessageBo message) {
        // Types 2, 31–33, 71, 72 and 74–78 show the details bar and its divider; every other type
        // hides both. The three branches set the same visible state.
        int notifyType = message.getNotifyType();


        if (notifyType == 2 || notifyType == 71 || notifyType == 72) {
            holder.detailsLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            return;
        }
        if (notifyType == 31 || notifyType == 32 || notifyType == 33) {
            holder.detailsLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            return;
        }

        if (notifyType == 74 || notifyType == 75 || notifyType == 76
                || notifyType == 77 || notifyType == 78) {
            holder.detailsLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.detailsLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
    }

    private RequestInfo getBtnTag(MessageBo message) {
        RequestInfo tag = new RequestInfo();
        tag.setBlockId(getId(message, BLOCK_ID + ID_REGX));
        boolean isFrom = message.getMediaFlag() == 16;
        tag.setFrom(isFrom);
        tag.setUserId(Integer.valueOf(getId(message, isFrom ? APPLY_ID + ID_REGX : INVITED_USER_ID + ID_REGX)));
        return tag;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list changes.
        return position;
    }

    /**
     * Caches the row's child views in the convertView tag, so findViewById runs only when a row is
     * first inflated.
     */
    private static class ViewHolder {
        View divider;

        TextView timeText;

        TextView msgContentText;

        ImageView msgImage;

        LinearLayout contentLayout;

        /**
         * Spacer shown only below the last row.
         */
        View lastView;

        RelativeLayout detailsLayout;

        TextView detailsText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = entities.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.system_notification_item, null);
            holder = new ViewHolder();
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.fragment_layout);
            holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.details_layout);
            holder.detailsText = (TextView) convertView.findViewById(R.id.tv_details);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.msgContentText = (TextView) convertView.findViewById(R.id.content);
            holder.msgImage = (ImageView) convertView.findViewById(R.id.image);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.lastView = convertView.findViewById(R.id.last_bottom_space);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last position shows the bottom spacer and gets a 13dp bottom margin; other rows
        // get 0dp. Both branches set a value, since a reused view may have been the last row
        // before.
        if (position == entities.size() - 1) {
            holder.lastView.setVisibility(View.VISIBLE);
        } else {

            holder.lastView.setVisibility(View.GONE);
        }

        convertView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mActivity));
        holder.divider.setBackgroundResource(StyleUtils.getSectionLine(mActivity));
        MessageBo message = (MessageBo) entity;
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();

        if (entities.size() == position + 1) {
            linearLayoutParams.setMargins(ContextUtils.dip2px(mActivity, 13), ContextUtils.dip2px(mActivity, 5),
                    ContextUtils.dip2px(mActivity, 13), ContextUtils.dip2px(mActivity, 13));
        } else {

            linearLayoutParams.setMargins(ContextUtils.dip2px(mActivity, 13), ContextUtils.dip2px(mActivity, 5),
                    ContextUtils.dip2px(mActivity, 13), ContextUtils.dip2px(mActivity, 0));
        }
        holder.contentLayout.setLayoutParams(linearLayoutParams);

        this.bindView(holder, message);

        return convertView;
    }

    /**
     * Opens the profile of the User stored under the R.string.author tag when the tapped view is
     * the sender avatar; other views and other tag types are ignored.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_avatar_send) {
            Object object = v.getTag(R.string.author);
            if (object instanceof User) {
                User usr = (User) object;
                ActivityBuilder.showMyProfileActivity(mActivity, usr);
            }
        }
    }

    /**
     * 取正则第一个分组的匹配结果，无匹配时返回空串
     */
    private String getId(MessageBo message, String regx) {
        // Returns group 1 of the first match. For example, content "...blockId=42..." and pattern
        // "blockId=(\d+)" give "42"; with no match the result is the empty string.
        Pattern p = Pattern.compile(regx);
        Matcher m = p.matcher(message.getContent());
        while (m.find()) {
            return m.toMatchResult().group(1);
        }

        return "";
    }

    /**
     * 按屏幕宽度缩放图片尺寸
     */
    private com.nostra13.universalimageloader.core.assist.ImageSize getImageSize(Bitmap bitmap) {
        // Scales so that picWidth maps to the screen width. For example, on a 1080px screen a
        // 270×180 bitmap gives acw = 1080·270/540 = 540 and ach = 540·180/270 = 360.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int sw = dm.widthPixels;
        int dw = bitmap.getWidth();
        int dh = bitmap.getHeight();
        Log.d("Tedlog", "the image act size:dw:" + dw);
        Log.d("Tedlog", "the image act size:dh:" + dh);
        int acw = (sw * dw) / picWidth;
        int ach = (acw * dh) / dw;
        return new com.nostra13.universalimageloader.core.assist.ImageSize(acw, ach);
    }

    @Override
    public void onClickUrl(String url) {
        // Reached from MyURLSpan.onClick, because getText passes this adapter as each span's
        // listener.
        mRalvonexUrlHandler.handleSystemMessageUrl(url);
    }

    private CharSequence getText(MessageBo message) {

        String str = null;
        // 兼容之前的两种通知格式处理
        if (!TextUtils.isEmpty(message.getContentNoHtml())) {
            str = message.getContentNoHtml();
        } else {
            str = message.getContent();
            str = str.replaceAll(regxImg, "");
        }
        // Removes full-width ideographic spaces before trimming, because trim only strips
        // characters up to U+0020.
        str = str.replaceAll("\u3000", "");
        str = str.trim();
        Spanned temp = Html.fromHtml(str, null, null);
        SpannableStringBuilder htmlSpannable = new SpannableStringBuilder(temp);
        // 处理a标签
        int length = temp.length();
        URLSpan[] urlArray = htmlSpannable.getSpans(0, length, URLSpan.class);
        if (null != urlArray && urlArray.length > 0) {
            for (URLSpan span : urlArray) {
                String url = span.getURL();
                // Every anchor is removed; it is re-added as a MyURLSpan only when the handler
                // accepts its URL. Rejected links stay as plain text.
                htmlSpannable.removeSpan(span);
                if (mRalvonexUrlHandler.handleSystemMessageUrlEnabled(url)) {
                    // Start and end are read from temp, because the span has already been removed
                    // from htmlSpannable and would no longer report its range there.
                    int start = temp.getSpanStart(span);
                    int end = temp.getSpanEnd(span);
                    htmlSpannable.setSpan(new MyURLSpan(url, this), start, end, 0);
                }
            }
        }
        // Image spans that Html.fromHtml made for any remaining img tags are removed, so no
        // placeholder glyphs are drawn.
        ImageSpan[] imageArray = htmlSpannable.getSpans(0, temp.length(), ImageSpan.class);
        if (null != imageArray && imageArray.length > 0) {
            for (ImageSpan span : imageArray) {
                htmlSpannable.removeSpan(span);
            }
        }
        return htmlSpannable;
    }

    /**
     * 是否为加入或创建消息
     */
    private boolean isJoinedMessage(MessageBo message) {
        final boolean isJoined = message.getMediaFlag() == 0x10;
        final boolean isCreated = message.getMediaFlag() == 0x08;
        return isCreated || isJoined;
    }

    private void setBtn(View v, int id, MessageBo msg) {
        Button btn = (Button) v.findViewById(id);
        btn.setOnClickListener(this);
        btn.setTag(msg);
    }

    private String stripHtmlTagsText(MessageBo bo) {
        return bo.getContent().replaceAll("<[A-z/ ='][^>]*>", "")
                .replace(mActivity.getResources().getString(R.string.message_link1), "")
                .replace(mActivity.getResources().getString(R.string.message_link2), "");
    }

    /**
     * Clickable link that keeps its URL and passes it to the listener on tap. It is drawn in the
     * app's link color without an underline.
     */
    private class MyURLSpan extends ClickableSpan {

        private final String mUrl;

        private final OnClickUrlListener listener;

        MyURLSpan(String mUrl, OnClickUrlListener listener) {
            this.mUrl = mUrl;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClickUrl(this.mUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(RalvonexURLSpan.URL_HREF_COLOR);
            ds.setUnderlineText(false);
        }

    }

    /**
     * Handles only link taps instead of a movement method, so the TextView does not scroll or take
     * focus. The touch point is converted to a character offset, and the span found there is
     * clicked on ACTION_UP.
     */
    View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            TextView widget = (TextView) v;
            CharSequence text = widget.getText();

            Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

            int action = event.getAction();
            // ACTION_DOWN on a link also returns true; without that the view would not receive the
            // following ACTION_UP.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates to text layout coordinates by
                // removing padding and adding scroll.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Only the first span at the offset is clicked, and touches outside links
                        // return false so the row still gets them.
                        links[0].onClick(widget);
                    }
                    ret = true;
                }

            }
            return ret;
        }
    };
}
