/*
 * Loads the navigation forum list and shows it with the shared row layout. requestData runs the
 * base request and then an async task tagged KEY_LOAD_FORUM_DATA. sendRequestData answers that tag
 * with QingConnecor.getNavList, using the fixed arguments "1" and "0", and processRequestData
 * swaps the result into mList. Other task types go to the base class.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.network.QingConnecor;

import java.util.Collection;

/**
 * 论坛界面，显示论坛版块。
 */
public class MainForumView extends FollowForumBaseView {

    private static final int KEY_LOAD_FORUM_DATA = 11;

    public MainForumView(Context context) {
        super(context);
    }

    @Override
    protected View getListItemView(int position, View convertView, ViewGroup parent, Object data) {
        // A row is inflated only when no recycled view is given; the base class binds every field.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_mainforum_list, null);
        }
        return super.getListItemView(position, convertView, parent, data);
    }

    @Override
    protected void processRequestData(int type, Object clientObj) {
        super.processRequestData(type, clientObj);
        // The forum list is replaced wholesale. The adapter is notified for every result type.
        if (KEY_LOAD_FORUM_DATA == type) {
            mList.clear();
            mList.addAll((Collection) clientObj);
        }
        mListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void requestData(boolean isLoadMore) {
        // The base request runs first, so both loads are issued on each refresh.
        super.requestData(isLoadMore);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getContext(), mCfg, mListener, new TaskData(KEY_LOAD_FORUM_DATA, null, isLoadMore), null);
        task.execute();
    }

    @Override
    protected ClientRecvObject sendRequestData(TaskData taskData) {
        switch (taskData.getType()) {
            case KEY_LOAD_FORUM_DATA:
                return QingConnecor.getNavList(getContext(),"1", "0");
        }
        return super.sendRequestData(taskData);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_mainforum_root;
    }

    @Override
    protected String getStatisticsLabel() {
        return "导航-主版版块";
    }

}
