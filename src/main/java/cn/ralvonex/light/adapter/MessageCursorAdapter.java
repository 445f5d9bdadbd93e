/*
 * Turns each cursor row into a row view built in code. newView creates a ViewHolder and stores it
 * in the view's tag; bindView reads the row's columns by name and fills that holder. The column
 * helpers turn a missing column or SQL NULL into "" or 0, so a row with gaps still binds. Message
 * text goes through MessageGroupAdapter.getContentText, so both message lists render content the
 * same way.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.util.ContextUtils;

/**
 * The conversations of the private messages, read from the TB_IMCONTACT rows of the logged-in user
 * (IMContactContentAdapter): the other user's avatar and name, the last message, its time and the
 * unread count.
 */
public class MessageCursorAdapter extends CursorAdapter {

    private final AvatarAdapterHelper mAvatarAdapterHelper;

    public MessageCursorAdapter(Context context, Cursor cursor, AvatarAdapterHelper avatarAdapterHelper) {
        // With flags 0 the adapter neither requeries nor watches the cursor, so new data only
        // appears when the caller swaps or changes the cursor.
        super(context, cursor, 0);
        mAvatarAdapterHelper = avatarAdapterHelper;
    }

    /**
     * The text of a message as the list shows it (see MessageGroupAdapter.getContentText).
     */
    public static CharSequence getContentText(String content) {
        return MessageGroupAdapter.getContentText(content);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder(context);
        // The holder is stored in the tag because bindView reads it from there when the row is
        // reused.
        holder.root.setTag(holder);
        return holder.root;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int otherUserId = getInt(cursor, "OTHERUSERID");
        holder.name.setText(getString(cursor, "OTHERUSERNAME"));
        // Text colors and the background are set on every bind, so a reused row picks up the
        // current style's colors.
        holder.name.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        holder.content.setText(getContentText(getString(cursor, "CONTENT")));
        holder.content.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
        long time = getLong(cursor, "LASTMESSAGETIME");
        // A missing or zero time leaves the time field empty rather than showing a date at the
        // epoch.
        holder.time.setText(time > 0 ? TimeUtil.parseNatureTime(new Date(time)) : "");
        int unread = getInt(cursor, "UNREADCOUNT");
        if (unread > 0) {
            holder.count.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 150 shows as "99+" and 42 as "42", while 0 or a missing
            // column hides the count.
            holder.count.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.count.setVisibility(View.GONE);
        }
        // Without a helper, the avatar view keeps whatever image it had before.
        if (mAvatarAdapterHelper != null) {
            mAvatarAdapterHelper.showAvatar(holder.avatar, otherUserId);
        }
        view.setBackgroundColor(StyleUtils.getAppBackgroundColor(context));
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column that is not there; both that case and a NULL
        // value give "".
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        String value = cursor.getString(index);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column or NULL value counts as 0; for UNREADCOUNT that hides the count.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static class ViewHolder {
        final LinearLayout root;
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView count;

        ViewHolder(Context context) {
            int padding = ContextUtils.dip2px(context, 12);
            // Sets 12dp padding around the row and a 40dp square avatar, both converted to pixels
            // for this screen.
            int size = ContextUtils.dip2px(context, 40);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            name = new TextView(context);
            name.setSingleLine(true);
            texts.addView(name);
            content = new TextView(context);
            content.setSingleLine(true);
            content.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(content);
            // Zero width with weight 1 lets the text column take the space left over, keeping time
            // and count at the right edge.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            time = new TextView(context);
            right.addView(time);
            count = new TextView(context);
            right.addView(count);
            root.addView(right, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
