/*
 * Builds and drives one header row of a message list from the message_listitem layout: an icon, a
 * title, content and time text, and an unread badge shown either as a dot or as a number. The row
 * starts hidden and becomes visible only through setContent. refreshUI applies background, title
 * colour and divider from StyleUtils and is not called by the constructor, so those theme values
 * appear only once a caller invokes it.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

public class MessageHeadViewItem {

    /**
     * Kept so refreshUI can resolve theme resources after construction.
     */
    private Context context = null;

    private View itemView = null;
    private ImageView headImage = null;
    private TextView titleView = null;
    private TextView contentView = null;
    private TextView timeView = null;
    private TextView toastCount = null;
    private ImageView toastPoint = null;

    public MessageHeadViewItem(Context context, int headImageResId, String titleName) {

        this.context = context;
        itemView = View.inflate(context, R.layout.message_listitem, null);

        headImage = (ImageView) itemView.findViewById(R.id.img_head);

        titleView = (TextView) itemView.findViewById(R.id.msg_author);
        contentView = (TextView) itemView.findViewById(R.id.msg_content);
        timeView = (TextView) itemView.findViewById(R.id.msg_time);
        toastCount = (TextView) itemView.findViewById(R.id.tv_unread_count);
        toastPoint = (ImageView) itemView.findViewById(R.id.imageViewNewMsg);

        headImage.setImageResource(headImageResId);

        titleView.setText(titleName);

        // The time colour is set only here, not in refreshUI, so it keeps the colour chosen at
        // construction.
        timeView.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
        
        // 默认隐藏
        toastCount.setVisibility(View.GONE);
        toastPoint.setVisibility(View.GONE);
        // The row and both badges start hidden; setContent is what makes the row visible.
        itemView.setVisibility(View.GONE);
    }

    public View getItemView() {
        return itemView;
    }

    public void refreshUI() {
        itemView.setBackgroundResource(StyleUtils.getListItemBgRes(context));

        titleView.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        itemView.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getListDivRes(context));
    }

    // 设置内容
    public void setContent(String contentStr, String timeStr) {
        contentView.setText(contentStr);
        timeView.setText(timeStr);
        itemView.setVisibility(View.VISIBLE);
    }

    // 设置未读消息
    public void setToastShow(boolean isShowPoint, int count) {
        // 隐藏消息提示
        if (count == 0) {
            // A count of 0 hides both badges regardless of isShowPoint.
            setTosatGone();
        } else {
            if (isShowPoint) {
                // 显示点
                toastPoint.setVisibility(View.VISIBLE);
                toastCount.setVisibility(View.GONE);
            } else {
                // 显示数字
                toastPoint.setVisibility(View.GONE);
                toastCount.setVisibility(View.VISIBLE);
                // Counts above 99 are capped: 42 shows "42", 150 shows "99+".
                toastCount.setText(count > 99 ? "99+" : String.valueOf(count));
            }
        }

    }

    // 隐藏提示消息
    public void setTosatGone() {
        toastCount.setVisibility(View.GONE);
        toastPoint.setVisibility(View.GONE);
    }
}
