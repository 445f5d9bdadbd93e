/*
 * Lists account names for login and marks the one at selectPosition with a visible icon and the
 * link color. The last entry of the names array is not shown as a name. That row hides the name
 * area and shows a finish button wired to the listener passed in.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

/**
 * 选择账号的适配器
 * 
 */
public class SelectAccountLoginListAdapter extends BaseAdapter {
    private final String[] mUserNames;
    private final Context mContext;
    /**
     * Starts at 0, so the first account is marked until setSelectPosition changes it.
     */
    private int selectPosition = 0;
    private final android.view.View.OnClickListener mOnClickListener;

    public SelectAccountLoginListAdapter(String[] names, Context context, android.view.View.OnClickListener onClickListener) {
        this.mUserNames = names;
        this.mContext = context;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mUserNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mUserNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        convertView = View.inflate(mContext, R.layout.select_account_login_list_item, null);
        // Only the final position becomes the finish row. With names of length 3, positions 0 and
        // 1 show names and position 2 shows the button, so the array must carry one extra trailing
        // entry. A one-element array shows only the button.
        if (position != mUserNames.length - 1) {
            int color = StyleUtils.getSectionLine(mContext);
            TextView textView = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            textView.setText(mUserNames[position]);

            if (position == selectPosition) {
                icon.setVisibility(View.VISIBLE);
                textView.setTextColor(mContext.getResources().getColor(R.color.text_link_color));
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned with
                // the selected row.
                icon.setVisibility(View.INVISIBLE);
                textView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            }
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            convertView.findViewById(R.id.divider).setBackgroundResource(color);
            convertView.findViewById(R.id.left_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.finish_btn).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.left_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.finish_btn).setVisibility(View.VISIBLE);
            // A null listener leaves the finish button without a click handler.
            if (mOnClickListener != null) {
                convertView.findViewById(R.id.finish_btn).setOnClickListener(mOnClickListener);
            }
        }
        return convertView;
    }

    /**
     * Only stores the index; the list shows the change after notifyDataSetChanged.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
    }

}
