/*
 * Binds a grid of section choices, each a DrawableOption with a title and a drawable resource,
 * into recycled cells held by a ViewHolder. The cell whose title equals mCurSection gets a
 * distinct rounded background. That background comes from a night or day pair chosen by isNight,
 * which is read once from the user configuration in the constructor.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.option.DrawableOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块选择的gridview适配器
 *
 */
public class SectionSelGridAdapter extends BaseAdapter {
    Context context;
    private List<DrawableOption> list;
    /**
     * Title of the section to highlight; null highlights no cell, because equals with null is
     * false.
     */
    private String mCurSection = null;
    /**
     * Fixed at construction, so a later switch to night mode only shows in a newly created
     * adapter.
     */
    boolean isNight = false;

    public SectionSelGridAdapter(Context context,
                                 List<DrawableOption> list) {
        this.list = list;
        RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (config != null && config.isNightMode()) {
            isNight = true;
        }
        this.context = context;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int get_item_position, View root, ViewGroup parnet) {

        // Recycled cells reuse the ViewHolder kept in their tag, so every field below is reset on
        // each call to clear the previous cell's state.
        ViewHolder vh;
        if (root == null) {
            vh = new ViewHolder();
            root = View.inflate(context, R.layout.section_select_recommand_item,
                    null);

            vh.sectionLL = root.findViewById(R.id.sectionll);
            vh.image = (ImageView) root.findViewById(R.id.image);
            vh.text = (TextView) root.findViewById(R.id.text);

            root.setTag(vh);
        } else {
            vh = (ViewHolder) root.getTag();
        }
        DrawableOption drawableOption = (DrawableOption) getItem(get_item_position);
        String titlestr = drawableOption.getTitle();
        vh.text.setText(titlestr);
        vh.text.setTextColor(context.getResources().getColor(StyleUtils.getCommenColor00000(context)));
        // Both branches set a background on every call. With recycling, a cell that was once
        // highlighted would otherwise keep that background after scrolling.
        if (isNight) {
            if (titlestr.equals(mCurSection)) {
                vh.sectionLL.setBackgroundResource(R.drawable.bg_1f1f1f_40dp_cornors);
            } else {
                vh.sectionLL.setBackgroundResource(R.drawable.bg_222222_40dp_cornors);
            }
        } else {
            if (titlestr.equals(mCurSection)) {
                vh.sectionLL.setBackgroundResource(R.drawable.bg_f4f5f9_40dp_cornors);
            } else {
                vh.sectionLL.setBackgroundResource(R.drawable.bg_e0e0e0_40dp_cornors);
            }
        }

        // The outer catch swallows any Throwable, including Errors, that escapes the inner
        // handler, so binding an icon never stops getView from returning the cell.
        try {
            try {
                // The option's getDrawable value is used as a resource id. An unknown id makes
                // Resources throw, which the inner catch turns into an empty image so a recycled
                // cell does not keep its old icon.
                Drawable drawable = context.getResources().getDrawable(
                        drawableOption.getDrawable());
                if (drawable != null) {
                    vh.image.setImageDrawable(drawable);
                } else {
                    vh.image.setImageDrawable(null);
                }
            } catch (Exception e) {
                vh.image.setImageDrawable(null);
                e.printStackTrace();
            }
        } catch (Throwable ignore) {

        }

        return root;

    }

    /**
     * Replaces the backing list without notifying the grid.
     */
    public void setList(ArrayList<DrawableOption> chanelList) {
        this.list = chanelList;
    }

    /**
     * Takes effect on the next getView; nothing here triggers a redraw.
     */
    public void setmCurSection(String mCurSection) {
        this.mCurSection = mCurSection;
    }

    /**
     * Caches the three views of one cell so findViewById runs only when a cell is first inflated.
     */
    class ViewHolder {
        public View sectionLL;
        public ImageView image;
        public TextView text;
    }
}
