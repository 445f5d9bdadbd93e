/*
 * Lists praise events from other users as rows showing avatar, name, time, a praise sentence, and
 * the praised post's title and body. setTwitterPraise replaces the list and refreshes. getCount
 * and getItem treat a null list as empty, while getView reads the list directly. Each getView call
 * runs bindView, which looks up the views again, rebinds every field and tags the content area
 * with the praise so the adapter's own onClick can open the praised item. Both the sentence built
 * in getContent and the click routing choose by the post's appId: bbs, blog, or anything else.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.widget.CollapsibleTextView;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterPraise;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.util.BitmapUtils;

import java.util.Date;
import java.util.List;

/**
 * Praise 列表Adapter
 */

public class PraiseAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Prefix texts loaded once from string resources in the constructor, one for each kind of
     * praised post.
     */
    private final String mPraiseTwitter;
    private final String mPraiseBlog;
    private final String mPraiseBBS;
    private final Configuration mConfiguration;

    private final Context mContext;
    private List<Entity> mTwitterPraiseList;
    private final AvatarAdapterHelper avatarAdapterHelper;


    public PraiseAdapter(Context mContext) {
        this.mContext = mContext;
        mPraiseBBS = mContext.getString(R.string.praise_bbs);
        mPraiseBlog = mContext.getString(R.string.praise_blog);
        mPraiseTwitter = mContext.getString(R.string.praise_twitter);
        mConfiguration = ApplicationController.getConfiguration(mContext);
        avatarAdapterHelper = new AvatarAdapterHelper(mContext);
    }

    private void bindView(View view, final TwitterPraise twitterPraise) {
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView time = (TextView) view.findViewById(R.id.time);
        View divider = view.findViewById(R.id.divider);
        TextView content = (TextView) view.findViewById(R.id.content);
        View fragmentLine = view.findViewById(R.id.fragment_layout);
        TextView praiseTitle = (TextView) view.findViewById(R.id.txt_title);
        CollapsibleTextView txtContent = (CollapsibleTextView) view.findViewById(R.id.txt_content);

        // The default avatar is set before the helper loads the user's avatar, so a recycled row
        // starts from the default picture rather than the previous user's.
        avatar.setImageResource(R.drawable.useravatar);

        BitmapUtils.setRoundedCornerBitmap(avatar, 8);
        //显示头像
        avatarAdapterHelper.showAvatar(avatar, twitterPraise.getUserId());
        name.setText(twitterPraise.getUserName());
        // Tapping the name opens the praising user's profile, built from only the login id and the
        // user name. mContext must be an Activity for the cast.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                user.setLoginId(twitterPraise.getUserId());
                user.setUserName(twitterPraise.getUserName());

                ActivityBuilder.showMyProfileActivity((Activity) mContext, user);
            }
        });
        // Time text is set only when the praise has a creation date, formatted by
        // TimeUtil.getZhanDuanTime from epoch milliseconds.
        Date praiseDate = twitterPraise.getCreatTime();
        if (praiseDate != null) {
            long milliSeconds = praiseDate.getTime();
            String praiseTime = TimeUtil.getZhanDuanTime(mContext, milliSeconds);
            time.setText(praiseTime);
        }

        // The praise sentence is colored blue from index 6 to its end, so a 10 character sentence
        // gets the color on characters 6 through 9. The sentence must be at least 6 characters
        // long for setSpan to accept the range.
        String praiseContent = getContent(twitterPraise);
        int lenOfSpecialColor = praiseContent.length();
        // content
        content.setText(getBackGroundColorSpan(
                mContext, praiseContent, 6, lenOfSpecialColor,
                mContext.getResources().getColor(R.color.blue)));

        TwitterBo twitterBo = twitterPraise.getmTwitterBo();
        String textTitle = twitterBo.getTitle();
        String textBody = twitterBo.getBody();
        // Strips br and paragraph tags and every occurrence of the text null from the body.
        // replaceAll treats the tag strings as regexes, but they contain no special characters.
        if (!TextUtils.isEmpty(textBody)) {
            textBody = textBody.replaceAll("<br/>", "")
                    .replaceAll("<p>", "")
                    .replaceAll("</p>", "")
                    .replace("null", "");
        }

        // 标题
        if (TextUtils.isEmpty(textTitle)
                || textTitle.equals(mContext.getString(R.string.twitter_title_null_text))) {
            // The title is hidden when it is empty or equals the placeholder text from
            // twitter_title_null_text; otherwise it is rendered through FeedViewUtil.
            praiseTitle.setVisibility(View.GONE);
        } else {
            praiseTitle.setVisibility(View.VISIBLE);
            praiseTitle.setText(FeedViewUtil.buildBlackSpanned(mContext, textTitle, null, null, false, true));
        }

        //点评内容
        txtContent.setNoShowMore(true);
        // The body is capped at eight lines with the show-more control turned off. An empty body
        // hides the description view instead.
        txtContent.getDesc().setMaxLines(8);
        txtContent.setVisibility(View.VISIBLE);
        Spanned spanned = FeedViewUtil.buildSpanned(mContext, textBody, null, null, false, true);
        if (!TextUtils.isEmpty(textBody)) {
            txtContent.setDesc(spanned, TextView.BufferType.NORMAL);
        } else {
            txtContent.getDesc().setVisibility(View.GONE);
        }
        // 日夜间模式
        praiseTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(
                mContext)));
        time.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(
                mContext)));
        content.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(
                mContext)));
        txtContent.setTextColor(mContext.getResources().getColor(R.color.font_secondarycolor));
        txtContent.getDesc().setTextSize(14);
        txtContent.getDesc().setLineSpacing(0f, 1.2f);


        // The praise is stored as the content area's tag and the adapter itself is the click
        // listener, so onClick reads the tag back to find the item.
        fragmentLine.setTag(twitterPraise);
        fragmentLine.setOnClickListener(this);

        fragmentLine.setBackgroundResource(StyleUtils.applyDrawableToView(mContext,
                R.drawable.praise_item_bg_selector, R.drawable.praise_item_bg_night_selector));

        divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
    }

    /**
     * Builds the praise sentence: a bbs post gets its prefix followed by the post title, a blog
     * post gets only its prefix, and any other appId gets the twitter prefix. These comparisons
     * are case sensitive, unlike those in onClick.
     */
    private String getContent(TwitterPraise praise) {
        TwitterBo twitterBo = praise.getmTwitterBo();
        String appId = twitterBo.getAppId();
        StringBuilder content = new StringBuilder();
        if (appId.equals("bbs")) {
            content.append(mPraiseBBS);
            content.append(twitterBo.getTitle());
        } else if (appId.equals("blog")) {
            content.append(mPraiseBlog);
        } else {
            content.append(mPraiseTwitter);
        }
        return content.toString();
    }

    /**
     * Wraps the text in a SpannableString with a foreground color over start to length, where
     * length serves as the exclusive end index, not a count.
     */
    public SpannableString getBackGroundColorSpan(Context context, String text,
                                                  int start, int length, int color) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public int getCount() {
        return mTwitterPraiseList == null ? 0 : mTwitterPraiseList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTwitterPraiseList == null ? null : mTwitterPraiseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each item must be a TwitterPraise. No holder is kept, so bindView looks up the child
        // views on every call.
        TwitterPraise twitterPraise = (TwitterPraise) mTwitterPraiseList.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.praise_item, null);
        }
        // 日夜间模式
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

        bindView(view, twitterPraise);
        return view;
    }


    @Override
    public void onClick(View v) {
        // Opens the praised item chosen by appId, ignoring case. bbs opens the forum note by
        // category, note id and title. blog opens the blog post, where postId must parse as an int
        // or parseInt throws NumberFormatException. Any other appId opens RalvonexDetailActivity
        // with the whole post as an extra.
        TwitterPraise twitterPraise = (TwitterPraise) v.getTag();
        TwitterBo twitterBo = twitterPraise.getmTwitterBo();
        String appId = twitterBo.getAppId();
        // bbs
        if (appId.equalsIgnoreCase("bbs")) {
            ForumNote forumNote = new ForumNote();
            forumNote.setCategoryId(twitterBo.getCategoryId());
            // A blank note id leaves the ForumNote's default id instead of calling parseInt on it.
            if (!TextUtils.isEmpty(twitterBo.getNoteId())) {
                forumNote.setNoteId(Integer.parseInt(twitterBo.getNoteId()));
            }
            forumNote.setTitle(twitterBo.getTitle());
            ActivityBuilder.openNoteActivity(mContext, mConfiguration, forumNote);
        } else if (appId.equalsIgnoreCase("blog")) {
            // blog
            ActivityBuilder.openBlogActivity(mContext, mConfiguration,
                    twitterBo.getBlogId(), Integer
                            .parseInt(twitterBo.getPostId()), twitterBo.getTitle(), false);
        } else {
            // qing
            Intent intent = new Intent(mContext, RalvonexDetailActivity.class);
            intent.putExtra(Constants.FEED_ENTITY, twitterBo);
            intent.putExtra("constant_type", "qing");
            mContext.startActivity(intent);
        }
    }

    /**
     * Replaces the list, which may be null to show nothing, and refreshes the view.
     */
    public void setTwitterPraise(List<Entity> twitterPraikse) {
        this.mTwitterPraiseList = twitterPraikse;
        notifyDataSetChanged();
    }
}
