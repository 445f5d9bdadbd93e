/*
 * Feeds a list of category rows, each showing a name, a formatted post count and an icon picked
 * from a fixed table keyed by the category's id string. The list is given at construction and can
 * be swapped through notifyDataSetChanged(List), after which getView reads the new entries. Every
 * entry must be a NewMicrobbsCategory, because getView casts it. Text color, divider and row
 * background come from StyleUtils on each call, so each row follows the current theme.
 */
package cn.ralvonex.light.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.NewMicrobbsCategory;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class BlogCategoryListAdapter extends BaseAdapter {

    private final Context mContext;

    private List<Entity> mList;
    /**
     * Maps the id strings "1" through "10" to icon drawables; it is filled once in the static
     * block and only read afterwards.
     */
    private static final HashMap<String, Integer> sCategoryMap = new HashMap<String, Integer>();
    static{
        sCategoryMap.put("1", R.drawable.category_shehui_1);
        sCategoryMap.put("2", R.drawable.category_yule_2);
        sCategoryMap.put("3", R.drawable.category_caijin_3);
        sCategoryMap.put("4", R.drawable.category_qinggan_4);
        sCategoryMap.put("5", R.drawable.category_wenhua_5);
        sCategoryMap.put("6", R.drawable.category_shenghuo_6);
        sCategoryMap.put("7", R.drawable.category_meishi_7);
        sCategoryMap.put("8", R.drawable.category_lvyou_8);
        sCategoryMap.put("9", R.drawable.category_lishi_9);
        sCategoryMap.put("10", R.drawable.category_tiyu_10);
    }

    /**
     * The context must be an Activity, since the constructor casts it to reach the window manager;
     * any other Context throws ClassCastException here.
     */
    public BlogCategoryListAdapter(final Context context, List<Entity> list) {
        this.mList = list;
        this.mContext = context;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list before telling observers, so the list view asks getCount and
     * getView again against the new data.
     */
    public void notifyDataSetChanged(List list) {
        this.mList = list;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewMicrobbsCategory item = (NewMicrobbsCategory) getItem(position);
        View v = android.view.View.inflate(mContext, R.layout.blog_category_list_item, null);

        // XXX Cache
        ImageView iconView = (ImageView) v.findViewById(R.id.blog_category_image);
        TextView nameView = (TextView) v.findViewById(R.id.blog_category_name);
        TextView blogNumView = (TextView) v.findViewById(R.id.blog_category_number);
        String name = item.getName();
        int blogNum = item.getBlogNumber();
        // An id with no table entry, such as "11" or null, gets null from the map and falls back
        // to the square default avatar, while id "3" gets its own icon.
        Integer drawableId = sCategoryMap.get(item.getId());
        if(drawableId == null){
            drawableId = R.drawable.default_avatar_square;
        }
        
        // set data;
        nameView.setText(name);
        blogNumView.setText(mContext.getString(R.string.blog_number_des, blogNum));
        iconView.setImageResource(drawableId);
        BitmapUtils.setRoundedCornerBitmap(iconView, 6);

        nameView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        
        View dividerView = v.findViewById(R.id.divider);
        dividerView.setBackgroundResource(StyleUtils.getSectionLine(this.mContext));

        v.setBackgroundResource(StyleUtils.getListItemBgRes(this.mContext));
        return v;
    }

}
