/*
 * Lists a set of forum modules, one row per entry, showing each module's name and a star icon that
 * is on when the module also appears in a second, "marked" list. getView reads each row through
 * getItem, which wraps the list entry in a ModuleEntityObject. The star view's tag holds the row's
 * ForumModule. One shared click listener reads that tag and forwards the module to
 * MarkModuleListener, which handles the actual marking.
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
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

/**
 * 我的关注 -- 板块列表
 *
 */
public class MyModuleAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Only this list decides the row count and contents, while mCollectedCategoryList is consulted
     * solely to pick the star image; both are held by reference, so changes made elsewhere show up
     * on the next redraw.
     */
    private final List<Entity> mCollectedCategory;
    private final List<Entity> mCollectedCategoryList;
    private final MarkModuleListener mListener;
    
    /**
     * Creates a new instance of MyModuleAdapter.
     *
     * @param context               the specified context.
     * @param collectedCategoryList the modules to list.
     * @param collectedCategory     the modules that are marked.
     * @param listener              notified when a module's mark is clicked.
     */
    public MyModuleAdapter(Context context, List<Entity>collectedCategoryList, List<Entity>collectedCategory, MarkModuleListener listener) {
        mContext = context;
        mCollectedCategoryList= collectedCategoryList;
        mCollectedCategory= collectedCategory;
        mListener= listener;
    }

    /**
     * 获取Item.
     *
     * @param position the specified position.
     * @return
     */
    private ModuleEntityObject getModuleEntity(final int position) {
        // Positions at or past the end give null, but getCount returns exactly this list's size,
        // so rows the ListView asks for always fall inside it.
        if (position < mCollectedCategoryList.size()) {
            return new ModuleEntityObject(0, mCollectedCategoryList.get(position), position);
        }
        return null;
    }
    
    /**
     * 获取Item数量.
     *
     * @return
     */
    @Override
    public int getCount() {
        // An empty list gives zero rows, and getView is then never called.
        return mCollectedCategoryList.size();
    }

    /**
     * 获取Item.
     *
     * @param position the specified position.
     * @return
     */
    @Override
    public Object getItem(final int position) {
        return getModuleEntity(position);
    }

    /**
     * 获取ItemId.
     *
     * @param position the specified position.
     * @return
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * 加载列表项视图.
     *
     * @param position    the specified position.
     * @param convertView the specified convertView.
     * @param parent      the specified parent.
     * @return
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ForumModule module;
        final ModuleEntityObject object;
        final View content;
        final TextView text, textGroup;
        final View child;
        final ImageView arrow;
        View view;
        // The cast assumes getItem's wrapper; a fresh ModuleEntityObject is built on every bind
        // rather than cached.
        object = (ModuleEntityObject) getItem(position);
        view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.modulelist_item, null);
        }
        text = (TextView) view.findViewById(R.id.title);
        textGroup = (TextView) view.findViewById(R.id.grouptitle);
        arrow = (ImageView) view.findViewById(R.id.mark);
        content = view.findViewById(R.id.group);
        // The wrapped entity is cast to ForumModule, so every entry in the list must be a
        // ForumModule.
        module = (ForumModule) object.getEntity();
        // The group header is hidden on every bind, so recycled rows never show it even though its
        // text and colours are still set below.
        content.setVisibility(View.GONE);
        textGroup.setText(R.string.favoritemodule);
        child = view.findViewById(R.id.child);
        text.setText(module.getName());
        arrow.setTag(module);
		// contains relies on ForumModule's equality, so a module counts as marked only if the
		// marked list holds an equal object.
		if (mCollectedCategory.contains(module)) {
			arrow.setImageResource(R.drawable.star_on);
		} else {
			arrow.setImageResource(R.drawable.star_off);
		}
        // Every row shares the same listener; it identifies the module only through the tag set
        // just above, so a recycled view always reports the module it currently shows.
        arrow.setOnClickListener(mOnClickListener);
        child.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        content.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getTitleBarBgColorRes(mContext)));
        textGroup.setTextColor(mContext.getResources()
                .getColor(StyleUtils.getMainColorRes(mContext)));
        text.setTextColor(mContext.getResources()
                .getColor(StyleUtils.getMainColorRes(mContext)));
        view.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        return view;
    }

    /**
     * Tags that are missing or not a ForumModule are ignored, so only stars bound in getView reach
     * the listener.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj= v.getTag();
			if(obj!= null&& obj instanceof ForumModule) {
				ForumModule forumModule= (ForumModule) obj;
				mListener.onMarkModule(forumModule);
			}
		}
	};
}
