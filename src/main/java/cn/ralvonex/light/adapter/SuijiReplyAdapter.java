/*
 * Shows replies to a user's posts, one row per TwitterCommentBo, with the reply on top and the
 * post it answers below. getView inflates the row once, caches its children in a ViewHolder, and
 * on each call reapplies the style colours and binds the reply. bindView stores a click payload in
 * each clickable view's tag and points every such view at this adapter, whose onClick reads the
 * tag back to open a profile, start a reply or open the original post. Links in the reply text are
 * rewritten into spans that report to onClickUrl, which passes them to RalvonexUrlHandler.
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
 * Serves as the click listener for each row's avatar, name, reply button and original-post area,
 * and as the link listener for the spans built in getText.
 */
public class SuijiReplyAdapter extends BaseAdapter implements View.OnClickListener, OnClickUrlListener {

    private final Activity mActivity;//上下文Activity
    private final UserConfiguration mUserConfig;
    private final ConfigurationEx mConfiguration;
    private final RalvonexUrlHandler mRalvonexUrlHandler;//天涯url处理类
    private final AvatarAdapterHelper mAvatarAdapterHelper;
    private final List<Entity> mEntities;

    public SuijiReplyAdapter(final Activity activity, final ConfigurationEx configuration,
                             List<Entity> entities, final AvatarAdapterHelper avatarAdapterHelper) {
        mEntities = entities;
        mActivity = activity;
        mAvatarAdapterHelper = avatarAdapterHelper;
        mUserConfig = UserConfigurationUtils.getConfig(mActivity);
        mConfiguration = configuration;
        mRalvonexUrlHandler = new RalvonexUrlHandler(mActivity, mConfiguration);
    }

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every entity in the list is cast to TwitterCommentBo, so the list must hold only
        // replies.
        TwitterCommentBo entity = (TwitterCommentBo) mEntities.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.suiji_reply_at_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.originalAvatar = (ImageView) convertView.findViewById(R.id.original_avatar);
            viewHolder.btnReply = (ImageView) convertView.findViewById(R.id.btn_reply);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.originalLayout = (RelativeLayout) convertView.findViewById(R.id.original_layout);
            viewHolder.originalName = (TextView) convertView.findViewById(R.id.tv_original_name);
            viewHolder.originalContent = (TextView) convertView.findViewById(R.id.tv_original_content);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Background and colours are set on every call, not only when the row is inflated, so
        // recycled rows take on the current style.
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        onNightModeUI(viewHolder);
        bindView(viewHolder, entity);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.tv_name:
                // bindView sets these tags: a user id Integer on the avatar and the name, the
                // reply on the reply button, and the original post on the original-post layout.
                // Each cast here must match that tag's type.
                int userId = (Integer) v.getTag();
                clickName(userId);
                break;
            case R.id.btn_reply:
                TwitterCommentBo comment = (TwitterCommentBo) v.getTag();
                startReply(comment);
                break;
            case R.id.original_layout:
                TwitterBo bo = (TwitterBo) v.getTag();
                showOriginal(bo);
                break;
        }
    }

    private void bindView(ViewHolder view, TwitterCommentBo entity) {
        int userId = entity.getUserId();
        TwitterBo orgTwit = entity.getFeedBo();
        if (mAvatarAdapterHelper != null) {
            //头像
            view.avatar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.useravatar));
            BitmapUtils.setRoundedCornerBitmap(view.avatar, 8.0F);
            mAvatarAdapterHelper.showAvatar(view.avatar, userId);
            view.originalAvatar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.useravatar));
            BitmapUtils.setRoundedCornerBitmap(view.originalAvatar, 8.0F);
            mAvatarAdapterHelper.showAvatar(view.originalAvatar, orgTwit.getUserId());
            BitmapUtils.setRoundedCornerBitmap(view.originalAvatar, 8.0F);
        }
        //Avatar 点击监听事件
        view.avatar.setOnClickListener(this);
        view.avatar.setTag(userId);
        //名称
        view.name.setOnClickListener(this);
        view.name.setTag(userId);
        //回复按钮
        view.btnReply.setOnClickListener(this);
        view.btnReply.setTag(entity);
        //源内容
        view.originalLayout.setOnClickListener(this);
        view.originalLayout.setTag(orgTwit);
        view.name.setText(entity.getUserName());
        //时间
        view.time.setText(FeedViewUtil.getTimeDesc(mActivity, entity.getTimeStamp().getTime()));
        //内容链接可点击
        view.content.setMovementMethod(LinkMovementMethod.getInstance());
        view.content.setText(getText(entity.getWord()));
        view.originalName.setText(orgTwit.getUserName());
        String originalTitle = orgTwit.getTitle();
        // The original post shows its title when it has one and its body otherwise, so a post
        // without a title still shows text.
        String originalContent = TextUtils.isEmpty(originalTitle) ? orgTwit.getBody() : originalTitle;
        view.originalContent.setText(originalContent);
    }

    private void clickName(int userId) {
        // Only the login id is set, so the profile screen receives a User that carries just that
        // id.
        User user = new User();
        user.setLoginId(userId);
        ActivityBuilder.showMyProfileActivity(mActivity, user);//跳到用户信息界面
    }

    private CharSequence getText(String word) {
        // Parses the reply HTML, replaces each URLSpan with a MyURLSpan that sends taps through
        // onClickUrl, and removes the image spans.
        Spanned result = Html.fromHtml(word, null, null);
        SpannableStringBuilder str = new SpannableStringBuilder(result);
        URLSpan spans[] = str.getSpans(0, result.length(), URLSpan.class);
        if (spans != null && spans.length > 0) {
            for (URLSpan urlSpan : spans) {
                String url = urlSpan.getURL();
                str.removeSpan(urlSpan);
                // The bounds are read from result, the unchanged parse output, because the span
                // was just removed from str and str would no longer report its position.
                int start = result.getSpanStart(urlSpan);
                int end = result.getSpanEnd(urlSpan);
                // The replacement span covers the same range and carries the same URL, with this
                // adapter as its listener.
                str.setSpan(new MyURLSpan(url, this), start, end, 0);
            }
        }
        // Removes every ImageSpan so that img tags in the reply are not drawn as images.
        ImageSpan[] imageSpans = str.getSpans(0, result.length(), ImageSpan.class);
        if (imageSpans != null && imageSpans.length > 0) {
            for (ImageSpan imageSpan : imageSpans) {
                str.removeSpan(imageSpan);
            }
        }
        return str;
    }

    private void onNightModeUI(ViewHolder viewHolder) {
        // Colours come from StyleUtils on every call, so they follow the style active when the row
        // is bound, and the name always uses the link colour.
        Resources resources = mActivity.getResources();
        viewHolder.time.setTextColor(resources.getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        viewHolder.content.setTextColor(resources.getColor(StyleUtils.getMainColorRes(mActivity)));
        viewHolder.originalName.setTextColor(resources.getColor(StyleUtils.getMainColorRes(mActivity)));
        viewHolder.originalContent.setTextColor(resources.getColor(StyleUtils.getThirdColorRes(mActivity)));
        viewHolder.name.setTextColor(RalvonexURLSpan.URL_HREF_COLOR);
        viewHolder.originalLayout.setBackgroundResource(StyleUtils.getSuijiOriginalBgRes(mActivity));
        viewHolder.divider.setBackgroundResource(StyleUtils.getSectionLine(mActivity));
    }

    private void startReply(TwitterCommentBo comment) {
        // A feed id of -1 stops the reply and shows the twitter_content_nothing toast instead.
        if (comment.getFeedBo().getId() == -1) {
            ContextUtils.showToast(mActivity, R.string.twitter_content_nothing);
            return;
        }
        // 回复评论
        TwitterControlHelper.replyComment(mActivity, comment);
    }

    /**
     * Opens the original feed in RalvonexDetailActivity, passing the feed as the FEED_ENTITY extra
     * with constant_type set to "qing".
     */
    private void showOriginal(TwitterBo twit) {
        Intent intent = new Intent(mActivity, RalvonexDetailActivity.class);
        intent.putExtra(Constants.FEED_ENTITY, twit);
        intent.putExtra("constant_type", "qing");
        mActivity.startActivity(intent);
    }

    @Override
    public void onClickUrl(String url) {
        // Receives taps from MyURLSpan in the reply text and passes the URL to the handler built
        // in the constructor.
        mRalvonexUrlHandler.handleMessageUrl(url);
    }

    /**
     * Link span that forwards taps to a listener, which in getText is this adapter, and draws the
     * link in the link colour without an underline.
     */
    private class MyURLSpan extends ClickableSpan {

        private final String mUrl;
        private final OnClickUrlListener listener;

        MyURLSpan(String url, OnClickUrlListener listener) {
            this.mUrl = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClickUrl(mUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the default link styling first, and the colour and underline
            // are then overridden.
            super.updateDrawState(ds);
            ds.setColor(RalvonexURLSpan.URL_HREF_COLOR);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Holds the child views, looked up once at inflate time and kept in the row's tag, so recycled
     * rows skip findViewById.
     */
    private static class ViewHolder {

        ImageView avatar;
        ImageView originalAvatar;
        ImageView btnReply;
        TextView name;
        TextView time;
        TextView content;
        RelativeLayout originalLayout;
        TextView originalName;
        TextView originalContent;
        View divider;
    }

}
