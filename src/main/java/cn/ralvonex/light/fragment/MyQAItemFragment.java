/*
 * Shows a pull-to-refresh list of question-and-answer entries for one user, and the list's mode
 * comes from the position argument. Positions 0, 1 and 2 request server types 1, 2 and 3 and page
 * by a next-id cursor. Position 3 lists invitations and pages by page number. Position 12 uses its
 * own layout and empty-state texts. loadServerData fetches on an IO thread, optionally emitting a
 * cached first page before the network result, and the main-thread consumer replaces or appends
 * into mMyQAList, which the active adapter renders. onCreate must set mConfiguration before
 * onCreateView reads the user and login state.
 */
package cn.ralvonex.light.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.MyQAList;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MyQAInvitateListAdapter;
import cn.ralvonex.light.adapter.MyQAItemListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.IssueQuestionActivity;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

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
 * Also handles the upbar back button and the empty view's tip button, but registers itself for the
 * tip button only when the shown user is the logged-in user.
 */
public class MyQAItemFragment extends BaseFragment implements UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener {
    private static final String TAG = MyQAItemFragment.class.getSimpleName();
    private static final String POSITION = "position";
    /**
     * Backing list handed to whichever adapter is created in onCreateView; only the main-thread
     * consumer in loadServerData adds to or clears it.
     */
    private final List<Entity> mMyQAList = new ArrayList<>();
    /**
     * Position value, not a server type, that selects the invitation mode; onCreateView maps it to
     * mType 0.
     */
    private final int INVITATION_TYPE = 3;
    private View mContentView;
    private PullToRefreshListView mListView;
    private ConfigurationEx mConfiguration;
    /**
     * Server type code derived from mPosition in onCreateView and sent with list requests; it is
     * also part of the cache key.
     */
    private int mType;

    private MyQAItemListAdapter myQAItemListAdapter;
    private MyQAInvitateListAdapter myQAInvitateListAdapter;
    private EmptyViewHelper mEmptyViewHelper;
    private int mPosition;
    /**
     * Next invitation page to request; the consumer increments it after each non-empty page and a
     * refresh resets it to 1.
     */
    private int mInvitedPageNum = 1;
    private Button mRefreshButton;
    /**
     * Cursor for non-invitation paging, taken from the last response's next id; null requests the
     * first page.
     */
    private String nextId = null; // 上一次获取的最后一个值
    /**
     * Saved with mVisibleItemTop whenever scrolling stops, so a multi-page invitation reload can
     * return to the same spot.
     */
    private int mFirstVisiblePosition;
    private int mVisibleItemTop;
    private Disposable mDisposable;
    private User mUser;
    private String qaCacheKey;
    /**
     * True only when someone is logged in and the shown user has the same login id; it stays false
     * otherwise.
     */
    private boolean mIsLoginUser;
    private boolean mIsAccountQa;

    public MyQAItemFragment() {
    }

    /**
     * Shows the logged-in user's list, because onCreateView falls back to the login user when no
     * user argument is given.
     */
    public static MyQAItemFragment newInstance(int position) {
        return newInstance(position, null);
    }

    public static MyQAItemFragment newInstance(int position, User user) {
        MyQAItemFragment myQaItemFragment = new MyQAItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        // Read back under the same key in onCreateView; a null user there means the logged-in user
        // is used.
        bundle.putSerializable("constant_data", user);
        myQaItemFragment.setArguments(bundle);
        return myQaItemFragment;
    }

    /**
     * Loads one page and updates the list on the main thread. A false isloadmore reloads from the
     * first page and replaces the list, while a true value appends the next page. curpage tells
     * the consumer what to do after success: a negative value scrolls to the top. For invitations,
     * a value at or above zero restores the saved scroll position once the list holds that many
     * pages, and reloads further pages until it does.
     */
    public void loadServerData(final boolean isloadmore, final int curpage) {
        // Without a connection no request is made; the no-network empty view and the refresh
        // button are shown and the pull indicator is stopped.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            mEmptyViewHelper.showEmptyView(mListView);
            mRefreshButton.setVisibility(View.VISIBLE);
            mListView.onRefreshComplete();
            return;
        }
        mDisposable =
            Observable.create(new ObservableOnSubscribe<List<Entity>>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<List<Entity>> emitter) throws Exception {
                    // The cache key is rebuilt only for first-page, non-invitation loads, which
                    // are the only loads that read or write the cache.
                    if (!isloadmore && mPosition != INVITATION_TYPE) {
                        qaCacheKey = "ralvonex_account_qa_list_cache_" + mType + "_" + mUser.getLoginId();
                    }
                    // Connection is checked again on the IO thread; if none is found, nothing is
                    // emitted, so the consumer does not run.
                    if (ContextUtils.checkNetworkConnection(getActivity())) {
                        ClientRecvObject clientRecvObject = null;
                        if (mPosition != INVITATION_TYPE) {
                            if (!isloadmore) {
                                // A refresh drops the cursor so the request below asks for the
                                // first page.
                                nextId = null;
                                EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(getContext(), qaCacheKey);
                                if (entityCacheject != null
                                    && entityCacheject.getCacheData() != null
                                    && entityCacheject.getCacheData() instanceof MyQAList) {
                                    MyQAList myQAList = (MyQAList) entityCacheject.getCacheData();
                                    if (myQAList.getList() != null && myQAList.getList().size() > 0) {
                                        // Emits the cached first page immediately so the list
                                        // fills before the network answers; the network result
                                        // that follows also has isloadmore false, so the consumer
                                        // clears and replaces the cached rows.
                                        emitter.onNext(myQAList.getList());
                                    }
                                }
                            }
                            // Asks for 20 entries after nextId for the current type; a missing
                            // user is sent as login id 0.
                            clientRecvObject = ForumConnector.getQAList(getActivity(),
                                mUser == null ? 0 : mUser.getLoginId(), nextId, 20, mType, 3,
                                LoginUserManager.getLoginUser(mConfiguration));
                        } else {
                            if (!isloadmore) {
                                // Written on the IO thread, while the consumer increments the same
                                // field on the main thread after each non-empty page.
                                mInvitedPageNum = 1;
                            }
                            clientRecvObject = ForumConnector.getQAInvitateList(getActivity(),
                                mUser == null ? 0 : mUser.getLoginId(), mInvitedPageNum,
                                20, LoginUserManager.getLoginUser(mConfiguration));
                        }

                        List<Entity> entities = null;
                        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                            // A null result or one that is not marked successful leaves entities
                            // null and takes the failure branch below.
                            entities = ((MyQAList) clientRecvObject.getClientData()).getList();
                        }
                        if (entities != null) {
                            if (entities.size() > 0 && mPosition != INVITATION_TYPE) {
                                // Only a non-empty page advances the cursor, so an empty load-more
                                // keeps the previous nextId and the next pull asks from the same
                                // point.
                                String nextIdString = String.valueOf(((MyQAList) clientRecvObject.getClientData()).getNextId());
                                nextId = nextIdString;
                            }
                            emitter.onNext(entities);
                            emitter.onComplete();
                            if (!isloadmore && mPosition != INVITATION_TYPE) {
                                MyQAList myQAList = ((MyQAList) clientRecvObject.getClientData());
                                // Stores only first-page responses, so the cache always mirrors
                                // what a fresh load shows first.
                                CacheDataManager.setDataToCache(getContext(), qaCacheKey, myQAList);
                            }
                        } else {
                            if (!isloadmore && mPosition != INVITATION_TYPE) {
                                // A failed first-page load clears the cached page, so the next
                                // fresh load shows no stale rows from cache.
                                CacheDataManager.setDataToCache(getContext(), qaCacheKey, null);
                            }
                            // Emits an empty list instead of an error, so the consumer shows the
                            // empty view and stops the refresh indicator.
                            emitter.onNext(new ArrayList<Entity>());
                            emitter.onComplete();
                        }

                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Entity>>() {
                @Override
                public void accept(List<Entity> entities) {
                    mListView.onRefreshComplete();
                    Log.d(TAG, "accept: " + (entities == null ? 0 : entities.size()));
                    if (entities != null && entities.size() > 0) {
                        if (mPosition == INVITATION_TYPE) {
                            // Moves to the next page only after a non-empty page, so an empty or
                            // failed load-more retries the same page next time.
                            mInvitedPageNum++;
                        }

                        if (!isloadmore) {
                            // A refresh replaces rather than appends: the cached emission and the
                            // network emission each clear the rows before adding theirs.
                            if (mMyQAList.size() > 0) {
                                mMyQAList.clear();
                            }
                            if (curpage < 0) {
                                ((ListView) mListView.getRefreshableView()).smoothScrollToPosition(0);
                            }
                        }

                        mMyQAList.addAll(entities);
                        if (mPosition != INVITATION_TYPE) {
                            myQAItemListAdapter.notifyDataSetChanged();
                        } else {
                            myQAInvitateListAdapter.notifyDataSetChanged();
                        }
                        mEmptyViewHelper.hideEmptyView(mListView);

                        // Replays invitation pages up to curpage. Example: with pages 1 to 3
                        // loaded, mInvitedPageNum is 4 and onResume passes 4. Page 1 sets it to 2,
                        // so page 2 is fetched, which sets it to 3, so page 3 is fetched, which
                        // sets it to 4. Then the next check restores the saved scroll.
                        if (mPosition == INVITATION_TYPE && curpage > mInvitedPageNum) {
                            loadServerData(true, curpage);
                        }

                        // curpage 0 from onResume restores the scroll after the first page, since
                        // 0 is at most mInvitedPageNum; curpage -1 never restores.
                        if (mPosition == INVITATION_TYPE && curpage <= mInvitedPageNum && curpage >= 0) {
                            ((ListView) mListView.getRefreshableView()).setSelectionFromTop(mFirstVisiblePosition, mVisibleItemTop);
                        }
                    } else {
                        // An empty or failed refresh wipes old rows, while an empty load-more
                        // keeps what is already shown.
                        if (!isloadmore && mMyQAList.size() > 0) {
                            mMyQAList.clear();
                            (mPosition != INVITATION_TYPE ? myQAItemListAdapter : myQAInvitateListAdapter).notifyDataSetChanged();
                        }
                        if (mMyQAList.size() <= 0) {
                            mEmptyViewHelper.showEmptyView(mListView);
                            mEmptyViewHelper.setNoNetworkEmptyView(false);
                            mEmptyViewHelper.setErrorEmptyView();
                          // The account-QA mode shows an answer button only for the logged-in
                          // user's own list; for other users it shows only a tip text.
                          if (mIsAccountQa) {
                            if (mIsLoginUser) {
			      mEmptyViewHelper.setTipBtnText(R.string.to_answer);
			      mEmptyViewHelper.setTipText(R.string.reply_list_empty_qa_of_login_user);
			    } else {
			      mEmptyViewHelper.setTipText(R.string.ralvonex_account_empty_movement);
			    }
			  } else {
			    // The button text chosen here drives onClick: "to_question" opens the question
			    // editor, and any other text opens the questions screen.
			    switch (mPosition) {
			      case 0:
				mEmptyViewHelper.setTipText(R.string.reply_list_empty_qa_of_login_user);
				mEmptyViewHelper.setTipBtnText(R.string.to_question);
				break;
			      case 1:
			      case 2:
				mEmptyViewHelper.setTipText(R.string.reply_list_empty_qa_of_login_user);
				mEmptyViewHelper.setTipBtnText(R.string.to_answer);
				break;
			      case 3: //邀请我回答的
				mEmptyViewHelper.setTipText(R.string.invitate_list_empty_tip);
				mEmptyViewHelper.setTipBtnText(R.string.to_answer);
				break;
			    }
			  }
                        }
                    }
                }
            });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tip:
                // The action is chosen by comparing the button's current text, which
                // loadServerData set for the empty state.
                String text = ((TextView) v).getText().toString();
                if (text.equals(getString(R.string.to_question))) {
                    Intent qaIntent = new Intent(getActivity(), IssueQuestionActivity.class);
                    if (getActivity() != null) {
                        getActivity().startActivity(qaIntent);
                    }
                } else {
                    ActivityBuilder.showQuestionsActivity(getActivity());
                }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which uses this configuration to find the login user.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user comes from the argument; if none is given, the logged-in user is used; if no
        // one is logged in, an empty user with login id 0 is used, so mUser is never null
        // afterwards.
        mUser = (User) getArguments().getSerializable("constant_data");
        Log.d(TAG, "onCreateView: " + mUser);
        if (mUser == null) {
            mUser = LoginUserManager.getLoginUser(mConfiguration);
        }
        if (mUser == null) {
            mUser = new User();
            mUser.setLoginId(0);
        }

        if (LoginUserManager.isLogined(mConfiguration)) {
            mIsLoginUser = mUser.getLoginId() == LoginUserManager.getLoginUser(mConfiguration).getLoginId();
        }
        mPosition = getArguments().getInt(POSITION);
        // Maps the tab position to the server type: 0, 1 and 2 become 1, 2 and 3, invitations
        // become 0, and 12 keeps 12 and enables account-QA mode. Other positions leave mType at 0.
        switch (mPosition) {
            case 0:
                mType = 1;
                break;
            case 1:
                mType = 2;
                break;
            case 2:
                mType = 3;
                break;
            case INVITATION_TYPE:
                mType = 0;
                break;
            case 12:
                mType = 12;
                mIsAccountQa = true;
                break;
            default:
                break;
        }

        if (mIsAccountQa) {
            mContentView = inflater.inflate(R.layout.fragment_ralvonex_acount_qa, null);
        } else {
            mContentView = inflater.inflate(R.layout.my_qa, null);
        }
        mRefreshButton = mContentView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the first page; curpage -1 scrolls back to the top once rows
                // arrive.
                loadServerData(false, -1);
            }
        });
        mListView = mContentView.findViewById(R.id.listview);
        View emptyView = mContentView.findViewById(android.R.id.empty);

        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mEmptyViewHelper.hideEmptyView(mListView);

        Log.d(TAG, "onCreateView: " + mIsLoginUser);
        // The tip button acts only when viewing one's own list; for other users it has no
        // listener.
        if (mIsLoginUser) {
            View button = emptyView.findViewById(R.id.btn_tip);
            button.setOnClickListener(this);
        }

        //初始化ListView
        if (mPosition != INVITATION_TYPE) {
            myQAItemListAdapter = new MyQAItemListAdapter(mMyQAList, getActivity(), mConfiguration, mType);

            mListView.setAdapter(myQAItemListAdapter);
        } else {
            myQAInvitateListAdapter = new MyQAInvitateListAdapter(mMyQAList, getActivity(), mConfiguration);
            mListView.setAdapter(myQAInvitateListAdapter);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Position and pixel offset are captured only when scrolling stops, which is
                // enough for setSelectionFromTop to restore the exact place.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mFirstVisiblePosition = ((ListView) mListView.getRefreshableView()).getFirstVisiblePosition();
                    View itemView = ((ListView) mListView.getRefreshableView()).getChildAt(0);
                    // getChildAt(0) is null when the list has no visible rows, and then the
                    // previous offset is kept.
                    if (itemView != null) {
                        mVisibleItemTop = itemView.getTop();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.getRefreshableView().setDivider(null);

        // Toggles the no-network empty view to match the current connection whenever the list
        // reports a network error.
        mListView.setOnNetworkErrorListener(new PullToRefreshBase.OnNetworkErrorListener() {
            @Override
            public void onNetworkError() {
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
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                    mListView.onRefreshComplete();
                } else {
                    // curpage -1 makes a successful refresh scroll to the top.
                    loadServerData(false, -1);
                    mListView.setTag(true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No connection check here; loadServerData shows the no-network state itself.
                loadServerData(true, -1);
            }
        });
        onNightModeChanged();
        // Invitations are not loaded here because onResume loads them, and it also runs when the
        // fragment first appears.
        if (mPosition != INVITATION_TYPE) {
            loadServerData(false, -1);
        }
        return mContentView;
    }

    @Override
    public void onDestroy() {
        if (mDisposable != null) {
            // Disposing drops any pending result, so the consumer no longer touches the destroyed
            // views.
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        // Null checks let this run before onCreateView has created the list, the empty view or the
        // adapters.
        if (mListView != null) {
            mListView.setNightModeChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        if (mPosition != INVITATION_TYPE) {
            if (myQAItemListAdapter != null) {
                myQAItemListAdapter.notifyDataSetChanged();
            }
        } else {
            if (myQAInvitateListAdapter != null) {
                myQAInvitateListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPosition == INVITATION_TYPE) {
            // After more than two pages were loaded, they are reloaded up to the current page
            // count so the restored scroll position has rows to land on. Otherwise only the first
            // page is loaded, and curpage 0 still restores the scroll.
            if (mInvitedPageNum - 1 > 1) {
                loadServerData(false, mInvitedPageNum);
            } else {
                loadServerData(false, 0);
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View itemview, int buttonId, String tipString) {
        // Only the left upbar button is handled; it closes the host activity.
        if (buttonId == TOPBUTTONINDEX_LEFTBUTTON) {
            getActivity().finish();
        }
    }
}
