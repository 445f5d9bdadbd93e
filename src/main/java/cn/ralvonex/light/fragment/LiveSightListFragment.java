/*
 * Ranking page that lists either anchors or rewarders, weekly or overall, as chosen by listType.
 * For anchor lists it lets the user follow one anchor or all of them. The owner calls setListType,
 * and optionally setList, before the view is built. The base onCreateView then adds a header (plus
 * a follow-all footer for anchor lists) in initListView, builds the adapter over the shared list
 * and calls loadData. Follow changes go to the server in background tasks and are announced on the
 * default EventBus, which every instance listens to from construction until onDestroy.
 */
package cn.ralvonex.light.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.LiveRewardRankingListInterface;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.LiveSightListAdapter;
import cn.ralvonex.light.bo.LiveAttentionPostBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.ui.LiveSightListActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 看点
 */
public class LiveSightListFragment extends LiveBaseListFragment {

    private LiveSightListAdapter mAdapter;
    private LiveSightListActivity.SightList listType;
    /**
     * Holds the rows shown. The same object is handed to the adapter in initAdapter, and loadData
     * refills it in place. setList must therefore run before initAdapter for the adapter to
     * receive that list.
     */
    private ArrayList<Entity> list;


    public LiveSightListFragment() {
        // Registers at construction, so events are received for the whole fragment lifetime, even
        // before any view exists. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 获取所有 id 用逗号隔开的字符串
     */
    private String getFollowsIds(ArrayList<LiveRewardRankingListInterface> attensionList) {
        // Every id is followed by a comma, including the last one: ids 3 and 7 give "3,7,".
        StringBuilder builder = new StringBuilder();
        Iterator<LiveRewardRankingListInterface> iterator = attensionList.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().getId() + ",");
        }
        return builder.toString();
    }

    // 关注ta
    private void payAttention(final LiveRewardRankingListInterface item) {
        new LoadDataAsyncTaskEx(mAct, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object bindData) {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                // The click handler has already flipped the flag, so it holds the newly wanted
                // state here: true sends a follow request, false an unfollow.
                if (item.isPaidAttention()) {
                    return LiveConnector.followRalvonexNum(mAct, loginUser, item.getId());
                } else {
                    return LiveConnector.unFollowAnchor(mAct, loginUser, item.getId());
                }
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object bindData, Object loadDataResult) {
                ClientRecvObject object = (ClientRecvObject) loadDataResult;
                if (object != null && object.isSuccess()) {
                    // On success two events go out. One is a subscription event carrying the
                    // anchor id and direction. The other is a non-batch LiveAttentionPostBo tagged
                    // with this fragment, so this page skips its own echo while other pages update
                    // just that item.
                    TyAccountSubscribeEvent post = new TyAccountSubscribeEvent();
                    post.setAnchorId(item.getId());
                    post.setType(item.isPaidAttention() ? TyAccountSubscribeEvent.SubType.TYPE_SUB : TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                    EventBus.getDefault().post(post);
                    EventBus.getDefault().post(new LiveAttentionPostBo(item, false, LiveSightListFragment.this));
                }

            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object bindData) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object bindData, Object... values) {

            }
        }, new TaskData(0), null).execute();

    }

    // 关注他们
    private void payAttentionAll(final ArrayList<LiveRewardRankingListInterface> attensionList) {
        // A null or empty list means nobody is left to follow. The user is told they already
        // follow everyone, and no request is sent.
        if (attensionList==null||attensionList.size()==0) {
            ContextUtils.showToast(mAct,R.string.live_sight_already_payattention);
            return;
        }

        new LoadDataAsyncTaskEx(mAct, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object bindData) {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                // Sends every id in one request, using the comma-joined string from getFollowsIds.
                return LiveConnector.followRalvonexNumBatch(mAct, loginUser, getFollowsIds(attensionList));
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object bindData, Object loadDataResult) {
                ClientRecvObject object = (ClientRecvObject) loadDataResult;
                if (object != null && object.isSuccess()) {
                    // Batch event with no item. Other anchor pages react by reloading their whole
                    // list.
                    EventBus.getDefault().post(new LiveAttentionPostBo(null,true, LiveSightListFragment.this));

                }

            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object bindData) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object bindData, Object... values) {

            }
        }, new TaskData(0), null).execute();


    }

    @Override
    protected BaseAdapter initAdapter() {
        mAdapter = new LiveSightListAdapter(mAct);
        // listType must be set before this runs, since the switch reads it. Only anchor lists get
        // the follow-button handler.
        switch (listType) {
            case ANCHOR_WEEK:
            case ANCHOR_TOTAL:
                mAdapter.setAttensionBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no network the tap is refused before the flag changes, so the row
                        // keeps its old state.
                        if (!ContextUtils.checkNetworkConnection(mAct)) {
                            ContextUtils.showToast(mAct, R.string.networkconnecterror);
                            return;
                        }
                        LiveRewardRankingListInterface object = (LiveRewardRankingListInterface) view.getTag();
                        // The row's state is flipped and redrawn at once, before the server
                        // answers. payAttention then sends the request that matches the new state,
                        // and only a successful reply posts events.
                        object.setPaidAttention(!object.isPaidAttention());
                        mAdapter.notifyDataSetChanged();
                        payAttention(object);
                        // Only follows are recorded in the statistics, not unfollows.
                        if (object.isPaidAttention()) {
                            UserEventStatistics.stateLiveEvent(mAct,R.string.stat_live_list_attention);
                        }

                    }
                });
                break;
            default:
                break;
        }

        // Keeps a list given through setList. Otherwise it starts with an empty list, so that
        // loadData has an object to refill.
        if (list == null) {
            list = new ArrayList<>();
        }
        mAdapter.setList(list);
        mAdapter.setListType(listType);

        return mAdapter;
    }

    @Override
    protected void initListView() {
        // Without a listType, no header, footer or click handler is added.
        if (listType == null) { return; }

        LayoutInflater inflater = LayoutInflater.from(mAct);
        TextView header = (TextView) inflater.inflate(R.layout.listview_header_livesightlist, null);
        header.setText(listType.getHeaderTextResId());
        mListView.getRefreshableView().addHeaderView(header);

        switch (listType) {
            case ANCHOR_WEEK:
            case ANCHOR_TOTAL:
                // Only anchor lists get the follow-all footer.
                LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.listview_footer_livesightlist, null, false);
                WidgetUtils.setOnClickListener(footer, R.id.btn_attention_all, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ContextUtils.checkNetworkConnection(mAct)) {
                            ContextUtils.showToast(mAct, R.string.networkconnecterror);
                        } else {
                            // The adapter's payAttetionToAll supplies the anchors to follow. A
                            // null or empty answer ends in the "already followed" toast.
                            payAttentionAll(mAdapter.payAttetionToAll());
                        }
                        // Recorded on every tap, including taps refused for lack of network.
                        UserEventStatistics.stateLiveEvent(mAct,R.string.stat_live_list_attention_all);
                    }
                });
                mListView.getRefreshableView().addFooterView(footer);
                break;
            default:
                break;
        }


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Two rows come before the data: this header plus one more leading row. A click at
                // position = 2 opens item 0. Clicks on the leading rows give a negative index and are
                // ignored.
                int realPos = position - 2;
                if (realPos < 0) { return; }

                LiveRewardRankingListInterface object = (LiveRewardRankingListInterface) mAdapter.getItem(realPos);

                // Rewarder rows open that user's profile, and anchor rows open the live player for
                // that id.
                switch (listType) {
                    case REWARDER_WEEK:
                    case REWARDER_TOTAL:
                        User user = new User();
                        user.setLoginId(object.getId());
                        user.setUserName(object.getAnchorName());
                        ActivityBuilder.showMyProfileActivity(mAct, user);
                        break;
                    case ANCHOR_WEEK:
                    case ANCHOR_TOTAL:
                        ActivityBuilder.showLivePlayerActivtiy(mAct, object.getId(), 1);
                    default:
                        break;
                }

            }
        });
    }

    @Override
    protected void loadData() {

        mEmptyViewHelper.setNoNetworkEmptyView(false);
        new LoadDataAsyncTaskEx(mAct, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object bindData) {
                ClientRecvObject recvObject = null;
                // Weekly and overall anchor rankings use separate calls. Both rewarder ranges
                // share one call, which is given the range by getRangeType. A listType with no
                // case leaves the result null, which then shows the no-network view.
                switch (listType) {
                    case ANCHOR_WEEK:
                        recvObject= LiveConnector.getAnchorRankingList(mAct,WidgetUtils.getLoginUser(mAct));
                        break;
                    case ANCHOR_TOTAL:
                        recvObject = LiveConnector.getAnchorTotalRankingList(mAct,WidgetUtils.getLoginUser(mAct));
                        break;
                    case REWARDER_WEEK:
                    case REWARDER_TOTAL:
                        recvObject = LiveConnector.getAllFansRankingList(mAct,WidgetUtils.getLoginUser(mAct),listType.getRangeType());
                        break;
                }
                return recvObject;
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object bindData, Object loadDataResult) {
                ClientRecvObject object = (ClientRecvObject) loadDataResult;
                // A non-empty result replaces the shared list's contents and redraws. A successful
                // empty result leaves the previous rows in place. A null or failed result shows
                // the no-network view.
                if (object != null && object.isSuccess()) {
                    ArrayList<Entity> list = (ArrayList<Entity>) object.getClientData();
                    if (list != null && list.size() > 0) {
                        LiveSightListFragment.this.list.clear();
                        LiveSightListFragment.this.list.addAll(list);
                        mAdapter.notifyDataSetChanged();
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
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each LiveAttentionPostBo posted to the default
     * bus, including events this fragment posted itself.
     */
    public void onEventMainThread(LiveAttentionPostBo object) {
        if (object.getRequestFragment() == this) {// 如果是本界面请求的就不用管

        } else {// 如果是其他界面请求的，就要实时关注状态
            switch (listType) {
                case ANCHOR_WEEK:
                case ANCHOR_TOTAL:
                    // A batch follow elsewhere can change many rows, so the whole list is
                    // reloaded. A single follow only updates that one item in the adapter.
                    if (object.isBatch()) {
                        loadData();
                    } else {
                        LiveRewardRankingListInterface item = object.getItem();
                        // Registration happens in the constructor, so an event can arrive before
                        // initAdapter has created the adapter.
                        if (mAdapter != null) {
                            mAdapter.setItemAttention(item);
                        }
                    }
                    break;
                case REWARDER_WEEK:
                case REWARDER_TOTAL:
                // Rewarder lists have no follow handling here, so they ignore the event.
                default:
                    break;
            }

        }
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        // Redraws the rows so they pick up the current theme. The null check is there because this
        // can be called before initAdapter has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both setters take effect only if they are called before the view is created, since
     * initListView, initAdapter and loadData read these fields then.
     */
    public void setList(ArrayList<Entity> list) {
        this.list = list;
    }

    public void setListType(LiveSightListActivity.SightList listType) {
        this.listType = listType;
    }


}
