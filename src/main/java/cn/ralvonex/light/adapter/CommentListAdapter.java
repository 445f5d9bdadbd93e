/*
 * Binds NoteComment entries to rows in one of two modes fixed at construction. In comment mode,
 * author name, time, avatar and content are shown as separate views. Otherwise the author name, an
 * optional original-poster marker and the content are merged into one spanned text by
 * buildSpanText. Rows flagged for load more show a button that reports to the shared click
 * listener, and every row's text gets a touch listener that dispatches taps on clickable spans.
 * setResId affects rows inflated afterwards, and setFontSize affects rows bound afterwards.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.view.CenteredImageSpan;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.config.TwitterConfigurationFactory;
import cn.ralvonex.twitter.config.TwitterSettingReader;
import cn.ralvonex.twitter.url.TwitterURLSpanFactory;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexURLSpan;

import java.util.List;

/**
 * Description 评论列表adapter
 */
public class CommentListAdapter extends BaseAdapter {
    private static final String IMAGE_FORMAT_REPLACE = "[replaceImage]";
    /**
     * Layout inflated for new rows; the 40dp indents in getView apply only while this is still the
     * default layout.
     */
    private int resId = R.layout.comment_listview_item;
    private final Context mContext;
    /**
     * Id of the post's author. A value of 0 disables the author marker, since getView compares ids
     * only when this is non-zero.
     */
    private final int mAuthorId;
    private final List<Entity> entities;
    private final View.OnClickListener mClick;
    private final OnUrlClickListener onNoteContentUrlClickListener;
    /**
     * Applied as an sp text size on every bind; it is 0 until setFontSize is called.
     */
    private int fontSize;
    /**
     * Selects comment mode. The holder looks up author, time, avatar and header views only in this
     * mode, so those holder fields stay null otherwise.
     */
    private boolean mIsFromComment;

    public CommentListAdapter(Context context, List<Entity> entities, int authorId,
            OnUrlClickListener onNoteContentUrlClickListener, View.OnClickListener click, boolean isFromComment) {
        super();
        this.mContext = context;
        this.entities = entities;
        this.mAuthorId = authorId;
        this.onNoteContentUrlClickListener = onNoteContentUrlClickListener;
        this.mClick = click;
        this.mIsFromComment = isFromComment;
    }

    /**
     * 创建评论Spanned：拼接昵称、楼主标记和内容，并设置昵称与内容开头链接的样式
     */
    public Spanned buildSpanText(final String nickName, final String reply, Spanned content, boolean isReplay) {
        // index is the length of a recognised URL from getIndex, not a position. A value of 0
        // selects a colon separator, and anything else a space. reply must not be null, because
        // its length is used below.
        int index = getIndex(content);
        SpannableStringBuilder wrappedText = new SpannableStringBuilder();
        wrappedText.append(nickName);
        if (!"".equals(reply)) {
            wrappedText.append(reply);
        }
        wrappedText.append(index == 0 ? ":" : " ").append(content);
        // The newline is inserted at nickname length plus reply length plus 4; for a 2-character
        // nickname with the 2-character marker that is offset 8.
        if (isReplay) {
            //回复时插入换行
            wrappedText.insert(nickName.length() + reply.length() + 4, "\n");
        }
        // The nickname becomes a link carrying the trimmed name, drawn bold in the comment color;
        // all three spans cover characters 0 up to the nickname length.
        wrappedText.setSpan(new RalvonexURLSpan(nickName.trim(), onNoteContentUrlClickListener, false), 0,
                nickName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        wrappedText.setSpan(new StyleSpan(Typeface.BOLD), 0, nickName.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        wrappedText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                StyleUtils.getCommenColor44444(mContext))), 0, nickName.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!"".equals(reply)) {
            // The offset grows by one when a newline was inserted above.
            int wrappedReplyLength = isReplay ? 5 : 4;
            // The reply characters are covered by the author drawable, so the marker shows as an
            // image rather than as text.
            wrappedText.setSpan(new CenteredImageSpan(mContext, R.drawable.note_item_author), nickName.length(),
                    (nickName + reply).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (index != 0) {
                // Example: a 2-character nickname, the 2-character marker, isReplay false and
                // index 5 give a bold, colored range from 8 to 12. setSpan throws for a range
                // outside the text, and the catch keeps that from failing the row.
                try {
                    //处理回复的内容与回复样式
                    wrappedText.setSpan(new StyleSpan(Typeface.BOLD),
                            (nickName + reply).length() + wrappedReplyLength,
                            nickName.length() + wrappedReplyLength + index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wrappedText.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(
                                    StyleUtils.getCommenColor44444(mContext))), (nickName + reply).length()
                                    + wrappedReplyLength,
                            nickName.length() + wrappedReplyLength + index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a marker, a 2-character nickname, isReplay false and index 5 give a range
            // from 5 to 10; an out-of-range result is caught the same way.
            int wrappedNoReplyLength = isReplay ? 4 : 3;
            if (index != 0) {
                try {
                    wrappedText.setSpan(new StyleSpan(Typeface.BOLD), nickName.length() + wrappedNoReplyLength,
                            (nickName.length() + wrappedNoReplyLength + index), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wrappedText.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(
                                    StyleUtils.getCommenColor44444(mContext))), nickName.length()
                                    + wrappedNoReplyLength,
                            nickName.length() + wrappedNoReplyLength + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return wrappedText;
    }

    /**
     * 创建用户帖子展示评论Spanned
     */
    public Spanned buildSpanTextFromComment(String commentContent) {
        // Comment-mode content is built with buildSpanned, while the merged text uses
        // buildBlackSpanned in buildSpanText(String).
        return FeedViewUtil.buildSpanned(mContext, commentContent, null, onNoteContentUrlClickListener, false, false);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * Scans every URL span in the text and keeps the URL length of the last one the span factory
     * recognises, overwriting earlier results. It returns 0 when no span is recognised.
     */
    public int getIndex(Spanned text) {
        URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);
        int urlindex = 0;
        if ((urlSpans != null) && (urlSpans.length > 0)) {
            TwitterSettingReader settingReader = TwitterConfigurationFactory.getSetting(mContext);
            for (URLSpan urlSpan : urlSpans) {
                URLSpan tURLSpan = TwitterURLSpanFactory.createURLSpan(settingReader, urlSpan.getURL(), null);
                if (tURLSpan != null) {
                    urlindex = tURLSpan.getURL().length();
                }
            }
        }
        return urlindex;
    }

    @Override
    public Object getItem(int pos) {
        return entities.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row builds its holder once and stores it as the view's tag, so recycled rows skip
        // the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, resId, null);
            holder.text = (TextView) convertView.findViewById(R.id.comment_text);
            holder.split = convertView.findViewById(R.id.hot_reply_split1);
            if (mIsFromComment) {
                holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_author);
                holder.author = (TextView) convertView.findViewById(R.id.comment_author);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.layout.setVisibility(View.VISIBLE);
                // Text and author are indented 40dp only for the default layout.
                if (resId == R.layout.comment_listview_item) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.text
                            .getLayoutParams();
                    layoutParams.setMargins(ScreenUtils.dpToPx(40.0F), 0, 0, 0);
                    holder.text.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams premarginParak = (LinearLayout.LayoutParams) holder.author
                            .getLayoutParams();
                    premarginParak.setMargins(ScreenUtils.dpToPx(40.0F), 0, 0, 0);
                    holder.author.setLayoutParams(premarginParak);
                }
            }
            holder.loadmore = (TextView) convertView.findViewById(R.id.comment_loadmore);
            // Every row's load-more button reports to the single listener given at construction.
            holder.loadmore.setOnClickListener(mClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NoteComment commentBo = (NoteComment) entities.get(position);
        if (commentBo != null) {
            // A row is shown only when time, author name and content are all present. Otherwise
            // its text is hidden, and in comment mode its header too.
            if ((commentBo.getCommentTime() != null) && (commentBo.getAuthorName() != null)
                    && (commentBo.getContent() != null)) {
                String timeString = TimeUtil.getTimeDesc(mContext, commentBo.getCommentTime());

                Drawable drawable = mContext.getResources().getDrawable(R.drawable.note_item_author);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                // The marker applies only when mAuthorId is non-zero and equals the comment's
                // author id. In comment mode it is a drawable after the name; otherwise it is the
                // marker text passed as reply, which buildSpanText covers with the same drawable.
                if ((mAuthorId != 0) && (mAuthorId == commentBo.getAuthorId())) {
                    if (mIsFromComment) {
                        holder.author.setCompoundDrawables(null, null, drawable, null);
                        holder.author.setCompoundDrawablePadding(5);

                    } else {
                        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        holder.text
                                .setText(buildSpanText(commentBo.getAuthorName(), "楼主", buildSpanText(commentBo
                                        .getContent()), false));
                    }
                } else {
                    if (mIsFromComment) {
                        holder.author.setCompoundDrawables(null, null, null, null);
                    } else {
                        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        // For other authors, the merged text wraps the name in <b> tags inside the
                        // raw string given to buildSpanText(String).
                        holder.text.setText(buildSpanText("<b>" + commentBo.getAuthorName() + "</b>: "
                                + commentBo.getContent()));

                    }
                }
                if (mIsFromComment) {
                    // In comment mode this content text replaces any merged text set above, since
                    // the separate header views carry the name and time.
                    holder.text.setText(buildSpanTextFromComment(commentBo.getContent()));
                    holder.author.setText(commentBo.getAuthorName());
                    holder.time.setText(timeString);
                    holder.layout.setVisibility(View.VISIBLE);
                }

                holder.text.setVisibility(View.VISIBLE);
            } else {
                if (mIsFromComment) {
                    holder.layout.setVisibility(View.GONE);
                }
                holder.text.setVisibility(View.GONE);
            }
            if (mIsFromComment) {
                holder.text.setTextColor(mContext.getResources().getColor(
                        StyleUtils.getNoteContentTextColor(mContext)));
            }
            holder.text.setBackgroundResource(StyleUtils.getCommentBackground(mContext));
            // Load-more rows hide the avatar and show the button, and other rows do the opposite,
            // so recycled views are reset either way.
            if (commentBo.isDownLoadMore()) {
                if (holder.avatar != null) {
                    holder.avatar.setVisibility(View.GONE);
                }
                holder.loadmore.setVisibility(View.VISIBLE);
            } else {
                if (holder.avatar != null) {
                    holder.avatar.setVisibility(View.VISIBLE);
                }

                holder.loadmore.setVisibility(View.GONE);
            }
        }
        if (mIsFromComment) {
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.author.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The time is drawn 3sp smaller than the comment and author text.
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize - 3);
            // A new listener on each bind opens the profile of this row's author, built from the
            // author id and name. The context must be an Activity for the cast.
            holder.author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String authorName = commentBo.getAuthorName();
                    User user = new User();
                    user.setLoginId(commentBo.getAuthorId());
                    user.setUserName(authorName);
                    ActivityBuilder.showMyProfileActivity((Activity) mContext, user);
                }
            });
        } else {
            holder.text.setTextColor(mContext.getResources().getColor(
                    StyleUtils.getCommenColor44444(mContext)));

        }
        if (holder.split != null) {
            holder.split.setBackgroundColor(StyleUtils.getColorOnMode(mContext, R.color.color_e0e0e0));
        }
        // Works like link movement handling: the touch point is turned into a text offset through
        // the layout, and a span there consumes both down and up. Only the up event runs the
        // click. Touches elsewhere return false, so the row keeps its normal handling.
        holder.text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                Object text = widget.getText();
                Spannable buffer = Spannable.Factory.getInstance().newSpannable((CharSequence) text);
                int action = event.getAction();

                if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Padding is removed and scroll added so x and y are in the layout's
                    // coordinates before the line and offset lookup.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            try {
                                link[0].onClick(widget);
                            } catch (Exception e) {

                            }
                        }
                        return true;
                    }
                }

                return false;
            }
        });
        if (mIsFromComment && commentBo != null) {
            // 铁杆粉丝的用户名使用单独的颜色
            if (commentBo.isHardcoreFan()) {
                holder.author.setTextColor(mContext.getResources().getColor(R.color.reward_button_color));
            } else {
                holder.author.setTextColor(mContext.getResources().getColor(R.color.username));
            }
        }
        if (holder.avatar != null && commentBo != null) {
            // The avatar is loaded by author id on every bind of a comment, including load-more
            // rows where it is hidden.
            AvatarImageUtils.showNoteContentAvatar(mContext, holder.avatar, commentBo.getAuthorId(), null);
        }
        return convertView;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Builds the merged-mode text from raw content, using the same URL click listener as the rest
     * of the row.
     */
    public Spanned buildSpanText(String content) {
        return FeedViewUtil.buildBlackSpanned(mContext, content, null, onNoteContentUrlClickListener, false, false);
    }

    /**
     * Views are found once at inflate time. Author, time, avatar and layout stay null outside
     * comment mode, and split is null-checked before use.
     */
    static class ViewHolder {
        TextView text;
        TextView loadmore;
        TextView author, time;
        ImageView avatar;
        LinearLayout layout;
        View split;
    }
}
