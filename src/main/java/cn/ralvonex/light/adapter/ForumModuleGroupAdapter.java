/*
 * Groups every ForumSection in the full category list into an expandable list, with one group per
 * channel name and the sections of that channel as its children. init first builds the ordered
 * list of distinct channel names and then the map from each name to its sections, because the map
 * is keyed by that list. The constructor and notifyDataSetChanged both run init on the same list
 * reference, so changes made to that list show only after notifyDataSetChanged. Child rows are
 * built by ForumView with the collected list and one shared click listener that hands the tapped
 * ForumModule to the MarkModuleListener. Group rows are themed and get their expand arrow through
 * setGroupView.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.ForumView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分区 适配器
 *
 */
public class ForumModuleGroupAdapter extends BaseExpandableListAdapter {


    private final Context mContext;
    private final List<Entity> mAllCategoryList; //所有频道分区
    private final List<Entity> mCollectedCategory; //收藏的分区
    private final MarkModuleListener listener;  //标记事件监听器

    /**
     * Distinct channel names in order of first appearance; an index here is the group position
     * used by every getter.
     */
    private ArrayList<String> gourpList;
    /**
     * Maps each channel name in gourpList to the sections of that channel, kept in list order.
     */
    private HashMap<String, List<Entity>> childMap;
    private String listType;

    /**
     * One listener shared by all child rows: it reads the row's tag and forwards it only when it
     * is a ForumModule, so rows with any other tag do nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof ForumModule) {
                ForumModule forum = (ForumModule) tag;
                listener.onMarkModule(forum);
            }

        }
    };


    public ForumModuleGroupAdapter(Context context, List<Entity> allCategories, List<Entity> collectedCategories, MarkModuleListener listener) {
        this.mContext = context;
        this.mAllCategoryList = allCategories;
        this.mCollectedCategory = collectedCategories;
        this.listener = listener;
        init();
    }

    /**
     * Shows the group_unexpand drawable while the group is open and group_expand while it is
     * closed; a null view is skipped.
     */
    private static void changeIndicator(View v, boolean isExpanded) {
        if (v != null) {
            ImageView inditator = (ImageView) v.findViewById(R.id.inditator);
            if (isExpanded) {
                inditator.setImageResource(R.drawable.group_unexpand);
            } else {
                inditator.setImageResource(R.drawable.group_expand);
            }
        }
    }

    /**
     * Scans the whole category list once per group, so the cost is groups times entities. It must
     * run after gourpList is set, because the group names are read from it.
     */
    private HashMap<String, List<Entity>> getChildMap() {
        HashMap<String, List<Entity>> childMap = new HashMap<String, List<Entity>>();
        for (String groupName : gourpList) {
            ArrayList<Entity> childList = new ArrayList<Entity>();
            for (Entity entity : mAllCategoryList) {
                if (entity instanceof ForumSection) {
                    ForumSection cateGory = (ForumSection) entity;
                    if (groupName.equals(cateGory.getChannelName())) {
                        childList.add(cateGory);
                    }
                }
            }
            childMap.put(groupName, childList);
        }
        return childMap;
    }

    /**
     * Keeps only the first appearance of each channel name: sections with channels A, B, A give
     * [A, B]. Entities that are not ForumSection are skipped.
     */
    private ArrayList<String> getGroupList() {
        ArrayList<String> gourpList = new ArrayList<String>();
        for (Entity entity : mAllCategoryList) {
            if (entity instanceof ForumSection) {
                ForumSection section = (ForumSection) entity;
                String groupName = section.getChannelName();
                if (!gourpList.contains(groupName)) {
                    gourpList.add(groupName);
                }
            }
        }
        return gourpList;
    }

    private void init() {
        gourpList = getGroupList();
        childMap = getChildMap();
    }

    /**
     * Public and static so other lists can draw the same header. The context is cast to Activity
     * for the text colour, so callers must pass an Activity.
     */
    public static void setGroupView(Context context, String groupName, boolean isExpanded, View v) {
        v.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        int line = StyleUtils.getSectionLine(context);
        WidgetUtils.setBackgroudResources(v, new int[]{R.id.divider1}, line);
        WidgetUtils.setTextForTextView(null, v, R.id.group_name, groupName);
        WidgetUtils.setTextColor((Activity) context, v, new int[]{R.id.group_name}, StyleUtils.getMainColorRes(context));

        changeIndicator(v, isExpanded);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(gourpList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ForumModule forum = (ForumModule)getChild(groupPosition, childPosition);
        List<Entity> childList =  childMap.get(gourpList.get(groupPosition));
        // Marks the last row of its group: in a group of 3 children, childPosition 2 gives isLast
        // true.
        boolean isLast = childPosition == childList.size() - 1;
        return ForumView.getAllForumModuleAdapterView(convertView, mContext, listType, forum,
                mCollectedCategory, onClickListener, isLast, childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childMap.get(gourpList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return gourpList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return gourpList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflates only when the list has no recycled view to reuse.
            v = View.inflate(mContext, R.layout.groupview_forummodulegroupadapter, null);
        }
        setGroupView(mContext, (String) getGroup(groupPosition), isExpanded, v);
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public String getListType() {
        return listType;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the groups and children before notifying, so the list reads counts and items
        // from the new data.
        init();
        super.notifyDataSetChanged();
    }

    /**
     * Passed to ForumView for each child row; a change shows on the next redraw.
     */
    public void setListType(String listType) {
        this.listType = listType;
    }
}
