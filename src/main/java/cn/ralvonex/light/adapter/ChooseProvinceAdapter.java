/*
 * Shows a list of named sections as text rows, using a holder so each inflated row is styled once
 * and later only has its text replaced. The list starts unset and is supplied through
 * setProvinceList, which refreshes the view.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

public class ChooseProvinceAdapter extends BaseAdapter {

    private List<Entity> provinceList;

    private boolean isNightMode;

    /**
     * The night flag is fixed for the adapter's lifetime and read by each ViewHolder when it
     * styles a new row.
     */
    public ChooseProvinceAdapter(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }

    @Override
    public int getCount() {
        // A list not yet set counts as zero rows, so the adapter can be attached before its data
        // arrives.
        return provinceList == null ? 0 : provinceList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_province_item_layout, parent, false);
            holder = new ViewHolder(convertView, parent.getContext());
        } else {
            // A recycled row already carries its holder as its tag, set on the first pass below.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(getItem(position).getName());
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 填充板块数据
     * 
     * @param provinceList
     */
    public void setProvinceList(List<Entity> provinceList) {
        this.provinceList = provinceList;
        notifyDataSetChanged();
    }

    @Override
    public ForumSection getItem(int position) {
        // Every entry must be a ForumSection, or this cast throws ClassCastException.
        return (ForumSection) provinceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private TextView textView;
        private View devider;

        public ViewHolder(View view, Context context) {
            view.setBackgroundColor(StyleUtils.getAppBackgroundColor(context));
            textView = (TextView) view.findViewById(R.id.choose_province_item_tv);
            devider = view.findViewById(R.id.choose_province_item_devider);
            // Night or day colors for background, text and divider are chosen here, replacing the
            // app background set just above.
            if (isNightMode) {
                view.setBackgroundColor(context.getResources().getColor(R.color.application_bg_night));
                textView.setTextColor(context.getResources().getColor(R.color.color_afafaf));
                devider.setBackgroundColor(context.getResources().getColor(R.color.sectionline_night_bg));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.white));
                textView.setTextColor(context.getResources().getColor(R.color.noteitem_content_text));
                devider.setBackgroundColor(context.getResources().getColor(R.color.sectionline_normal_bg));
            }
        }
    }

}
