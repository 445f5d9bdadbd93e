/*
 * Shows a list of feed entries, each cast to TwitterBo, with author avatar, name, time, HTML title
 * and body, and an optional embedded shared feed. Rows are recycled through a ViewHolder;
 * onNightModeUI restyles each row and bindView fills it. Taps on the avatar, name, reply button
 * and shared block all land in this adapter's onClick, which reads the user id or feed object
 * stored in the tapped view's tag. Links inside the HTML are rewritten to MyURLSpan, so their taps
 * reach onClickUrl and then RalvonexUrlHandler.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnClickUrlListener;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.twitter.TwitterControlHelper;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.url.RalvonexURLSpan;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

/**
 * 随即到@我的信息回复
 *
 */
public class SuijiAtAdapter extends BaseAdapter implements View.OnClickListener, OnClickUrlListener {
    private final Activity mActivity;
    /**
     * Every element must be a TwitterBo, since getView casts each one. getCount and getItem
     * tolerate a null list by reporting nothing.
     */
    private final List<Entity> mEntities;
    private final UserConfiguration mUserConfig;
    private final ConfigurationEx mConfiguration;
    private final AvatarAdapterHelper mAvatarAdapterHelper;
    private final RalvonexUrlHandler mRalvonexUrlHandler;

    /**
     * Replaces each HTML link so that a tap goes to the OnClickUrlListener, here this adapter. The
     * adapter passes it to RalvonexUrlHandler instead of the default URLSpan handling.
     */
    private class MyURLSpan extends ClickableSpan {
        private final String mUrl;
        private final OnClickUrlListener listener;

        MyURLSpan(String url, OnClickUrlListener listener) {
            this.mUrl = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            this.listener.onClickUrl(this.mUrl);
        }

        /**
         * Draws links in RalvonexURLSpan.URL_HREF_COLOR and drops the underline ClickableSpan adds
         * by default.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(RalvonexURLSpan.URL_HREF_COLOR);
            ds.setUnderlineText(false);
        }

    }

    public SuijiAtAdapter(Activity activity, ConfigurationEx configuration, List<Entity> entities, AvatarAdapterHelper avatarAdapterHelper) {
        this.mEntities = entities;
        this.mActivity = activity;
        this.mAvatarAdapterHelper = avatarAdapterHelper;
        this.mUserConfig = UserConfigurationUtils.getConfig(mActivity);
        this.mConfiguration = configuration;
        // One handler is created per adapter and receives every link tapped in any row.
        this.mRalvonexUrlHandler = new RalvonexUrlHandler(mActivity, mConfiguration);
    }

    private void bindView(ViewHolder vhTag, TwitterBo twitterBo) {

        int uid = twitterBo.getUserId();

        ImageView avatar = vhTag.avatar;

        // The default avatar is set before the helper is asked, so a recycled row never shows the
        // previous user's picture while the new one loads or when no helper was supplied.
        avatar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.useravatar));
        BitmapUtils.setRoundedCornerBitmap(avatar, 8);

        if (mAvatarAdapterHelper != null)
            mAvatarAdapterHelper.showAvatar(avatar, uid);
        avatar.setOnClickListener(this);
        // The user id is boxed into an Integer tag and read back in onClick with an Integer cast;
        // the reply button below carries the whole TwitterBo instead.
        avatar.setTag(uid);

        TextView tvName = vhTag.name;
        tvName.setOnClickListener(this);
        tvName.setTag(uid);

        ImageView btnReply = vhTag.btnReply;
        btnReply.setOnClickListener(this);
        btnReply.setTag(twitterBo);

        tvName.setText(twitterBo.getUserName());

        vhTag.time.setText(FeedViewUtil.getTimeDesc(mActivity, twitterBo.getTimeStamp().getTime()));

        // LinkMovementMethod lets taps reach the ClickableSpans that getText puts into the title
        // and content.
        vhTag.content.setMovementMethod(LinkMovementMethod.getInstance());
        vhTag.title.setMovementMethod(LinkMovementMethod.getInstance());

        String title = twitterBo.getTitle();
        // A missing, empty or literal "null" string hides the view, so rows without a title
        // collapse instead of showing the word null.
        if (title != null && !TextUtils.isEmpty(title) && !"null".equals(title)) {
            vhTag.title.setText(getText(title));
            vhTag.title.setVisibility(View.VISIBLE);
        } else {
            vhTag.title.setVisibility(View.GONE);
        }

        String body = twitterBo.getBody();
        if (body != null && !TextUtils.isEmpty(body) && !"null".equals(body)) {
            vhTag.content.setText(getText(body));
            vhTag.content.setVisibility(View.VISIBLE);
        } else {
            vhTag.content.setVisibility(View.GONE);
        }


        // When a shared feed is present, its block is shown and tagged with that feed, so a tap
        // opens it through showOriginal.
        TwitterBo originalTwitterBo = twitterBo.getShareFeed();
        if (originalTwitterBo != null) {
            vhTag.originalLayout.setVisibility(View.VISIBLE);
            vhTag.originalLayout.setOnClickListener(this);
            vhTag.originalLayout.setTag(originalTwitterBo);

            ImageView originalAvatar = vhTag.originalAvatar;
            originalAvatar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.useravatar));
            BitmapUtils.setRoundedCornerBitmap(originalAvatar, 8);
            if (mAvatarAdapterHelper != null)
                mAvatarAdapterHelper.showAvatar(originalAvatar, originalTwitterBo.getUserId());
            BitmapUtils.setRoundedCornerBitmap(originalAvatar, 8);

            vhTag.originalName.setText(originalTwitterBo.getUserName());

            String originaltitle = originalTwitterBo.getTitle();
            // The shared block falls back from title to body when the title is null or empty; if
            // both are null it shows an empty string.
            if (originaltitle == null || TextUtils.isEmpty(originaltitle)) {
                originaltitle = originalTwitterBo.getBody();
            }
            vhTag.originalContent.setText(originaltitle == null ? "" : getText(originaltitle));
        } else {
            vhTag.originalLayout.setVisibility(View.GONE);
        }


    }

    private void clickName(int uid) {

        // Only the login id is set on the new User before it is passed to
        // ActivityBuilder.showMyProfileActivity.
        User user = new User();
        user.setLoginId(uid);
        ActivityBuilder.showMyProfileActivity(mActivity, user);
    }

    /**
     * 解析属性值
     *
     * @param text 文本
     * @return SpannableStringBuilder 属性值
     */
    private CharSequence getText(String text) {
        // fromHtml gets no image getter and no tag handler. Its result is copied into a
        // SpannableStringBuilder so that spans can be removed and added.
        Spanned spanned = Html.fromHtml(text, null, null);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        if (urlSpans != null && urlSpans.length > 0) {
            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                // The span is removed from the builder first, while start and end are read from
                // the untouched spanned, which still holds it; reading them from the builder after
                // removal would give -1. For a link on characters 4 to 9, the new MyURLSpan also
                // covers 4 to 9, since the builder copies the text with the same offsets.
                spannableStringBuilder.removeSpan(urlSpan);
                int start = spanned.getSpanStart(urlSpan);
                int end = spanned.getSpanEnd(urlSpan);
                spannableStringBuilder.setSpan(new MyURLSpan(url, this), start, end, 0);
            }
        }
        ImageSpan[] imgSpans = spannableStringBuilder.getSpans(0, spanned.length(), ImageSpan.class);
        if (imgSpans != null && imgSpans.length > 0) {
            for (ImageSpan imgSpan : imgSpans) {
                // Image spans are dropped so no image is drawn; the placeholder character that
                // fromHtml inserts for each img tag stays in the text.
                spannableStringBuilder.removeSpan(imgSpan);
            }
        }
        return spannableStringBuilder;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list means getView, which reads mEntities without a check, is
        // never asked for a row.
        if (mEntities == null) {
            return 0;
        }

        return mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        if (mEntities == null) {
            return null;
        }

        return mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Entity entity = mEntities.get(position);
        ViewHolder vhTag;
        if (convertView == null) {

            convertView = View.inflate(mActivity, R.layout.suiji_reply_at_item, null);

            vhTag = new ViewHolder();
            vhTag.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            vhTag.originalAvatar = (ImageView) convertView.findViewById(R.id.original_avatar);
            vhTag.btnReply = (ImageView) convertView.findViewById(R.id.btn_reply);

            vhTag.name = (TextView) convertView.findViewById(R.id.tv_name);
            vhTag.time = (TextView) convertView.findViewById(R.id.tv_time);

            vhTag.title = (TextView) convertView.findViewById(R.id.title);
            vhTag.content = (TextView) convertView.findViewById(R.id.content);

            vhTag.originalLayout = (RelativeLayout) convertView.findViewById(R.id.original_layout);
            vhTag.originalName = (TextView) convertView.findViewById(R.id.tv_original_name);
            vhTag.originalContent = (TextView) convertView.findViewById(R.id.tv_original_content);
            vhTag.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(vhTag);
        } else {
            vhTag = (ViewHolder) convertView.getTag();
        }

        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        // Colors and backgrounds come from StyleUtils on every bind, so recycled rows follow the
        // current theme without recreating the adapter.
        onNightModeUI(vhTag);

        // Styling runs before binding; bindView only sets content, listeners, tags and visibility.
        bindView(vhTag, (TwitterBo) entity);

        return convertView;
    }

    @Override
    public void onClick(View view) {

        // Dispatch is by view id, so one listener serves all four clickable views; avatar and name
        // both open the profile of the user id in their tag.
        switch (view.getId()) {
            case R.id.avatar:
            case R.id.tv_name:
                clickName((Integer) view.getTag());
                break;
            case R.id.btn_reply:
                startReply((TwitterBo) view.getTag());
                break;
            case R.id.original_layout:
                showOriginal((TwitterBo) view.getTag());
                break;
            default:
                break;
        }
    }


    private void onNightModeUI(ViewHolder vh) {
        Resources resource = mActivity.getResources();


        vh.time.setTextColor(resource.getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        vh.title.setTextColor(resource.getColor(StyleUtils.getMainColorRes(mActivity)));
        vh.content.setTextColor(resource.getColor(StyleUtils.getMainColorRes(mActivity)));

        vh.originalName.setTextColor(resource.getColor(StyleUtils.getMainColorRes(mActivity)));
        vh.originalContent.setTextColor(resource.getColor(StyleUtils.getThirdColorRes(mActivity)));

        vh.name.setTextColor(resource.getColor(StyleUtils.getMainColorRes(mActivity)));

        vh.originalLayout.setBackgroundResource(StyleUtils.getSuijiOriginalBgRes(mActivity));

        vh.divider.setBackgroundResource(StyleUtils.getSectionLine(mActivity));
    }

    private void showOriginal(TwitterBo twitterBo) {

        Intent intent = new Intent(mActivity, RalvonexDetailActivity.class);
        intent.putExtra(Constants.FEED_ENTITY, twitterBo);
        // putExtra with a TwitterBo requires it to be Serializable or Parcelable. The detail
        // screen also receives a constant_type extra with the value "qing".
        intent.putExtra("constant_type", "qing");
        mActivity.startActivity(intent);
    }

    private void startReply(TwitterBo twitterBo) {
        // A feed id of -1 gets a toast and no reply. Otherwise a TwitterCommentBo naming the
        // feed's author and holding the feed is handed to TwitterControlHelper.replyComment.
        if (twitterBo.getId() == -1) {
            ContextUtils.showToast(mActivity, R.string.twitter_content_nothing);
            return;
        }

        TwitterCommentBo commentBo = new TwitterCommentBo();
        commentBo.setUserName(twitterBo.getUserName());
        commentBo.setUserId(twitterBo.getUserId());
        commentBo.setFeedBo(twitterBo);

        TwitterControlHelper.replyComment(mActivity, commentBo);
    }

    @Override
    public void onClickUrl(String url) {
        // Every link tapped in a title, body or shared text arrives here through MyURLSpan.
        this.mRalvonexUrlHandler.handleMessageUrl(url);
    }

    /**
     * Static, so holders keep no reference to the adapter; one is created per inflated row and
     * kept in that row's tag.
     */
    private static class ViewHolder {
        TextView  name;
        TextView  time;
        ImageView avatar;
        ImageView btnReply;
        TextView  title;
        TextView  content;

        RelativeLayout originalLayout;
        ImageView  originalAvatar;
        TextView   originalName;
        TextView   originalContent;

        View divider;
    }
}
