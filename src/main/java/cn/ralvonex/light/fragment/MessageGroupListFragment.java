/*
 * Shows the logged-in user's group messages in a pull-to-refresh list with paging, a cached first
 * page, and unread counts cleared on the server. refresh loads page 1, 20 entries, on an RxJava IO
 * thread. On the main thread it replaces the list, writes it to the per-user cache and resets
 * currentPageNo. loadNextData fetches currentPageNo + 1 and appends it. mGroupMsgList backs the
 * adapter and is changed only in main-thread callbacks. Tapping an item opens
 * MessageGroupContentActivity and zeroes that group's unread count both locally and on the server.
 */
package cn.ralvonex.light.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.MessageGroupBo;
import cn.ralvonex.bo.MessageGroupList;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MessageGroupAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.MessageGroupContentActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息列表
 */
public class MessageGroupListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Prefix of the cache key; the user's login id is appended, so each account has its own cached
     * page.
     */
    private static final String GROUP_MSGLIST_CACHE_KEY = "group_msglist_cache_key";
    private static final int REQUEST_TYPE_LOAD = 1;
    private static final int REQUEST_TYPE_LOAD_NEXT = 2;
    private static final int REQUEST_TYPE_CLEAR = 3;
    private static final int REQUEST_GROUP_CLEAR = 4;
    private Configuration configuration;
    private UpbarView mUpbarView;
    private View mContentView;
    private PullToRefreshListView mListView;
    private EmptyViewHelper mEmptyViewHelper;
    private Button mRefreshButton;
    /**
     * Last page merged into mGroupMsgList; set to 1 after a successful refresh and incremented
     * after each non-empty next page.
     */
    private int currentPageNo = 1;
    private AvatarAdapterHelper avatarAdapterHelper;
    private MessageGroupAdapter mMessageGroupAdapter;
    private List<Entity> mGroupMsgList = new ArrayList<>();
    /**
     * Read once in onCreate and sent with every request; cache keys are built from its login id.
     */
    private User mloginedUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatarAdapterHelper = new AvatarAdapterHelper(getActivity());
        configuration = ApplicationController.getConfiguration(getActivity());
        mloginedUser = LoginUserManager.getLoginUser(configuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.pulllist_main, null);

        mUpbarView = (UpbarView) mContentView.findViewById(R.id.top);
        mUpbarView.setVisibility(View.VISIBLE);
        mUpbarView.setWindowTitle(R.string.message_group);
        mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        mUpbarView.setUpbarCallbackListener(this);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mMessageGroupAdapter = new MessageGroupAdapter(getActivity(), mGroupMsgList, avatarAdapterHelper);
        mListView.setAdapter(mMessageGroupAdapter);
        // Both ends are active: pulling down reloads page 1, and pulling up appends the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDivider(null);
        // show or hide the no-network empty view
        mListView.setOnNetworkErrorListener(new PullToRefreshBase.OnNetworkErrorListener() {
            @Override
            public void onNetworkError() {
                // The no-network empty view is shown only when there is no connection; otherwise
                // it is hidden.
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                    mEmptyViewHelper.showEmptyView(mListView);
                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                    mEmptyViewHelper.hideEmptyView(mListView);
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refresh and loadNextData only start the request and always return false, so the
                // indicator closes at once rather than when the reply arrives.
                if (!refresh(false)) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loadNextData()) {
                    mListView.onRefreshComplete();
                }
            }
        });

        avatarAdapterHelper = new AvatarAdapterHelper(getActivity());
        View emptyView = mContentView.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        // Hidden at start; the network error listener shows it when there is no connection.
        mEmptyViewHelper.hideEmptyView(mListView);
        mRefreshButton = (Button) emptyView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refresh(false)) {
                    mListView.onRefreshComplete();
                }
            }
        });
        initData();
        return mContentView;
    }

    private boolean initData() {
        // Passing true also fills the list from the cache while page 1 is being fetched.
        refresh(true);
        return false;
    }

    private boolean refresh(final boolean isFirstLoad) {
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> e) throws Exception {
                // Always requests page 1 with 20 entries, and hands the reply to the main-thread
                // consumer below.
                ClientRecvObject result = MessageConnector.selectGroupMessageList(getActivity(), 1, 20, 0,
                        mloginedUser);
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {

            @Override
            public void accept(@NonNull Disposable disposable) throws Exception {
                // Runs on the main thread because of the later subscribeOn, before the network
                // reply arrives, so cached entries appear first on the initial load only.
                if (isFirstLoad) {
                    String key = GROUP_MSGLIST_CACHE_KEY + mloginedUser.getLoginId();
                    EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(getActivity(), key);
                    if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                        MessageGroupList messageGroupList = (MessageGroupList) entityCacheject.getCacheData();
                        // Appends to the list, which is still empty on the first load; a
                        // successful reply later replaces these entries.
                        mGroupMsgList.addAll(messageGroupList.getList());
                        mMessageGroupAdapter.notifyDataSetChanged();
                    }
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    MessageGroupList data = (MessageGroupList) clientRecvObject.getClientData();
                    // A total of zero keeps what is displayed, such as cached entries, but the
                    // reply is still cached, the page counter is reset and the server count is
                    // cleared.
                    if (data.getTotal() > 0) {
                        mGroupMsgList.clear();
                        mGroupMsgList.addAll(data.getList());
                        mMessageGroupAdapter.notifyDataSetChanged();
                    }
                    String key = GROUP_MSGLIST_CACHE_KEY + mloginedUser.getLoginId();
                    CacheDataManager.setDataToCache(getActivity(), key, data);
                    currentPageNo = 1;
                    // After each successful refresh, the server-side group message count is set to
                    // 0 in the background.
                    clearGroupMsgCount();
                }
            }
        });
        return false;
    }

    private boolean loadNextData() {
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> e) throws Exception {
                // currentPageNo advances only in the callback, so two pulls made before a reply
                // arrives both ask for the same page.
                ClientRecvObject object = MessageConnector.selectGroupMessageList(getActivity(), currentPageNo + 1, 20, 0,
                        mloginedUser);
                e.onNext(object);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    MessageGroupList data = (MessageGroupList) clientRecvObject.getClientData();
                    List<Entity> messageGroupBoList = data.getList();
                    // A null or empty page leaves the list and the counter unchanged. Any
                    // non-empty page is appended and counts as one page, whatever its size: for
                    // example, 7 entries fetched as page 2 set currentPageNo to 2.
                    if (messageGroupBoList != null && messageGroupBoList.size() > 0) {
                        if (messageGroupBoList.size() < 20) {
                            mGroupMsgList.addAll(messageGroupBoList);
                            mMessageGroupAdapter.notifyDataSetChanged();
                            currentPageNo++;
                        } else {
                            mGroupMsgList.addAll(messageGroupBoList);
                            mMessageGroupAdapter.notifyDataSetChanged();
                            currentPageNo++;
                        }
                    }
                }
            }
        });
        return false;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mGroupMsgList is indexed one below the position the list view reports.
        MessageGroupBo messageGroupBo = (MessageGroupBo) mGroupMsgList.get(position - 1);
        Intent intent = new Intent(getActivity(), MessageGroupContentActivity.class);
        intent.putExtra("constant_data", messageGroupBo);
        getActivity().startActivity(intent);
        // Called after the activity is started; the unread badge is cleared only if the group had
        // unread messages.
        clearMsgCount(messageGroupBo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUpbarButtonClick(View view, int position, String label) {
        // Position 0 is the left button: the tap is recorded and the hosting activity finishes.
        if (position == 0) {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_group_msg_list_back);
            getActivity().finish();
        }
    }


    @Override
    public void onNightModeChanged() {
        if (mUpbarView != null) {
            mUpbarView.onNightModeChanged();
        }
        if (mMessageGroupAdapter != null) {
            mMessageGroupAdapter.notifyDataSetChanged();
        }
        if (mListView != null) {
            mListView.setNightModeChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }


    private void clearGroupMsgCount() {
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> e) throws Exception {
                // Fire-and-forget on an IO thread: nothing is emitted, and no observer looks at
                // the outcome.
                MessageConnector.updataGroupMessageCount(getActivity(), 0, mloginedUser);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void clearMsgCount(final MessageGroupBo bo){
        // The count is zeroed locally first so the row redraws at once; the server is then told in
        // the background, with the group's user id sent as a string.
        if (bo.getUnreadCount() > 0) {
            bo.setUnreadCount(0);
            mMessageGroupAdapter.notifyDataSetChanged();
            Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> e) throws Exception {
                    MessageConnector.clearGroupMessageCount(getActivity(), bo.getUserId() + "",mloginedUser);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }
}
