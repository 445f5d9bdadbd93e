/*
 * Supplies forum module rows built by ForumView.getAllForumModuleAdapterView, passing the
 * collection list and flags for a leading GPS city row and for the last row. An optional GPS city
 * section is put at the front of the category list only when notifyDataSetChanged runs. A tap on a
 * view tagged with a ForumModule is forwarded to the MarkModuleListener when one is set.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.view.ForumView;

import java.util.List;

public class ForumModuleAdapter extends BaseAdapter {
    private ForumSection mGPSCityForumModule;
    /**
     * Null until the full constructor or setData supplies a list; getCount and getItem treat null
     * as empty.
     */
    private List<Entity> mCategoryList = null;
    private List<Entity> mCollectionList = null;
    private final Context mContext;
    private MarkModuleListener mListener = null;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final Object obj = v.getTag();
            // A null tag fails instanceof. With the one-argument constructor the listener is null,
            // so taps are ignored.
            if (obj instanceof ForumModule && mListener != null) {
                final ForumModule forumModule = (ForumModule) obj;
                mListener.onMarkModule(forumModule);
            }
        }

    };

    public ForumModuleAdapter(Context context) {
        mContext = context;
    }

    public ForumModuleAdapter(Context context, List<Entity> categoryList, List<Entity> collectionList, MarkModuleListener listener,
                              boolean guessCategories) {
        mContext = context;
        mCategoryList = categoryList;
        mCollectionList = collectionList;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    public ForumSection getGPSCityForumModule() {
        return mGPSCityForumModule;
    }

    @Override
    public Object getItem(int position) {
        return mCategoryList == null ? null : mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ForumModule module = (ForumModule) getItem(position);
        // The GPS flag is true only for position 0 and only while a GPS section is set. The
        // last-row flag compares the position with the current list size.
        return ForumView.getAllForumModuleAdapterView(convertView, mContext, null, module, mCollectionList,
                onClickListener, mGPSCityForumModule != null && position == 0, position == mCategoryList.size() - 1, position);
    }

    @Override
    public void notifyDataSetChanged() {
        // The insertion happens here, not in setGPSCityForumModule. The contains check stops
        // repeated refreshes from adding it twice. The list object itself is changed, so the
        // caller's list changes too, and it must be non-null while a GPS section is set.
        if (mGPSCityForumModule != null && !mCategoryList.contains(mGPSCityForumModule)) {
            mCategoryList.add(0, mGPSCityForumModule);
        }
        super.notifyDataSetChanged();
    }

    public void setData(List<Entity> categoryList) {
        // Only replaces the reference; the next notifyDataSetChanged redraws the rows and puts the
        // GPS section at the front of the new list.
        mCategoryList = categoryList;
    }

    public void setGPSCityForumModule(ForumSection gpsCityForumModule) {
        mGPSCityForumModule = gpsCityForumModule;
    }

}
