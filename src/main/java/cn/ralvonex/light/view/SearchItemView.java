/*
 * A list row for the search entry: initView inflates a layout with a DrawableCenterTextView, and
 * bindView restyles the row, the box, the text color and the leading search icon through
 * StyleUtils.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.SearchItemBo;
import cn.ralvonex.light.util.StyleUtils;

/**
 * 搜索的ItemView
 *
 */
public class SearchItemView extends BaseConverView {
    private static final String TAG = "SearchItemView";
    private Context context;
    private ConfigurationEx configuration;

    public SearchItemView(Context context, ConfigurationEx configuration) {
        super(context);
        this.context = context;
        this.configuration = configuration;
    }

    private DrawableCenterTextView mTextViewSearch;

    @Override
    public void bindView(Entity entity, int position) {
        // Other entity types are ignored, so the row keeps its previous styling. Styles are looked
        // up on every bind, so a theme switch shows on the next bind. This relies on initView
        // having already assigned mTextViewSearch.
        if (entity instanceof SearchItemBo) {
            setBackgroundResource(StyleUtils.getListItemBgRes(context));//背景样式
            mTextViewSearch.setBackgroundResource(StyleUtils.getSearchBoxBgRes(context));//搜索框样式
            mTextViewSearch.setTextColor(getResources().getColor(StyleUtils.getSearchFontColorRes(context)));//字体颜色
            Drawable drawableSearch = context.getResources().getDrawable(StyleUtils.getSearchIcon(context));
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size here; without bounds the icon would have no size.
            drawableSearch.setBounds(0, 0, drawableSearch.getMinimumWidth(), drawableSearch.getMinimumHeight());
            mTextViewSearch.setCompoundDrawables(drawableSearch, null, null, null);

        }
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.focus_search_item, this, true);
        mTextViewSearch = (DrawableCenterTextView) findViewById(R.id.search_textview);
    }

}
