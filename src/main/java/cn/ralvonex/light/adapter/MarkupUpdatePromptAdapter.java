/*
 * Shows bookmarks that have updates as cards, each with a title, content, relative update time and
 * the number of updated items. getView reuses recycled rows, applies StyleUtils colours and
 * backgrounds, and adds a bottom spacer to the last card only. updateList replaces the backing
 * list and triggers a refresh.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;

import java.util.List;

public class MarkupUpdatePromptAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context mContext;
    /**
     * Not final, because updateList swaps in a new list.
     */
    private List<Entity> entitys;


    public MarkupUpdatePromptAdapter(Context context, List<Entity> entities) {
        this.mContext = context;
        this.entitys = entities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, including one passed to updateList.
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
        if (convertView == null) {
        	convertView = View.inflate(mContext, R.layout.markupupdateprompt_item, null);
        }
        // Every entry must be a MarkBo, or the cast throws ClassCastException.
        MarkBo info = (MarkBo) entitys.get(position);
        convertView.findViewById(R.id.ll_mainview).setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        convertView.findViewById(R.id.ll_itemview).setBackgroundResource(StyleUtils.getMarkupUpdatePromptItemBgRes(mContext));
        TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        TextView tvUpdateCount = (TextView) convertView.findViewById(R.id.tv_update_count);//更新文章数
        View lastBottomSpace = convertView.findViewById(R.id.last_bottom_space);
        View div1 = convertView.findViewById(R.id.div1);
        // For example, with 3 entries only position 2 shows the spacer. The others set it to GONE
        // explicitly because a recycled row may have been last before.
        if (position == entitys.size() - 1) {//最后一个Item需要下面留有空白
			lastBottomSpace.setVisibility(View.VISIBLE);
		} else {
			lastBottomSpace.setVisibility(View.GONE); 
		}
        
        div1.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        tvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        tvContent.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        tvUpdateTime.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        // getUpdateTime must be non-null here; its millisecond value is handed to TimeUtil for
        // display.
        tvUpdateTime.setText(TimeUtil.getZhanDuanTime(mContext, info.getUpdateTime().getTime()));
        // The update count fills the placeholder in the markup_updateprompt_updatecount format
        // string.
        tvUpdateCount.setText(mContext.getResources().getString(R.string.markup_updateprompt_updatecount, info.getUpdateResCount()));
        tvTitle.setText(info.getTitle());
        tvContent.setText(info.getContent());
        return convertView;
    }

    @Override
    public void onClick(View view) {

    }

	/**
	 * notifyDataSetChanged makes the list query getCount and getView again against the new list.
	 */
	public void updateList(List<Entity> list) {
		this.entitys = list;
		notifyDataSetChanged();
	}

}
