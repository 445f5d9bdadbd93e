/*
 * Shows the comments of one post in a list. Each TwitterCommentBo entry becomes a row with a
 * linked author name, rich comment text, a relative time and a comment icon, coloured from
 * StyleUtils. The caller owns the entity list and both listeners. Each row's comment icon carries
 * its comment as its tag, so the one shared click listener can tell which comment was tapped.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.TextViewFixTouchConsume;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.url.OnUrlClickListener;

import java.util.List;

public class TwitterCommentAdapter extends BaseAdapter {
    private final Context context;

    private final List<Entity> entities;

    /**
     * Both %1$s placeholders take the first argument, so one user name fills both the link target
     * and the visible link text; the trailing space keeps the name apart from whatever text
     * follows it.
     */
    private static final String author_format = "<a href=\"http://ralvonex.cn/n/%1$s\">%1$s</a> ";

    private final MoodImageGetter imageGetter;

    private final OnUrlClickListener onUrlClickListener;

    private final View.OnClickListener onCommentClickListener;

    public TwitterCommentAdapter(Context context, List<Entity> entities, OnUrlClickListener onUrlClickListener, View.OnClickListener onCommentClickListener) {
        this.entities = entities;
        this.context = context;
        this.imageGetter = new MoodImageGetter(context);
        this.onUrlClickListener = onUrlClickListener;
        this.onCommentClickListener = onCommentClickListener;

    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return entities == null ? 0 : entities.size();
    }

    public Object getItem(int position) {
        return entities == null ? null : entities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = entities.get(position);
        if (!(entity instanceof TwitterCommentBo)) {
            // An entity that is not a comment gets an empty placeholder view, so a mixed list does
            // not fail on the cast below.
            return new View(context);
        }
        TwitterCommentBo commentBo = (TwitterCommentBo) entity;

        View view = convertView;
        // A recycled view is reused only if it contains the content field; anything else, such as
        // the empty placeholder returned above, is replaced by a freshly inflated row.
        if (view == null || view.findViewById(R.id.tvcontent) == null) {
            view = View.inflate(context, R.layout.twitter_detail_actions_listview_item_slice, null);
        }
        // The layout's content view must be a TextViewFixTouchConsume for this cast; its own
        // LocalLinkMovementMethod is attached below.
        TextView tvContent = (TextViewFixTouchConsume) view.findViewById(R.id.tvcontent);
        TextView tvTime = (TextView) view.findViewById(R.id.tvtime);
        TextView tvName = (TextView) view.findViewById(R.id.tvname);
        ImageView comment = (ImageView) view.findViewById(R.id.iccomment);
        // The tag is reset on every bind because a recycled row would otherwise still point at the
        // comment from its previous position.
        comment.setTag(commentBo);
        comment.setOnClickListener(onCommentClickListener);
        String spanTmp = String.format(author_format, commentBo.getUserName());
        Spanned n = FeedViewUtil.buildSpanned(context, spanTmp, imageGetter, onUrlClickListener, false);
        tvName.setText(n);
        tvName.setMovementMethod(LinkMovementMethod.getInstance());

        Spanned spannableString = FeedViewUtil.buildSpanned(context, commentBo.getWord(), imageGetter, onUrlClickListener, false);
        tvContent.setText(spannableString);
        tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

        // The timestamp must not be null here, since getTime is called on it directly.
        tvTime.setText(FeedViewUtil.getTimeDesc(context, commentBo.getTimeStamp().getTime()));

        // Background, text colours and divider are fetched from StyleUtils on every bind, so a
        // recycled row picks up whatever style resources apply now.
        view.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        tvContent.setTextColor(context.getResources().getColor(StyleUtils.getThirdColorRes(context)));
        tvTime.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
        view.findViewById(R.id.commenttopdivider).setBackgroundResource(StyleUtils.getListDivRes(context));
        return view;
    }
}
