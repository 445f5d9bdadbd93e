/*
 * Shows the fans ranking for one anchor over one range. The owner sets listType and mAnchorId, and
 * then the base onCreateView builds the list and calls loadData. loadData fetches the ranking in a
 * background task and either fills the adapter or picks an empty view. Tapping a row opens that
 * user's profile.
 */
package cn.ralvonex.light.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.LiveRewardRankingListInterface;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.LiveRewardRankingListAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.ui.LiveRewardRankingListActivity;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.ArrayList;

/**
 * 打赏排行榜列表
 */
public class LiveRewardRankListFragment extends LiveBaseListFragment {
    /**
     * Must be set before the view is created, because loadData returns at once while it is null.
     */
    private LiveRewardRankingListActivity.RankList listType;
    private LiveRewardRankingListAdapter mAdapter;
    private int mAnchorId;

    private void setEmptyView() {
        mEmptyViewHelper.setErrorEmptyView();
        // The empty message differs when the ranking belongs to the logged-in user, that is, when
        // mAnchorId equals their login id.
        int emptyStringRes = mAnchorId == WidgetUtils.getLoginId(mAct)?R.string.live_ranking_list_empty_error_anchor:R.string.live_ranking_list_empty_error;

        mEmptyViewHelper.setTipText(emptyStringRes);
    }

    @Override
    protected BaseAdapter initAdapter() {
        mAdapter = new LiveRewardRankingListAdapter(mAct);
        return mAdapter;
    }

    @Override
    protected void initListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position is one ahead of the adapter index, so position 1 opens item
                // 0.
                LiveRewardRankingListInterface item = (LiveRewardRankingListInterface) mAdapter.getItem(position - 1);
                User user = new User();
                user.setLoginId(item.getId());
                user.setUserName(item.getAnchorName());
                ActivityBuilder.showMyProfileActivity(mAct, user);
            }
        });
    }

    @Override
    protected void loadData() {

        if (listType == null) { return; }

        // Clears any no-network state before each load, so a retry starts from a fresh empty view.
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        new LoadDataAsyncTaskEx(mAct, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object bindData) {
                // Runs inside the background task, and its return value is handed to
                // onGetAsyncLoadDataCompleted.
                return LiveConnector.getFansRankingList(mAct, mAnchorId, listType.getRangeType());
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object bindData, Object loadDataResult) {
                ClientRecvObject object = (ClientRecvObject) loadDataResult;
                // There are three outcomes. A non-empty list replaces the adapter data, a
                // successful but empty reply shows the ranking-empty message, and a null or failed
                // reply shows the no-network view.
                if (object != null && object.isSuccess()) {
                    ArrayList list = (ArrayList) object.getClientData();
                    if (list != null && list.size() > 0) {
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        setEmptyView();
                    }
                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                }

            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object bindData) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object bindData, Object... values) {

            }
        }, new TaskData(0), getString(R.string.loading)).execute();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
    }


    public void setListType(LiveRewardRankingListActivity.RankList listType) {
        this.listType = listType;
    }

    /**
     * The anchor whose fans are ranked, also compared with the login id in setEmptyView. Like
     * listType, set it before the view is created.
     */
    public void setmAnchorId(int mAnchorId) {
        this.mAnchorId = mAnchorId;
    }


}
