/*
 * Lists the forum modules the user follows, with a null entry standing for a bottom row that opens
 * a recommendation web page. getView inflates that bottom layout for a null entry. Every other
 * entry is a MarkupModuleInfo whose row is built by ForumView.getAllForumModuleAdapterView, which
 * is given the shared onClickListener. That listener takes the ForumModule from the tapped view's
 * tag and passes it to the MarkModuleListener from the constructor.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MarkupModuleInfo;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.view.ForumView;

import java.util.List;

/**
 * 板块关注的适配器
 */
public class MarkupModuleAdapter extends BaseAdapter {

    private final Context context;
    private final List<Entity> mAllCategoryList;

    private final MarkModuleListener listener;
    /**
     * 板块点击监听
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        // Only a view whose tag is a ForumModule triggers onMarkModule; the instanceof check
        // already rejects null, so any other tag is ignored.
        public void onClick(View view) {
            Object obj = view.getTag();
            if (null != obj && obj instanceof ForumModule) {
                ForumModule forumModule = (ForumModule) obj;
                listener.onMarkModule(forumModule);
            }

        }
    };

    public MarkupModuleAdapter(Context context, List<Entity> list, MarkModuleListener listener) {
        this.context = context;
        mAllCategoryList = list;
        this.listener = listener;

    }

    /**
     * 申请数据长度
     *
     * @return 返回版块数量
     */
    @Override
    public int getCount() {
        // The list must be non-null, and any null entries in it are counted as rows because they
        // render as the bottom item.
        return mAllCategoryList.size();
    }

    /**
     * 获取指定位置数据
     *
     * @param position 位置
     * @return 数据
     */
    @Override
    public Object getItem(int position) {
        return mAllCategoryList.get(position);
    }

    /**
     * 获取每个item id
     *
     * @param position id
     * @return 位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 加载布局
     *
     * @param position    位置
     * @param convertView view
     * @param parent      parentView
     * @return 返回view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 如果当前位置没有数据
        if (null == getItem(position)) {
            // 加载推荐板块Item
            View view = LayoutInflater.from(context).inflate(R.layout.mark_module_bottom_item, parent, false);
            // 设置监听
            view.findViewById(R.id.btn_guide).setOnClickListener(new View.OnClickListener() {
                // Opens the page whose URL is the forumview_recommend_tag_url string resource, as
                // a WEB-type web view.
                public void onClick(View view) {
                    ActivityBuilder.showWebActivity(context, context.getResources().getString(R.string.forumview_recommend_tag_url),
                            WebViewActivity.WebViewEnum.WEB);
                }
            });
            // A null tag means that the module click handler, which needs a ForumModule tag,
            // ignores this bottom view.
            view.setTag(null);
            return view;
        }

        // Every non-null entry must be a MarkupModuleInfo; any other type throws
        // ClassCastException here.
        MarkupModuleInfo markupModuleInfo = (MarkupModuleInfo) getItem(position);

        // The last-row flag is true only at the final index; for example, with 5 entries only
        // position 4 passes true. convertView is passed through so ForumView can reuse it.
        return ForumView.getAllForumModuleAdapterView(convertView, context, null, markupModuleInfo, null, onClickListener, position == mAllCategoryList.size() - 1, position);
    }
}
