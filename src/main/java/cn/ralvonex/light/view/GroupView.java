/*
 * Shows a list of tribe forum modules for one category, and only to a logged-in user. requestData
 * checks the login, runs the base request, then starts an async task tagged KEY_LOAD_LAIBA_DATA.
 * sendRequestData answers that tag with MicrobbsConnector.getNewLaibaList for mCategoryId, and
 * processRequestData swaps the result into mList. onChanged from the action bar sets mCategoryId
 * and reloads, so the request and the cache key always use the last category picked. A tips banner
 * shows until the user closes it once.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumActionBarController;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.user.LoginUserManager;

import java.util.Collection;

public class GroupView extends FollowForumBaseView implements
        ForumActionBarController.OnGridViewChangedEventListener {

    /**
     * Task type for the tribe list; in sendRequestData and processRequestData, other types pass to
     * the base class.
     */
    private static final int KEY_LOAD_LAIBA_DATA = 41;

    /**
     * Category sent with the tribe request and appended to the cache key; "0" until onChanged
     * supplies a tag id.
     */
    private String mCategoryId = "0";
    private ImageView mCloseBtn = null;
    private RelativeLayout mLayoutTips = null;
    private OnTabChangeListener mOnTabChangeListener = null;

    public GroupView(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey(int actionId) {
        // Keyed per category so lists don't mix: actionId 5 with category "0" gives
        // "ForumTabFragment_data_5-0", and after switching to category "12" it reads
        // "ForumTabFragment_data_5-12" instead.
        return "ForumTabFragment_data_" + actionId + "-" + mCategoryId;
    }

    @Override
    protected View getListItemView(int position, View convertView, ViewGroup parent, Object data) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_mainforum_list, null);

        }
        // Hidden on every bind, for new and recycled rows alike, before the base class fills the
        // rest of the same row.
        convertView.findViewById(R.id.btn_follow).setVisibility(View.GONE);
        ForumModule forumModule = (ForumModule) data;
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_icon);
        if (!TextUtils.isEmpty(forumModule.getIconImageUrl())) {
            mImageLoader.displayImage(forumModule.getIconImageUrl(), imageView, mOptions, null);
        }
        return super.getListItemView(position, convertView, parent, data);
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        // mEmptyView comes from the base setup, so super.initContentView must run before this
        // lookup.
        Button btnTip = (Button) mEmptyView.findViewById(R.id.btn_tip);
        btnTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ActivityBuilder.showLoginActivityForResult((Activity) getContext(), 2, 109);
            }
        });

        mLayoutTips = (RelativeLayout) contentView.findViewById(R.id.layout_tips);
        mLayoutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; when set, tapping the banner asks the owner to switch
                // to tab 0.
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener.change(0);
                }
            }

        });

        // The banner shows only while the first-visit flag for "GroupView_TIPS" is still set; the
        // close button clears it, so later setups keep it hidden.
        if (mCfg.isFirstVisitPage("GroupView_TIPS")) {
            mLayoutTips.setVisibility(View.VISIBLE);
        } else {
            mLayoutTips.setVisibility(View.GONE);
        }

        mCloseBtn = (ImageView) contentView.findViewById(R.id.btn_close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layout_tips).setVisibility(View.GONE);
                mCfg.setFirstVisitPage("GroupView_TIPS", false);
            }
        });
    }

    @Override
    public void onChanged(String modulename, int selectIndex, Entity obj) {
        // Only selector index 3 with a non-null entity changes the category; the entity is cast to
        // MicrobbsTag, so any other type at that index throws ClassCastException.
        if (obj != null && selectIndex == 3) {
            mCategoryId = ((MicrobbsTag) obj).getId();
            requestData(true);
        }
    }

    @Override
    protected void processRequestData(int type, Object clientObj) {
        super.processRequestData(type, clientObj);
        // Tribe results replace the whole list and must arrive as a Collection. The adapter is
        // notified for every type, so results handled by the base class also refresh.
        if (KEY_LOAD_LAIBA_DATA == type) {
            mList.clear();
            mList.addAll((Collection) clientObj);
        }
        mListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void requestData(boolean isLoadMore) {
        // Without a login no request is sent, and the empty view switches to the tribe login
        // prompt instead.
        if (!LoginUserManager.isLogined(mCfg)) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTribeLoginView(true);
        } else {
            super.requestData(isLoadMore);
            // Issued after the base request; the result returns tagged KEY_LOAD_LAIBA_DATA, with
            // isLoadMore carried in the TaskData.
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getContext(), mCfg, mListener, new TaskData(KEY_LOAD_LAIBA_DATA, null, isLoadMore), null);
            task.execute();
        }
    }

    @Override
    protected ClientRecvObject sendRequestData(TaskData taskData) {
        switch (taskData.getType()) {
            case KEY_LOAD_LAIBA_DATA:
                return MicrobbsConnector.getNewLaibaList(getContext(), mCategoryId);
        }
        return super.sendRequestData(taskData);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_mainforum_root;
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.mOnTabChangeListener = onTabChangeListener;
    }

    @Override
    protected String getStatisticsLabel() {
        return "导航-部落版块";
    }

    public interface OnTabChangeListener {
        void change(int position);
    }

}
