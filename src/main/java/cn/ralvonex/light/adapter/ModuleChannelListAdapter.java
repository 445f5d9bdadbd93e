/*
 * Lists forum modules with a star toggle and, optionally, group headers. getView casts every entry
 * to ForumModule, shows its name, and fills the star from whether the collected list contains it.
 * Tapping a star hands the module stored in the star's tag to the MarkModuleListener; the adapter
 * itself never changes the collected list. When grouping is on and the entry is a ForumSection, a
 * header with its channel name appears above the first row of each run of equal group order
 * numbers. The list must therefore be sorted so that each group forms one run.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

public class ModuleChannelListAdapter extends BaseAdapter {
    private final Context context;
    private final MarkModuleListener listener;
    private final boolean mIsShowGroup;
    private final List<Entity> mAllCategoryList;
    private final List<Entity> mCollectedCategory;
    private boolean showSelfDivider = true;

    /**
     * One listener serves every row, including recycled ones, because getView stores the current
     * module in the star's tag; tags that are not a ForumModule are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof ForumModule) {
                ForumModule forumModule = (ForumModule) object;
                listener.onMarkModule(forumModule);
            }
        }
    };

    public ModuleChannelListAdapter(Context context, List<Entity> allCategoryList, List<Entity> collectedCategory, MarkModuleListener listener) {
        // Grouping is on unless the five-argument constructor turns it off.
        this(context, allCategoryList, collectedCategory, listener, true);
    }

    public ModuleChannelListAdapter(Context context, List<Entity> allCategoryList, List<Entity> collectedCategory, MarkModuleListener listener, boolean isShowGroup) {
        this.context = context;
        mIsShowGroup = isShowGroup;
        mAllCategoryList = allCategoryList;
        mCollectedCategory = collectedCategory;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mAllCategoryList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return mAllCategoryList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.modulelist_item, null);
        } else {
            view = convertView;
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView groupTitle = (TextView) view.findViewById(R.id.grouptitle);
        ImageView markView = (ImageView) view.findViewById(R.id.mark);
        View layoutGroup = view.findViewById(R.id.group);
        ForumModule forumModule = (ForumModule) getItem(position);
        // The header's text is set for every section, but its visibility decides whether it shows.
        if (mIsShowGroup && (forumModule instanceof ForumSection)) {
            groupTitle.setText(forumModule.getChannelName());
            if (position == 0) {
                layoutGroup.setVisibility(View.VISIBLE);
            } else {
                // The previous entry is cast to ForumSection as well, so with grouping on, each
                // entry before a section must also be a ForumSection. Example: group order numbers
                // 1, 1, 2 show headers on rows 0 and 2 only.
                ForumSection previousForumModule = (ForumSection) getItem(position - 1);
                ForumSection nowForumModule = (ForumSection) forumModule;
                if (previousForumModule.getGroupOrderNo() == nowForumModule.getGroupOrderNo()) {
                    layoutGroup.setVisibility(View.GONE);
                } else {
                    layoutGroup.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutGroup.setVisibility(View.GONE);
        }
        title.setText(forumModule.getName());
        markView.setTag(forumModule);
        // contains relies on the module's equality; a null collected list shows every star as off.
        if (mCollectedCategory != null && mCollectedCategory.contains(forumModule)) {
            markView.setImageResource(R.drawable.star_on);
        } else {
            markView.setImageResource(R.drawable.star_off);
        }
        markView.setOnClickListener(onClickListener);
        view.findViewById(R.id.child).setBackgroundResource(StyleUtils.getListItemBgRes(context));
        // Colours are applied on every bind, so a recycled row picks up the current theme.
        layoutGroup.setBackgroundColor(context.getResources().getColor(StyleUtils.getTitleBarBgColorRes(context)));
        groupTitle.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        title.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        View divider = view.findViewById(R.id.divider);
        // The setter below does not redraw the list, so a change takes effect on the next getView.
        if (isShowSelfDivider()) {
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundResource(StyleUtils.getSectionLine(context));
        } else {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    public boolean isShowSelfDivider() {
        return showSelfDivider;
    }

    public void setShowSelfDivider(boolean showSelfDivider) {
        this.showSelfDivider = showSelfDivider;
    }
}
