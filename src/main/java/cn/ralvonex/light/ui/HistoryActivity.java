/*
 * Shows the logged-in user's browsing history as a paged pull-to-refresh list, loaded 20 items at
 * a time from HistoryConnector. getData runs the request on an io thread, updates the shared
 * paging counters and adapterList inside the chain, and hands off to setData on the main thread to
 * refresh the adapter, the pull modes and the empty view. A long press deletes one item and the
 * bar's right button clears everything, both through deleteHistory, which afterwards either reuses
 * the trimmed list or reloads from the first page. Items posted on the default EventBus are
 * forwarded to the adapter while the activity is alive.
 */
package cn.ralvonex.light.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HistoryItemBo;
import cn.ralvonex.bo.HistoryListBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumHistoryAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase.Mode;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.view.UpbarView.UpbarButtonStatus;
import cn.ralvonex.light.view.UpbarView.UpbarButtonType;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.network.HistoryConnector;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ListUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

public class HistoryActivity extends ActivityExBase implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {

    private PullToRefreshListView mListView;
    private ForumHistoryAdapter adapter;
    private List<HistoryItemBo> adapterList;
    private final int pageSize = 20;
    /**
     * Total pages as last reported by the server; it starts at 1 so the first getData passes the
     * pageNo >= pageCount check.
     */
    private int pageCount = 1;
    /**
     * Count of pages already loaded; the next request asks for page pageNo + 1, so page numbers
     * sent to the server start at 1.
     */
    private int pageNo = 0;
    private Dialog loadDialog;
    private UpbarView mUpbarView;
    private EmptyViewHelper mEmptyViewHelper;
    private Disposable disposable;
    private Configuration configuration;
    private User loginUser;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulllist_main);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        configuration = ApplicationController.getConfiguration(this);
        loginUser = LoginUserManager.getLoginUser(configuration);
        initView();
        // Registration is paired with the unregister in onDestroy; until then onEvent receives
        // each posted HistoryItemBo.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending load or delete so that its callbacks do not touch views after the
        // activity is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each posted HistoryItemBo; the adapter decides how the item is merged
     * into what is shown.
     */
    public void onEvent(HistoryItemBo itemBo) {
        if (adapter != null) {
            adapter.upDate(itemBo);
        }
    }

    private void initView() {
        initBarView();
        View emptyViewLayout = findViewById(android.R.id.empty);
        View errorLayout = emptyViewLayout.findViewById(R.id.refresh_btn);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button in the empty view reruns a full reload from the first page.
                onPullDownToRefresh(mListView);
            }
        });

        mEmptyViewHelper = new EmptyViewHelper(this, emptyViewLayout);
        mEmptyViewHelper.setViewEnabled(false);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setEmptyView(emptyViewLayout);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.getRefreshableView().setOnItemLongClickListener(this);
        adapter = new ForumHistoryAdapter();
        mListView.setAdapter(adapter);
        // The dialog is dismissed by setData once the first page arrives or fails.
        showLoadDialog("数据加载中...");
        onPullDownToRefresh(mListView);
    }

    private void initBarView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setWindowTitle(R.string.slidingmenu_footprint);
        mUpbarView.setRightButtonStatus(UpbarButtonStatus.normal);
        mUpbarView.setRightButtonType(UpbarButtonType.text);
        mUpbarView.setRightButtonText(R.string.clear);
        mUpbarView.getBtRightTextButton().setGravity(Gravity.RIGHT);
        mUpbarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The adapter index comes from id here, while onItemLongClick derives it from position -
        // 1.
        final HistoryItemBo historyItemBo = adapter.getItem((int) id);
        final ForumNote note = new ForumNote();
        note.setCategoryId(historyItemBo.getItem());
        note.setNoteId(historyItemBo.getArticleId());
        note.setTitle(historyItemBo.getTitle());
        note.setNoteType(historyItemBo.getKind());
        int savedPage = historyItemBo.getPage_num();
        int savedFloor = historyItemBo.getFloor();
        // Items whose kind is exactly "问答" always open at page 1, floor 0, ignoring the saved page
        // and floor; every other kind reopens where it was left.
        if ("问答".equals(historyItemBo.getKind())) {
            savedPage = 1;
            savedFloor = 0;
        }
        final int page_num = savedPage;
        final int floor = savedFloor;
        ActivityBuilder.openNormalNoteActivity(this, configuration, note, page_num, String.valueOf(floor), true, false, false, null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final String items[] = {getString(R.string.delete_history)};
        SingleListDialog dialog = new SingleListDialog(this);
        dialog.setTitleVisible(false);
        dialog.setListEntries(items, new OnDialogItemClickListener() {

            @Override
            public void onItemClickListener(int which) {
                if (which == 0) {
                    // Only the first dialog entry exists, so which 0 is the delete action;
                    // position - 1 is the index handed to deleteHistory and then to
                    // adapter.getItem.
                    deleteHistory(position - 1);
                }
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A full reload turns paging back on in both directions, resets the counters and empties
        // the list in place, so the first page is appended to the same list object the adapter
        // already holds.
        mListView.setMode(Mode.BOTH);
        pageCount = 1;
        pageNo = 0;
        if (adapterList != null) {
            adapterList.clear();
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getData();
    }

    private void getData() {
        // Without a network, pulling is disabled in both directions and the no-network empty view
        // is shown; nothing is requested.
        if (!ContextUtils.checkNetworkConnection(HistoryActivity.this)) {
            mListView.setMode(Mode.DISABLED);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(HistoryActivity.this, R.string.noconnectionremind);
            return;
        }
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        // Once every page is loaded, a pull-up only ends the refresh animation and shows the
        // no-more toast.
        if (pageNo >= pageCount) {
            mListView.onRefreshComplete();
            String msg = this.getResources().getString(R.string.history_toast_no_more);
            ContextUtils.showToast(HistoryActivity.this, msg);
            return;
        }
        // Cancels any request still running, so two pages are never appended at the same time.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = Observable.just(pageNo).subscribeOn(Schedulers.io()).map(new Function<Integer, ClientRecvObject>() {
            @Override
            public ClientRecvObject apply(Integer integer) throws Exception {
                // Runs on an io thread; pageNo is read at this moment, not at the time
                // just(pageNo) was built.
                return HistoryConnector.getHistoryList(HistoryActivity.this, loginUser, pageSize, pageNo + 1);
            }
        }).map(new Function<ClientRecvObject, HistoryListBo>() {
            @Override
            public HistoryListBo apply(ClientRecvObject recvObject) throws Exception {
                // A failed response or data of another type becomes an error, which reaches the
                // second consumer below.
                if (!recvObject.isSuccess() || !(recvObject.getClientData() instanceof HistoryListBo)) {
                    throw new IllegalStateException(recvObject.getMessage());
                }
                return (HistoryListBo) recvObject.getClientData();
            }
        }).map(new Function<HistoryListBo, HistoryListBo>() {
            @Override
            public HistoryListBo apply(HistoryListBo listBo) throws Exception {
                // Ceiling division of the total by pageSize, for example total 45 gives 45 / 20 =
                // 2 with remainder 5, so 3 pages, while total 40 gives exactly 2 and total 0 gives
                // 0.
                int sum = listBo.getTotal();
                int yushu = sum % pageSize;
                int shang = sum / pageSize;
                pageCount = (yushu != 0) ? shang + 1 : shang;
                return listBo;
            }
        }).map(new Function<HistoryListBo, List<HistoryItemBo>>() {
            @Override
            public List<HistoryItemBo> apply(HistoryListBo listBo) throws Exception {
                // The first page's list object itself becomes adapterList; later pages are
                // appended to it, and pageNo only advances after a successful append.
                if (adapterList == null) {
                    adapterList = listBo.getList();
                } else {
                    adapterList.addAll(listBo.getList());
                }
                pageNo++;
                return adapterList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<HistoryItemBo>>() {
            @Override
            public void accept(List<HistoryItemBo> historyItemBoList) throws Exception {
                setData();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Even on error setData runs, so the dialog and refresh animation end and whatever
                // was loaded before stays visible.
                setData();
                ContextUtils.showToast(HistoryActivity.this, throwable.getMessage() + " 请重试");
            }
        });
    }

    private void setData() {
        hideLoadDialog();
        mListView.onRefreshComplete();
        // With the last page loaded, only pull-down refresh remains; e.g. total 45 makes pageCount
        // 3, so after the third load pageNo is 3 and pull-up is switched off.
        if (pageNo >= pageCount) {
            mListView.setMode(Mode.PULL_FROM_START);
        }
        adapter.setList(adapterList);
        adapter.notifyDataSetChanged();
        // An empty or null list shows the error-style empty view with the two history tips, and
        // pull-down is then the only gesture left.
        if (ListUtils.isListEmpty(adapterList)) {
            mEmptyViewHelper.setErrorEmptyView();
            String msg = getResources().getString(R.string.history_no);
            String tip = getResources().getString(R.string.history_toast_see);
            mEmptyViewHelper.setTipText(msg);
            mEmptyViewHelper.setSecondTipText(tip);
            mListView.setMode(Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onUpbarButtonClick(View view, final int index, String type) {
        // Index 0 closes the screen; index 1 is the right text button, which asks before clearing
        // and only when the adapter has items.
        if (index == 0) {
            finish();
        } else if (index == 1) {
            if (adapter.getCount() > 0) {
                MessageDialog deleteAllDialog = new MessageDialog(this);
                deleteAllDialog.setTitle(R.string.history_clear_all);
                deleteAllDialog.setOkButtonText(R.string.delete);
                deleteAllDialog.setOKbuttonTextColorResId(R.color.color_red_warn);
                deleteAllDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only which 1 triggers the clear; the dialog is dismissed only in that
                        // case.
                        if (which == 1) {
                            deleteHistory(-1);
                            dialog.dismiss();
                        }
                    }
                });
                deleteAllDialog.show();
            } else {
                ContextUtils.showToast(this, R.string.history_delete_none_hint);
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        mEmptyViewHelper.onNightModeChanged();
        mListView.setNightModeChanged();
        // The divider is reset to null after the night-mode change, so the list keeps showing no
        // divider.
        mListView.getRefreshableView().setDivider(null);
        mUpbarView.onNightModeChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * position 为 -1 时清空全部历史
     */
    private void deleteHistory(final int position) {
        // -1 selects the clearing message, any other value the deleting message.
        int resId = position == -1 ? R.string.history_clearing : R.string.history_deleteing;
        showLoadDialog(getResources().getString(resId));
        // Without subscribeOn before it, this map still runs on the io thread, because subscribeOn
        // applies to the whole chain above it; adapterList is therefore changed off the main
        // thread.
        disposable = Observable.just(position).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer position) throws Exception {
                // Missing network is raised as an exception, so the error consumer shows the
                // no-connection toast.
                if (!ContextUtils.checkNetworkConnection(HistoryActivity.this)) {
                    throw new IOException("操作出错，无网络链接");
                }
                // A null item asks the server to delete all history; otherwise the item at the
                // given adapter index is sent.
                boolean deleted = HistoryConnector.delItemHistory(HistoryActivity.this, loginUser, position == -1 ? null : adapter.getItem(position));
                if (deleted) {
                    // After a successful clear the list is dropped and 0 is returned, so the
                    // success branch below sees a null list and reloads from the first page.
                    if (position == -1) {
                        adapterList = null;
                        position = 0;
                    } else if (adapterList != null && adapterList.size() > position) {
                        adapterList.remove((int) position);
                    }
                }
                // -1 marks a delete the server refused, which the consumer turns into the
                // operation-error toast.
                return deleted ? position : -1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer i) throws Exception {
                hideLoadDialog();
                if (i >= 0) {
                    // An emptied list is fetched again from the server, which also resets paging;
                    // otherwise the trimmed list is shown as is.
                    if (adapterList == null || adapterList.size() == 0) {
                        onPullDownToRefresh(mListView);
                    } else {
                        adapter.setList(adapterList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ContextUtils.showToast(HistoryActivity.this, R.string.history_opt_error);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoadDialog();
                ContextUtils.showToast(HistoryActivity.this, R.string.noconnectionremind);
            }
        });
    }

    private void showLoadDialog(String str) {
        // Any dialog already shown is closed first, so at most one loading dialog is open at a
        // time.
        hideLoadDialog();
        loadDialog = new LoadDataAsyncTaskDialog(this, str);
        loadDialog.show();
    }

    private void hideLoadDialog() {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }
        // The field is cleared even if the dialog was not showing, so the next show always builds
        // a new one.
        loadDialog = null;
    }

}
