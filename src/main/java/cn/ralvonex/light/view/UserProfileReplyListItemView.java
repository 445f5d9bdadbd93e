/*
 * Shows one row of a user's reply list. initView inflates the row layout and caches its child
 * views. bindView fills them from a ForumNote: title with an optional video icon, a preview of the
 * reply text, relative time and a shortened click count, reapplying style colours on every bind.
 * setLastDivider lets the list hide the bottom divider of a row.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;

import java.util.List;

public class UserProfileReplyListItemView extends BaseConverView {

    private TextView tvTitle;
    private TextView tvBrowerCount;
    private TextView tvTime;
    private TextView replyContent;
    /**
     * Kept from initView so that bindView can use it for style lookups and string formatting.
     */
    private Context context;
    private View mDividerLine;
    private View vDividerTop;
    private View vDividerBottom;
    private RelativeLayout layoutItem;

    public UserProfileReplyListItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view itself; the lookups below assume the layout defines every id.
        View itemView = inflater.inflate(R.layout.user_profile_reply_list_item, this);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_item_reply_fourm_title);
        tvBrowerCount = (TextView) itemView.findViewById(R.id.tv_item_reply_check_number);
        tvTime = (TextView) itemView.findViewById(R.id.tv_item_show_time);
        mDividerLine = itemView.findViewById(R.id.item_reply_fourm_divider);
        replyContent = (TextView) itemView.findViewById(R.id.tv_reply_content);
        vDividerTop = itemView.findViewById(R.id.line_normal_top);
        vDividerBottom = itemView.findViewById(R.id.line_normal_bottom);
        layoutItem = (RelativeLayout) itemView.findViewById(R.id.layout_item);
    }

    /**
     * Builds the preview text. Empty content becomes a bracketed placeholder chosen by media code:
     * 4, 8 and 32 each have their own; code 1 or a non-empty picture list give a shared one; any
     * other code gives a generic one. Content containing the dashed separator keeps the last piece
     * after splitting, and split drops trailing empty pieces. content must not be null.
     */
    private String formatContent(String content, int media, List<String> pics) {
        if (content.isEmpty()) {
            switch (media) {
                case 4:
                    content = "[视频]";
                    break;
                case 8:
                    content = "[投票]";
                    break;
                case 32:
                    content = "[链接]";
                    break;
                default:
                    if (media == 1) {
                        content = "[图片]";

                    } else if (pics != null && pics.size() > 0) {
                        content = "[图片]";
                    } else {
                        content = "[多媒体文件]";
                    }
                    break;
            }

        } else if (content.contains("-----------------------------")) {
            String[] a = content.split("-----------------------------");
            content = a[a.length - 1];
        }
        return content;
    }

    /**
     * Counts longer than four characters drop their last four and are formatted through
     * R.string.wan; for example "123456" passes "12" to the format. Counts of four characters or
     * fewer are returned unchanged.
     */
    private String getCount(Context context, String count) {
        int size = count.length();
        if (size > 4) {
            String value = count.substring(0, size - 4);
            return context.getString(R.string.wan, value);
        }
        return count;
    }

    @Override
    public void bindView(Entity entity, int position) {
        // Other entity types leave the row untouched, so a reused row keeps its earlier content.
        if (entity instanceof ForumNote) {
            ForumNote item = (ForumNote) entity;
            layoutItem.setBackgroundResource(StyleUtils.getCommenColorfffff(context));
            replyContent.setTextColor(StyleUtils.getAuthTextColor(context));
            // INVISIBLE keeps the top divider's space on the first row while hiding it.
            vDividerTop.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

            List<?> list = item.getVideoInfoList();
            Drawable drawableleft = null;
            if (list != null && list.size() != 0) {
                drawableleft = getResources()
                        .getDrawable(R.drawable.ic_video);
            }
            // Always called, with null when there are no videos, so a reused row loses an icon
            // left by an earlier item.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableleft, null);
            tvTitle.setText(item.getTitle());


            replyContent.setText(formatContent(item.getReplyContent(), item.getMedia(), item.getPicList()));
            tvTime.setText(TimeUtil.parseNatureTime(item.getReplytime()));
            tvBrowerCount.setText(getCount(context, item.getClickCount() + ""));
            tvBrowerCount.setTextColor(StyleUtils.getAuthTextInfoColor(context));
            tvTime.setTextColor(getResources().getColor(StyleUtils.getLiveTitleText(context)));

            mDividerLine.setBackgroundColor(getResources().getColor(StyleUtils.getCommenColore0e0e0e0(context)));
        }
    }

    /**
     * Expects a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setLastDivider(int visible) {
        mDividerLine.setVisibility(visible);
    }

}
