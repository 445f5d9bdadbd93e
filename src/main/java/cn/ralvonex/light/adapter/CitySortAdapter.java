/*
 * Shows forum sections as an expandable list whose groups are categories and whose children are
 * each category's sections, copied into mChilds in the same order as mAllCategoryList. Once a
 * location is known, makeList moves the group holding a section whose name contains the located
 * city to the front, or failing that the province. That section is then shown as an extra,
 * childless group 0. While it exists, every adapter method shifts incoming group positions down by
 * one before indexing the stored lists. updateBaiduMap only records the location and notifies the
 * callback; the reordering takes effect on the next notifyDataSetChanged.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.view.ForumView;

import java.util.ArrayList;
import java.util.List;

public class CitySortAdapter extends BaseExpandableListAdapter {

    /**
     * Parallel to mAllCategoryList by index: entry i is a copy of the children of the section at
     * index i, so both lists must always be reordered together.
     */
    private final List<List<Entity>> mChilds = new ArrayList<List<Entity>>();
    private final Context            mContext;
    /**
     * This is the caller's own list, and orderList reorders it in place, so the caller also sees
     * the located group moved to the front.
     */
    private final List<Entity>       mAllCategoryList;
    private final List<Entity>       mCollectedCategory;
    private final MarkModuleListener mListener;
    private final CityLocationCallBack mCityLocationCallBack;
    /**
     * Section matched by the latest location lookup. When non-null it is shown as extra group 0,
     * and group positions from the list are reduced by one before use.
     */
    private ForumSection             mGPSCityForumModule;
    /**
     * Last location received through updateBaiduMap; while it is null, makeList skips the
     * reordering entirely.
     */
    private LocationBo               gpsLocationBo;
    private String                   listType;

    public CitySortAdapter(Context context, List<Entity> categoryList, List<Entity> collectedCategory,
            MarkModuleListener listener, CityLocationCallBack cityLocationCallBack, ConfigurationEx configuration) {
        super();
        this.mContext = context;
        this.mAllCategoryList = categoryList;
        this.mCollectedCategory = collectedCategory;
        this.mListener = listener;
        this.mCityLocationCallBack = cityLocationCallBack;
        makeList();
    }

    /**
     * Rebuilds mChilds from the current group order, then reorders by city, trying the province
     * only when the city found nothing. Every category entity must be a ForumSection or the cast
     * fails.
     */
    private void makeList() {
        mChilds.clear();
        for (Entity entity : mAllCategoryList) {
            List<Entity> children = new ArrayList<Entity>();
            ForumSection section = (ForumSection) entity;
            if (section.getChildren() != null) {
                children.addAll(section.getChildren());
            }
            mChilds.add(children);
        }
        if (gpsLocationBo != null) {
            // Cleared first so a match from an earlier location does not survive, and so the null
            // test below tells whether the city matched anything.
            mGPSCityForumModule = null;
            //按定位的城市查找版块，匹配的放到第一位
            orderList(gpsLocationBo.getCity());
            //城市没有匹配到时，再按省份查找
            if (mGPSCityForumModule == null) {
                orderList(gpsLocationBo.getProvince());
            }
        }
    }

    /**
     * 按照城市或省名称查找地方版块，将匹配的版块所在分组位列第一
     *
     * @param city 城市或省名称
     */
    private void orderList(String city) {
        if (!TextUtils.isEmpty(city)) {
            // Every 市 and 省 character is removed, not only a trailing one, and the rest is matched
            // against section names as a substring, so 广州市 is looked up as 广州.
            city = city.replace("市", "").replace("省", "");
            int size = mAllCategoryList.size();
            // Moving group i to index 0 shifts only the groups before i, so the scan continues
            // correctly at i + 1. When several groups match, each is moved to the front in turn,
            // the last match ends up first, and mGPSCityForumModule holds its section.
            for (int i = 0; i < size; i++) {
                Entity entity = mAllCategoryList.get(i);
                List<Entity> childs = mChilds.get(i);
                for (Entity child : childs) {
                    ForumSection section = (ForumSection) child;
                    if (section.getName().contains(city)) {
                        //匹配的版块单独抽出，所在分组放在第一的位置
                        mGPSCityForumModule = section;
                        mChilds.remove(i);
                        mChilds.add(0, childs);
                        mAllCategoryList.remove(i);
                        mAllCategoryList.add(0, entity);
                        // Stops after the first matching section in this group; later groups are
                        // still scanned.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the location and notifies the callback only when it differs from the stored one by
     * equals. The list itself is not reordered here.
     */
    private void showLocatedCity(LocationBo locationBo) {
        if (gpsLocationBo == null || !gpsLocationBo.equals(locationBo)) {
            gpsLocationBo = locationBo;
            if (mCityLocationCallBack != null) {
                mCityLocationCallBack.showCityForum();
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With the header present, list group n maps to stored group n - 1; for example, group 3
        // reads mChilds index 2.
        if (mGPSCityForumModule != null) {
            groupPosition = groupPosition - 1;
        }
        return mChilds.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (mGPSCityForumModule != null) {
            // The header group reports zero children in getChildrenCount, so the list does not
            // request child views under it.
            if (groupPosition == 0) {
                return null;
            } else {
                groupPosition = groupPosition - 1;
            }
        }
        ForumModule forumModule = (ForumModule) (mChilds.get(groupPosition).get(childPosition));
        List<Entity> childs = mChilds.get(groupPosition);
        // The last-child flag is computed from the stored list size rather than taken from
        // isLastChild.
        View view = ForumView.getAllForumModuleAdapterView(convertView, mContext, listType, forumModule,
                mCollectedCategory, onClickListener, childPosition == childs.size() - 1, childPosition);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mGPSCityForumModule != null) {
            if (groupPosition == 0) {
                return 0;
            } else {
                groupPosition = groupPosition - 1;
            }
        }
        return mChilds.get(groupPosition).size();
    }

    public ForumSection getGPSCityForumModule() {
        return mGPSCityForumModule;
    }

    @Override
    public Object getGroup(int groupPosition) {

        if (mGPSCityForumModule != null) {
            if (groupPosition == 0) {
                return mGPSCityForumModule;
            } else {
                groupPosition = groupPosition - 1;
            }
        }

        return mAllCategoryList == null ? null : mAllCategoryList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        int count = mAllCategoryList == null ? 0 : mAllCategoryList.size();
        // Example: 10 categories plus a located section give 11 groups.
        return mGPSCityForumModule != null ? count + 1 : count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGroupView(groupPosition, isExpanded, convertView);
    }

    public String getListType() {
        return listType;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // makeList runs before the base notification so the group order, mChilds and any newly
        // stored location are applied before the list queries the adapter again.
        makeList();
        super.notifyDataSetChanged();
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * The application context must be a LightApplication for the cast. Only results with request
     * code 1 and a non-null location are used, and any error while handling them is printed rather
     * than thrown.
     */
    public void updateBaiduMap() {
        LightApplication application = (LightApplication) mContext.getApplicationContext();

        // 定位监听器
        application.startLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(LocationBo locationBo, int requestCode) {
                if (requestCode == 1) {
                    try {
                        if (locationBo != null) {
                            showLocatedCity(locationBo);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Inflates a new view on every call instead of reusing the one passed in. After the shift, -1
     * identifies the located section, which is drawn as a forum module row; other groups are drawn
     * as category headers with their expanded state.
     */
    private View getGroupView(int groupPosition, boolean isExpanded, View v) {
        if (mGPSCityForumModule != null) {
            groupPosition = groupPosition - 1;
        }

        if (groupPosition == -1 && mGPSCityForumModule != null) {
            // 加入GPS定位结果
            v = ForumView.getAllForumModuleAdapterView(View.inflate(mContext, R.layout.forum_module_list, null),
                    mContext, listType, mGPSCityForumModule, mCollectedCategory, onClickListener, true, false, 0);
        } else {
            ForumModule entity = (ForumModule) mAllCategoryList.get(groupPosition);
            v = View.inflate(mContext, R.layout.groupview_forummodulegroupadapter, null);
            ForumModuleGroupAdapter.setGroupView(mContext, entity.getName(), isExpanded, v);
        }
        v.setTag(listType);
        return v;
    }

    /**
     * Shared by every row built by this adapter. It acts only when the clicked view's tag is a
     * ForumModule, which it forwards to the mark listener.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final Object object = view.getTag();
            if ((object != null) && object instanceof ForumModule) {
                ForumModule module = (ForumModule) object;
                mListener.onMarkModule(module);
            }
        }
    };

    /**
     * Called when a new location has been stored, so the host can react before the list is
     * refreshed.
     */
    public interface CityLocationCallBack {
        void showCityForum();

    }
}
