/*
 * Backs a list of topic-type rows. Each entry of the supplied list is cast to MicrobbsTag and
 * shown with its name, an icon looked up from its id with rounded corners, and a theme-dependent
 * background, text colour and divider. The constructor chosen fixes the mode: the three-argument
 * one turns on select mode, where an arrow marks the row whose id matches the selected tag.
 * setSelectedTag moves that mark by redrawing the list.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.util.MicrobbsTypeHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.BitmapUtils;

import java.util.List;

public class MicrobbsTypeAdapter extends BaseAdapter {
    private final Context context;
    private final List<Entity> mTypeList;
    /**
     * 是否是选择模式
     */
    private boolean isSelectMode = false;
    /**
     * Compared by id in select mode; while it is null, every arrow stays hidden.
     */
    private MicrobbsTag mSelectedTag;

    public MicrobbsTypeAdapter(Context context, List<Entity> typeList) {
        this.context = context;
        mTypeList = typeList;
        isSelectMode = false;
    }

    public MicrobbsTypeAdapter(Context context, List<Entity> typeList, MicrobbsTag selectTag) {
        this.context = context;
        mTypeList = typeList;
        mSelectedTag = selectTag;
        isSelectMode = true;
    }

    public int getCount() {
        return mTypeList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return mTypeList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MicrobbsTag item = (MicrobbsTag) getItem(position);
        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.microbbs_type_list_item, null);

        } else {
            view = convertView;
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView icon = (ImageView) view.findViewById(R.id.microbbs_type_icon);
        ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow);
        // Outside select mode the arrow's visibility is left as the layout or a recycled row set
        // it.
        if (isSelectMode) {
            // Ids match ignoring case, so "abc" and "ABC" mark the same row; getId is called on
            // the selected tag first, so its id must not be null.
            if (mSelectedTag != null && mSelectedTag.getId().equalsIgnoreCase(item.getId())) {
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(R.drawable.selected);
            } else {
                arrowImage.setVisibility(View.INVISIBLE);
            }
        }
        title.setText(item.getName());
        // The icon comes from the tag id, not from the entity, so every tag with the same id shows
        // the same icon.
        icon.setImageResource(MicrobbsTypeHelper.getIconResId(item.getId()));
        BitmapUtils.setRoundedCornerBitmap(icon, 6.0F);

        view.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        title.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        View divider = view.findViewById(R.id.divider);
        divider.setBackgroundResource(StyleUtils.getListDivRes(context));
        return view;
    }

    public void setSelectedTag(MicrobbsTag selectedTag) {
        mSelectedTag = selectedTag;
        // Makes the list call getView again for visible rows, so the arrow follows the new
        // selection at once.
        notifyDataSetChanged();
    }
}
