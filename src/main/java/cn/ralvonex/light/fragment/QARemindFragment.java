/*
 * Shows the signed-in user's question-and-answer reminders in a pull-to-refresh list and opens the
 * note behind a reminder when it is tapped. Loading starts in onCreateView and runs through
 * laodData, which fetches one page on an io thread and hands the result to refreshUI on the main
 * thread. The adapter shares allList with the fragment, so refreshUI changes that list in place
 * and then notifies the adapter. mPageIndex tracks the last page loaded and is advanced only by a
 * successful fetch. Tapping a reminder goes through startNote, which opens the note and then, for
 * most types, clears that reminder's count on the server.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.QARemindAdapter;
import cn.ralvonex.light.bo.RemindBo;
import cn.ralvonex.light.bo.RemindList;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RemindConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问回答提示Fragment
 */
public class QARemindFragment extends BaseFragment {

    /**
     * Backing list passed by reference to the adapter; it is never replaced, only cleared and
     * refilled, so the adapter always sees the current items.
     */
    private final List<Entity> allList = new ArrayList<>();
    private QARemindAdapter mQARemindAdapter;
    private EmptyViewHelper mEmptyViewHelper;
    private PullToRefreshListView mListView;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    private Button mRefreshButton;
    private ConfigurationEx mConfiguration;
    /**
     * Reply user name handed to the note screen; it is set and then cleared within a single
     * startNote call.
     */
    private String mUserNameAt = null;
    /**
     * Last page successfully loaded, starting at 1; a load-more requests mPageIndex + 1.
     */
    private int mPageIndex = 1;
    private View mContentView;

    private void addListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the refresh header is closed at once; laodData then runs its
                // own network check and shows the no-network state and toast.
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mListView.onRefreshComplete();
                }
                // Pull-down always reloads from page 1, without the progress dialog, since the
                // list header already shows progress.
                laodData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    laodData(false, false);
                } else {
                    mListView.onRefreshComplete();
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                }
            }
        });

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button reloads from page 1 and shows the blocking progress dialog.
                laodData(true, true);
            }
        });

    }

    /**
     * Sends the clear request for one reminder on an io thread and, on success, zeroes the
     * matching count on the main thread so the row redraws without reloading the list.
     */
    private void clearSingleRemind(final RemindBo remind) {
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe( @NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                if (remind != null) {
                    List<String> keyList = new ArrayList<>();
                    keyList.add(String.valueOf(remind.getId()));
                    // A type of 0 or below sends no request; the observable completes without a
                    // value, so nothing in the item is reset.
                    if (remind.getType() > 0) {
                        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                        ClientRecvObject result = RemindConnector.clearRemindCountByIds(getActivity(),
                                loginUser, keyList.toArray(new String[keyList.size()]), remind.getType());
                        emitter.onNext(result);
                    }
                    emitter.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept( ClientRecvObject result) throws Exception {
                        // result is null-checked because the connector's return value is emitted
                        // unchanged.
                        if (result != null && result.isSuccess() && remind != null) {
                            switch (remind.getType()) {
                                case 22:
                                    remind.setReplyCount(0);
                                    break;
                                case 23:
                                    remind.setCommentCount(0);
                                    // fall through
                                default:
                                    remind.setPermission(false);
                            }
                            if (mQARemindAdapter != null) {
                                mQARemindAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    private String getEmptyStr() {
        // getString throws IllegalStateException when the fragment is not attached, so an empty
        // tip is used instead.
        if (!isAdded()) {
            return "";
        }
        return getString(R.string.empty_forum_remind_tips);
    }

    private void initialView() {
        mListView = (PullToRefreshListView)mContentView.findViewById(R.id.listview);
        View emptyView = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        // The empty view starts disabled; laodData and the error paths switch it to the no-network
        // or error state later.
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
        mRefreshButton = (Button)mContentView.findViewById(R.id.refresh_btn);
    }

    /**
     * isRefresh selects page 1 and replaces the list; otherwise the next page is appended.
     * isNeedProgress shows the loading dialog while the request runs.
     */
    private void laodData(final boolean isRefresh, final boolean isNeedProgress) {
        // With no connection the request is skipped entirely, so mPageIndex and the list stay as
        // they are.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return;
        }
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe( @NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                ClientRecvObject result = null;
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                // For example, after pages 1 and 2 have loaded, mPageIndex is 2 and a load-more
                // asks for page 3, while a refresh asks for page 1.
                int startPageIndex = isRefresh ? 1 : mPageIndex + 1;
                result = RemindConnector.getQARemindList(
                        getActivity(), loginUser, startPageIndex);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe sits between the two subscribeOn calls, so it runs on the
                        // main thread before the io work starts; this is what makes showing the
                        // dialog here possible.
                        if(null == getActivity()){
                            disposable.dispose();
                            return;
                        }
                        if (isNeedProgress) {
                            showLoadingProgress(getString(R.string.loading), true);
                        }
                    }
                })
                .subscribeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs after success, error or disposal, so the dialog is
                        // dismissed on every path.
                        dismissLoadingProgress();
                    }
                })
                .subscribe(new Observer<ClientRecvObject>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe( @NonNull Disposable disposable) {
                        this.disposable = disposable;
                    }

                    @Override
                    public void onNext( @NonNull ClientRecvObject result) {
                        // The result can arrive after the fragment has left its activity;
                        // disposing stops any further UI work on detached views.
                        if(null == getActivity()){
                            disposable.dispose();
                            return;
                        }
                        if (result == null || !result.isSuccess()) {
                            mListView.onRefreshComplete();
                            return;
                        }
                        // The page index moves forward only after a successful load-more, and a
                        // refresh sets it back to 1. A failed or null result leaves it alone, so
                        // the next pull-up asks for the same page again.
                        if (!isRefresh) {
                            mPageIndex++;
                        } else {
                            mPageIndex = 1;
                        }
                        // A successful result is expected to carry a RemindList; refreshUI reads
                        // its page count and items.
                        RemindList list = (RemindList) result.getClientData();
                        refreshUI(isRefresh, list);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        mListView.onRefreshComplete();
                        // Any exception thrown by the connector ends here, leaving the page index
                        // unchanged.
                        mEmptyViewHelper.setErrorEmptyView();
                        mEmptyViewHelper.setTipText(getEmptyStr());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static QARemindFragment newInstance() {
        return new QARemindFragment();
    }

    /**
     * mPageIndex has already been updated by onNext before this runs, so the page-count check uses
     * the page just loaded.
     */
    private void refreshUI(boolean isRefresh, RemindList list) {
        int pageCount = list.getPageCount();
        // For example, with pageCount 3, loading page 3 sets mPageIndex to 3 and the loading
        // footer is stopped, so no further pull-up fetch is offered.
        if (mPageIndex >= pageCount) {
            mListView.stopLoadingFooterDynamical();
        }

        if (isRefresh) {
            allList.clear();
        }
        allList.addAll(list.getList());

        if (allList.size() > 0) {
            // The adapter is created lazily on the first non-empty result; later results only
            // notify it, because it already holds allList.
            if (mQARemindAdapter == null) {
                mQARemindAdapter = new QARemindAdapter(getActivity(), allList, mAvatarAdapterHelper);
                mQARemindAdapter.setSourceLisener(new QARemindAdapter.OnSourceListener() {
                    @Override
                    public void onGoToSourceFloor(Entity remind) {
                        if(null != remind){
                            startNote(remind,false);
                        }
                    }
                });

                mListView.setAdapter(mQARemindAdapter);
            } else {
                mQARemindAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty result still notifies an existing adapter so rows cleared by a refresh
            // disappear before the empty view is shown.
            if (mQARemindAdapter != null) {
                mQARemindAdapter.notifyDataSetChanged();
            }
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(getEmptyStr());
            mEmptyViewHelper.setSecondTipText(R.string.more_note_with_people);
        }
        mListView.onRefreshComplete();
    }

    private void startNote(Entity adapter, boolean isSource) {
        if (adapter == null) {
            return;
        }

        ForumNote note = new ForumNote();
        // The cast assumes every item in allList is a RemindBo.
        RemindBo remindBo = (RemindBo) adapter;
        mUserNameAt = ((RemindBo) adapter).getReplyUserName();
        note.setCategoryId(remindBo.getCategoryId());
        note.setNoteId(remindBo.getNoteId());
        note.setForwardURL(remindBo.getForwardURL());
        note.setSubItem(remindBo.getSub_item());
        int start = remindBo.getFloor();
        // Converts the reply floor to a page number at 100 floors per page, rounding up: floor 250
        // gives 2 + 1 = 3, while floor 200 divides evenly and gives 2.
        Integer pageIndex = start % 100 == 0 ? start / 100 : (start / 100) + 1;
        ActivityBuilder.openNormalNoteActivity(
                getActivity(), mConfiguration, note, pageIndex, String.valueOf(start), true, false, false, mUserNameAt);

        // The name has already been passed to the note screen, so the field is reset before the
        // next tap.
        if (!TextUtils.isEmpty(mUserNameAt)) {
            mUserNameAt = null;
        }
        // Type 21 reminders are opened without sending a clear request; every other type goes
        // through clearSingleRemind.
        if (remindBo.getType() != 21) {
            clearSingleRemind(remindBo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is needed before onCreateView, which starts the first load and reads
        // the login user from it.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_forum_remind, container, false);
        mAvatarAdapterHelper = new AvatarAdapterHelper(getActivity());
        initialView();
        addListener();
        // Applies the current day or night styling before data arrives; mListView and
        // mEmptyViewHelper are already set by initialView at this point.
        onNightModeChanged();
        laodData(true, true);
        return mContentView;
    }

    @Override
    protected void onDialogCancel() {
        super.onDialogCancel();
        // Cancelling the loading dialog leaves the request running, but the list is shown in its
        // error state straight away.
        mListView.onRefreshComplete();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(getEmptyStr());
    }

    @Override
    public void onNightModeChanged() {
        if (mListView != null) {
            EntityListView.initList(mListView.getRefreshableView());
            mListView.setNightModeChanged();
            if (mQARemindAdapter != null) {
                mQARemindAdapter.notifyDataSetChanged();
            }
            // initList may set a divider, so it is removed afterwards to keep reminder rows
            // without one.
            mListView.getRefreshableView().setDivider(null);
        }
        if (mEmptyViewHelper != null) {
            // mEmptyViewHelper is null-checked separately because this method can be called before
            // initialView has run.
            mEmptyViewHelper.onNightModeChanged();
        }
    }
}
