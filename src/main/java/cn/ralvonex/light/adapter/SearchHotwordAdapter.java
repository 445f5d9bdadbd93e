/*
 * Builds grid cells that each show one search hot word as text. The list is set through setList,
 * and a null list shows no cells.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.SearchHotword;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHotwordAdapter extends BaseAdapter {

    private final Context context;

    private ArrayList<SearchHotword> list;

    public SearchHotwordAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // With no list yet set, the grid reports zero cells, so getView is not called on a null
        // list.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SearchHotword> getList() {
        return list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_grid_hotword, null);
            holder = new ViewHolder();
            holder.tvWord = (TextView) view.findViewById(R.id.tvWord);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SearchHotword current = list.get(position);
        // A null entry gets empty text and keeps its recycled color; a real entry gets its tag
        // name and a color picked through StyleUtils.
        if (current != null) {
            holder.tvWord.setText(current.getTagName());
            holder.tvWord.setTextColor(context.getResources().getColor(
                    StyleUtils.getColorOrDrawable(context, R.color.text_white, R.color.text_black)));
        } else {
            holder.tvWord.setText("");
        }
        return view;
    }

    public void setList(ArrayList<SearchHotword> list) {
        // Stores the list without notifyDataSetChanged, so the caller must refresh the grid to
        // show the new words.
        this.list = list;
    }

    class ViewHolder {
        TextView tvWord;
    }
}
