/*
 * Lists HistoryItemBo entries, each showing a title rendered from HTML, a user name and a
 * shortened date, colored by the current theme. A ViewHolder is stored in each row's tag so
 * recycled rows skip the findViewById lookups. Dates in the year current at construction are shown
 * without the year. setList only swaps the list reference. upDate changes a matching entry in
 * place and reports whether one was found, without refreshing the view.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.HistoryItemBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.Date;
import java.util.List;

public class ForumHistoryAdapter extends BaseAdapter {
    private List<HistoryItemBo> list;
    /**
     * Date.getYear counts from 1900, so adding 1900 gives the calendar year, followed by a dash.
     * It is computed once, when the adapter is created.
     */
    private String startStr = (new Date().getYear() + 1900) + "-";
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public HistoryItemBo getItem(int position) {
        // No null guard; it is reached only through getView, which runs only when getCount is
        // above zero.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(List<HistoryItemBo> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_and_mark_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindView(convertView.getContext(), position);
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView writer;
        private TextView temp;
        private View divider;
        private View view;

        public ViewHolder(View convertView) {
            view = convertView;
            title = (TextView) convertView.findViewById(R.id.title);
            writer = (TextView) convertView.findViewById(R.id.writer);
            temp = (TextView) convertView.findViewById(R.id.time);
            divider = convertView.findViewById(R.id.divider);
        }

        /**
         * Keeps the text before the first space. When the time starts with the current year
         * prefix, that prefix is removed, so dates from this year show without the year.
         */
        private String getShowDateString(String time) {
            String[] str = time.split(" ");
            if (time.startsWith(startStr)) {
                return str[0].replace(startStr, "");
            }
            return str[0];
        }

        public void bindView(Context context, int position) {
            view.setBackgroundResource(StyleUtils.getListItemBgRes(context));
            title.setTextColor(context.getResources().getColor(StyleUtils.getNoteContentTextColor(context)));
            writer.setTextColor(context.getResources().getColor(StyleUtils.getNoteWriterColorRes(context)));
            temp.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
            divider.setBackgroundResource(StyleUtils.getListDivRes(context));
            HistoryItemBo hbo = getItem(position);
            // Titles may contain HTML markup, which Html.fromHtml turns into styled text.
            title.setText(Html.fromHtml(hbo.getTitle()));
            writer.setText(hbo.getUserName());
            temp.setText(getShowDateString(hbo.getTime()));
        }
    }

    /**
     * 更新列表
     */
    public boolean upDate(HistoryItemBo hbo) {
        // Finds the first entry with the same article id (compared with ==) and an equal item,
        // then copies its floor and page number and returns true. An empty list or no match
        // returns false.
        if (getCount() > 0) {
            for (HistoryItemBo bo : list) {
                if (bo.getArticleId() == hbo.getArticleId()
                        && bo.getItem().equals(hbo.getItem())) {
                    bo.setFloor(hbo.getFloor());
                    bo.setPage_num(hbo.getPage_num());
                    return true;
                }
            }
        }
        return false;
    }
}
