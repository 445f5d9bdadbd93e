/*
 * Binds a list of Entity rows to views built in code, and also provides the getContentText that
 * MessageCursorAdapter uses. getView reuses a recycled row only when its tag is this adapter's
 * ViewHolder, and fills it only for MessageGroupBo entries. The list is held by reference, so
 * changes the caller makes to it show after notifyDataSetChanged.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MessageGroupBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.util.ContextUtils;

/**
 * The list of group (public) message conversations: one row per sender with the sender's avatar,
 * name and the number of unread messages.
 */
public class MessageGroupAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Entity> mList;
    private final AvatarAdapterHelper mAvatarAdapterHelper;

    public MessageGroupAdapter(Context context, List<Entity> list, AvatarAdapterHelper avatarAdapterHelper) {
        mContext = context;
        mList = list;
        mAvatarAdapterHelper = avatarAdapterHelper;
    }

    /**
     * The text of a message as it is shown: markup and entities in the message are rendered, and
     * plain text stays as it is.
     */
    public static CharSequence getContentText(String content) {
        // Null and empty both give "", so callers never receive null.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // A single '<' or '&' anywhere sends the whole string through Html.fromHtml. For example,
        // "a &amp; b" comes back as "a & b", while "hello" is returned as the same String.
        if (content.indexOf('<') >= 0 || content.indexOf('&') >= 0) {
            return Html.fromHtml(content);
        }
        return content;
    }

    @Override
    public int getCount() {
        // A null list reports no rows, so the list never asks getItem or getView for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view whose tag is not this adapter's holder, such as one from another adapter, is not
        // reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder(mContext);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Entity entity = mList.get(position);
        if (entity instanceof MessageGroupBo) {
            MessageGroupBo bo = (MessageGroupBo) entity;
            holder.name.setText(bo.getUserName());
            holder.name.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            // Uses the same cap as the private message list: 150 unread shows "99+", and 0 hides
            // the count.
            if (bo.getUnreadCount() > 0) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(bo.getUnreadCount() > 99 ? "99+" : String.valueOf(bo.getUnreadCount()));
            } else {
                holder.count.setVisibility(View.GONE);
            }
            if (mAvatarAdapterHelper != null) {
                mAvatarAdapterHelper.showAvatar(holder.avatar, bo.getUserId());
            }
        }
        // Set on every bind so recycled rows follow the current style.
        holder.root.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        return convertView;
    }

    private static class ViewHolder {
        final LinearLayout root;
        final ImageView avatar;
        final TextView name;
        final TextView count;

        ViewHolder(Context context) {
            int padding = ContextUtils.dip2px(context, 12);
            int size = ContextUtils.dip2px(context, 40);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(avatar, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setSingleLine(true);
            name.setPadding(padding, 0, padding, 0);
            // Zero width with weight 1 gives the name all the free space, so the count sits at the
            // right.
            root.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            count = new TextView(context);
            root.addView(count, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
