/*
 * Lists bookmarked notes, showing the title, author, update time and an alert on/off icon, with a
 * highlighted background for checked entries. getView reuses recycled rows and looks up the child
 * views on every bind. Tapping the alert area hands that row's note to the MarkAlertListener as a
 * MarkBo, which is how the alert switch is toggled.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MarkupNoteInfo;
import cn.ralvonex.light.module.MarkAlertListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.DateUtils;

import java.util.List;

public class MarkupNoteAdapter extends BaseAdapter implements View.OnClickListener {


    private static final String TAG = "MarkupNoteAdapter";

    private final Context mContext;
    private final List<Entity> entitys;

    private final MarkAlertListener listener;

    public MarkupNoteAdapter(Context context, List<Entity> entities, MarkAlertListener listener) {
        this.mContext = context;
        this.entitys = entities;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return entitys == null ? 0 : entitys.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return entitys == null ? null : entitys.get(position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the layout is reused. The child views are looked up again below on each call
        // because there is no holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.markup_item, null);
        }
        // Every entry must be a MarkupNoteInfo; onClick later casts the same object to MarkBo.
        MarkupNoteInfo info = (MarkupNoteInfo) entitys.get(position);
        // The normal background is set first so that a recycled row that was selected loses its
        // highlight. Only checked notes are then switched to the selected background.
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        if (info.isChecked()) {
            convertView.setBackgroundResource(StyleUtils.getListItemSelectedBg(mContext));
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
        TextView tvWriter = (TextView) convertView.findViewById(R.id.writer);
        TextView tvTime = (TextView) convertView.findViewById(R.id.time);
        ImageView markAlertImageView = (ImageView) convertView.findViewById(R.id.alert_mark);
        View markAlertView = convertView.findViewById(R.id.alert_mark_layout);
        // This tag is the object onClick hands to the listener. It is set on every bind because
        // the row may previously have shown another note.
        markAlertView.setTag(info);
        markAlertView.setOnClickListener(this);
        convertView.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getListDivRes(mContext));
        tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        tvWriter.setTextColor(mContext.getResources().getColor(StyleUtils.getNoteWriterColorRes(mContext)));
        tvTime.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        // A null or empty author gives empty text, which also clears a recycled row's previous
        // author.
        if (TextUtils.isEmpty(info.getAuthor())) {
            tvWriter.setText("");
        } else {
            tvWriter.setText(info.getAuthor());
        }
        tvTitle.setText(info.getTitle());
        markAlertImageView.setTag(info);
        // Only a switch value of 1 shows the enabled icon; 0 or any other value shows the disabled
        // one.
        if (info.getUpdateCountSwitch() == 1) {
            markAlertImageView.setImageResource(R.drawable.enable_mark_alert);
        } else {
            markAlertImageView.setImageResource(R.drawable.disable_mark_alert);
        }

        // DateUtils formats the raw update time for display.
        tvTime.setText(DateUtils.getCustomizedDateString(info.getUpdateTime()));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the alert area is handled. The tag cast assumes the view was bound in getView.
        switch (v.getId()) {
            case R.id.alert_mark_layout:
                listener.onAlertMarkSwitch((MarkBo) v.getTag());
                break;
            default:
                break;
        }
    }

}
