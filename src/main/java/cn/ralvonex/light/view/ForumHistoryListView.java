/*
 * Shows the user's browsing history as a list, read through a support CursorLoader from the
 * history content provider and bound to a cursor adapter. reLoad restarts the loader.
 * onCreateLoader builds a query scoped to the logged-in user and limited to 10 rows in simple
 * mode, or to mLoadedItems rows otherwise. onLoadFinished swaps the cursor in and refills a footer
 * container with either the "view more" entry or an empty-state view. A long press starts an
 * action mode for multiple selection, with checked row ids kept in mSelectedInfoIds. Confirmed
 * deletes become an OR'ed _id clause run by LoadDataAsyncTaskEx, whose callbacks this view
 * implements. In full mode, reaching the bottom of the list grows the limit in steps of 25, up to
 * 100.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Blog;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HistoryBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.HistoryDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HistoryCursortAdapter;
import cn.ralvonex.light.bo.HistoryItemInfo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.download.CustomMenu;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.ui.HistoryActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.EntityUtils;

import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashSet;

/**
 * 显示帖子浏览记录
 *
 */
public class ForumHistoryListView extends ListView implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, ActionMode.Callback, AsyncLoadDataListenerEx {
    /**
     * One fixed loader id, so each reLoad replaces the existing history loader instead of adding
     * another one.
     */
    private static final int LOADERMANAGER_ID = 102;
    String tag = ForumHistoryListView.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. The context-menu listener sets it, the delete
     * confirmation finishes and clears it, and the selection popup forwards its clicks with it.
     */
    public static ActionMode gActionMode;
    private HistoryCursortAdapter mHistoryCursorAdapter;
    private Context mContext;
    /**
     * Set when a long press opens the action mode; onItemClick then ignores the next click once
     * and clears the flag, instead of toggling the row again.
     */
    private boolean mCreateContextMenu;
    private Configuration mConfiguration;
    private MenuItem mDeleteItem;
    private View mEmptyView;
    private Button mRefreshButton;
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * Ids of the checked rows, taken from HistoryItemInfo.getId. Passed to the adapter on cursor
     * swaps and check-all, and used to build the delete clause.
     */
    private HashSet<Integer> mSelectedInfoIds;
    private CustomMenu.DropDownMenu mSelectionMenu;
    private boolean mMultipleChoiceMode;
    private View mCustomView;
    /**
     * True: at most 10 rows and the load-more footer shows. False: the limit is mLoadedItems and
     * scrolling to the bottom pages further.
     */
    private boolean mSimpleMode = true; // 是否是显示前10条
    private Bundle mSavedInstanceState;
    private LinearLayout llFooterContainer;//FooterView中的容器
    private TextView mTvinfo;
    private View mViewLoadMore;
    private final int MaxItemCount_100 = 100;
    /**
     * Grows by 25 per loadMore: 25, 50, 75, 100, then it stops because 100 is not below
     * MaxItemCount_100.
     */
    private int mLoadedItems = 25;
    /**
     * Blocks a second page request while a restart is pending; onLoadFinished clears it.
     */
    private boolean mLoaderLoading = false;


    public ForumHistoryListView(final Context context) {
        super(context);
        init(context);
    }


    public ForumHistoryListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public ForumHistoryListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * reLoad runs last because the loader callbacks read mConfiguration and the adapter set up
     * before it.
     */
    private void init(final Context context) {
        mContext = context;
        mSelectedInfoIds = new HashSet<>();
        mConfiguration = ApplicationController.getConfiguration(context);
        initialView(context);
        reLoad();
    }


    private void initialView(final Context context) {
        mCustomView = View.inflate(context, R.layout.action_mode, null);

        // The footer itself stays attached to the list; onLoadFinished only swaps what is inside
        // this container (load-more view or empty view).
        llFooterContainer = new LinearLayout(context);//FooterView中的容器
        llFooterContainer.setOrientation(LinearLayout.VERTICAL);
        this.addFooterView(llFooterContainer);

        // mEmptyView
        mEmptyView = View.inflate(context, R.layout.history_empty, null);
        mEmptyViewHelper = new EmptyViewHelper(context, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);

        mViewLoadMore = View.inflate(context, R.layout.note_footer_info, null);
        mTvinfo = (TextView) mViewLoadMore.findViewById(R.id.textViewInfo);
        mTvinfo.setPadding(0, 30, 0, 30);
        mTvinfo.setText(R.string.to_view_more);
        // Stays hidden until onLoadFinished sees more than 10 rows or refreshInfoTv finds the
        // history over its limit.
        mTvinfo.setVisibility(GONE);

        llFooterContainer.addView(mViewLoadMore);//将footer放入容器中
        mViewLoadMore.setVisibility(View.GONE);
        // History
        mHistoryCursorAdapter = new HistoryCursortAdapter(context, null);

        mRefreshButton = (Button) mEmptyView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });

        setAdapter(mHistoryCursorAdapter);
        setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);
        setOnItemClickListener(this);

        // At this point mDeleteItem is still null, so only the background, adapter and empty view
        // are restyled.
        onNightModeChanged();

        mViewLoadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistoryActivity();
            }
        });
        setOnScrollListener(this);
    }

    /**
     * isListEmpty:判断列表是否为空. <br/>
     *
     */
    private boolean isListEmpty() {
        // A null adapter or a count of 0 both count as empty; clicks and long presses are ignored
        // then.
        return mHistoryCursorAdapter == null || mHistoryCursorAdapter.getCount() <= 0;
    }

    /**
     * For example, with 75 loaded it moves to 100 and restarts the loader. The next call sees 100
     * and does nothing.
     */
    private void loadMore() {
        if (mLoadedItems < MaxItemCount_100 && !mLoaderLoading) {
            mLoadedItems += 25;
            mLoaderLoading = true;
            reLoad();
        }
    }

    /**
     * Rows that cannot be turned into an Entity are ignored. Notes get a source tag before they
     * are opened.
     */
    private void openEntity(HistoryBo historyBo) {
        Entity entity = EntityUtils.getEntityFromHistoryBo(historyBo);
        if (entity == null) {
            return;
        }
        if (entity instanceof ForumNote) {
            ((ForumNote) entity).setSource("forumStand/history");
        }
        showEntity(entity);
    }

    private void openHistoryActivity() {
        Intent historyIntent = new Intent(getContext(), HistoryActivity.class);
        getContext().startActivity(historyIntent);
    }

    /**
     * showEntity:打开博客、主题帖或者版块. <br/>
     *
     * @param entity 博客、主题帖或者版块
     */
    private void showEntity(Entity entity) {
        // A Blog is opened as a ForumNote, with the blog id as the category id and the article id
        // as the note id.
        if (entity instanceof Blog) {
            Blog blog = (Blog) entity;
            ForumNote note = new ForumNote();
            note.setCategoryId(blog.getBlogid() + "");
            note.setNoteId(blog.getArticleid());
            note.setTitle(blog.getTitle());
            ActivityBuilder.openBLogContentActivity(getContext(), mConfiguration, note, false);
        } else if (entity instanceof ForumNote) {
            ForumNote note = (ForumNote) entity;
            // If the note has a forward URL, it is opened in the web view instead of the note
            // screen. The URL is UTF-8 decoded; if decoding throws, the undecoded string is kept.
            String forwardURL = note.getForwardURL();
            if (!TextUtils.isEmpty(forwardURL)) {
                try {
                    forwardURL = URLDecoder.decode(forwardURL, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Adds "f=a" unless the URL already contains it, choosing "&" or "?" by whether a
                // query is present. For example "a/b?id=5" becomes "a/b?id=5&f=a", and "a/b"
                // becomes "a/b?f=a".
                if (!forwardURL.contains("f=a")) {
                    forwardURL += forwardURL.contains("?") ? "&" : "?";
                    forwardURL += "f=a";
                }
                ActivityBuilder.showWebActivity(getContext(), forwardURL, WebViewActivity.WebViewEnum.WEB);
            } else {
                ActivityBuilder.openNoteActivity(getContext(), mConfiguration, note);
            }
        } else if (entity instanceof ForumModule) {
            ForumModule forumModule = ((ForumModule) entity);
            // This branch casts the context to Activity; the other branches pass the context as it
            // is.
            ActivityBuilder.showForumModuleActivity((Activity) getContext(), forumModule);
        }
    }

    private void updateSelectionMenu() {
        // Needs mSelectionMenu, which only startActionMode sets. The title is the format string
        // filled with the selected count.
        String slectionItem = getResources().getString(R.string.number_of_items_selected);
        String title = String.format(slectionItem, mSelectedInfoIds.size());
        mSelectionMenu.setTitle(title);

        MenuItem selectAllItem = mSelectionMenu.findItem(R.id.action_select_all);
        if (selectAllItem != null) {
            // The adapter decides from the selected count whether everything is checked; the item
            // then offers "deselect all" instead of "select all".
            if (mHistoryCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                selectAllItem.setChecked(true);
                selectAllItem.setTitle(R.string.deselect_all);
            } else {
                selectAllItem.setChecked(false);
                selectAllItem.setTitle(R.string.select_all);
            }
        }
    }


    public void confirmDeleteThreadDialog(final Collection<Integer> threadIds, Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.download_confirm_dialog_title);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only which == 1 is acted on; any other button just lets the dialog close.
                if (which == 1) {
                    if (threadIds.size() > 0) {
                        // Builds the delete clause, e.g. ids {3, 7} give "_id=3 OR _id=7"; HashSet
                        // iteration order decides the order of the terms.
                        StringBuilder selection = new StringBuilder();
                        int nCount = 0;
                        for (int s : threadIds) {
                            if (nCount++ > 0) {
                                selection.append(" OR ");
                            }
                            selection.append("_id");
                            selection.append("=");
                            selection.append(String.valueOf(s));
                        }
                        String where = selection.toString();
                        // The clause travels inside TaskData and is read back in
                        // onGetAsyncLoadData through getObjectData.
                        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(getContext(), mConfiguration, ForumHistoryListView.this, new TaskData(0, where));
                        loadDataAsyncTaskEx.execute();
                    }
                    // Runs after the clause is built: finishing calls onDestroyActionMode, which
                    // hands mSelectedInfoIds (the same collection the delete button passes in) to
                    // unCheckAll.
                    gActionMode.finish();
                    gActionMode = null;
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_select_all:
                // Toggles: if not everything is checked it checks all, otherwise it unchecks all;
                // the adapter works on mSelectedInfoIds directly.
                if (!mHistoryCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                    mHistoryCursorAdapter.checkAll(mSelectedInfoIds);
                } else {
                    mHistoryCursorAdapter.unCheckAll(mSelectedInfoIds);
                }
                updateSelectionMenu();
                break;
            case R.id.delete:
                // With nothing selected, a toast replaces the confirmation dialog.
                if (mSelectedInfoIds.size() > 0) {
                    confirmDeleteThreadDialog(mSelectedInfoIds, getContext());
                } else {
                    ContextUtils.showToast(getContext(), R.string.forumhistory_delete_empty_tip);
                }
                break;
            default:
                break;
        }
        return true;
    }


    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
            // A long press outside multiple-choice mode checks that row, starts the action mode
            // and sets both flags. Long presses during multiple-choice mode do nothing.
            if (isListEmpty()) {
                return;
            }

            if (!mMultipleChoiceMode) {
                AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
                updateItemAtPosition(info.position);
                gActionMode = startActionMode();
                mMultipleChoiceMode = true;
                mCreateContextMenu = true;
            }
        }
    };

    @Override
    public void onAsyncLoadUpdateDataProcess(Object sender, Object... values) {
        if (mHistoryCursorAdapter != null) {
            mHistoryCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the delete menu and tints its icon for the current day/night mode. mDeleteItem
        // is kept so onNightModeChanged can tint it again. Returning true lets the action mode
        // start.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            MenuInflater factory = activity.getMenuInflater();
            factory.inflate(R.menu.download_multi_select_menu, menu);
            mDeleteItem = menu.findItem(R.id.delete);
            if (mDeleteItem != null) {
                mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.downloads_delete));
            }
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri = HistoryDBDataManager.getContentUri(getContext());

        int loginId = LoginUserManager.getLoginedUserId(mConfiguration);

        // Keeps rows of TYPE 0 or 1 that have a title and a positive PAGEINDEX.
        StringBuilder select = new StringBuilder("(( TYPE=0 ) OR  ( TYPE=1 ) ) AND ( TITLE IS NOT NULL AND PAGEINDEX > 0 )");

        String selection;
        String[] selectionArgs = null;
        // A logged-in user (id > 0) is bound as a selection argument; otherwise only rows with a
        // null or 0 USERID match.
        if (loginId > 0) {
            select.append(" AND (USERID=?)");
            selectionArgs = new String[]{String.valueOf(loginId)};
        } else {
            select.append(" AND (USERID IS NULL OR USERID=0)");
        }
        selection = select.toString();
        // The row limit is carried in the sort-order string: simple mode gives "TIME_STAMP DESC
        // limit 10", and full mode with 50 loaded gives "TIME_STAMP DESC limit 50".
        String sortOrder = mSimpleMode ? "TIME_STAMP DESC" + " limit 10" : "TIME_STAMP DESC limit " + String.valueOf(mLoadedItems);
        return new CursorLoader(getContext(), uri, null, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving the action mode resets both flags and clears every check.
        mMultipleChoiceMode = false;
        mCreateContextMenu = false;
        mHistoryCursorAdapter.unCheckAll(mSelectedInfoIds);
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask sender, Object loadDataTaskData) {
        String condition = (String) (((TaskData) loadDataTaskData).getObjectData());
        // A null or empty clause returns false, which makes onGetAsyncLoadDataCompleted show the
        // failure toast. An exception from the delete also returns false.
        if (condition == null || TextUtils.isEmpty(condition)) {
            return false;
        }

        boolean bSuccess;
        try {
            // delete
            Uri uri = HistoryDBDataManager.getContentUri(getContext());
            getContext().getContentResolver().delete(uri, condition, null);

            bSuccess = true;
            sender.publishProcessData();
        } catch (Exception e) {
            e.printStackTrace();
            bSuccess = false;
        }
        return bSuccess;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object sender) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object sender, Object result) {
        // The result comes from onGetAsyncLoadData, which only ever returns a Boolean.
        boolean success = (Boolean) result;
        if (!success) {
            ContextUtils.showToast(getContext(), R.string.deletefailue);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isListEmpty()) {
            return;
        }
        // In multiple-choice mode a click toggles its row and refreshes the menu title, except the
        // single click swallowed after a long press.
        if (mMultipleChoiceMode) {
            if (!mCreateContextMenu) {
                updateItemAtPosition(position);
                updateSelectionMenu();
            } else {
                mCreateContextMenu = false;
            }
        } else {
            // Outside multiple-choice mode the row is turned into a HistoryBo and opened. The
            // statistics event is recorded even when the cursor is null.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor != null) {
                HistoryBo historyBo = HistoryBo.cursor2HistoryBo(cursor);
                if (historyBo != null) {
                    openEntity(historyBo);
                }
            } else {
                Log.w(tag, " null cursor");
            }
            //百度统计
            UserEventStatistics.stateBaiduEvent(getContext(), R.string.stat_often_history_click);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        if (mHistoryCursorAdapter != null) {
            mHistoryCursorAdapter.swapCursor(null);
        }
    }

    /**
     * 用户“登录”，“注销”操作改变登录状态,通知刷新界面
     */
    public void onLoginStatusChanged() {
        // The query depends on the logged-in user id, so the list is reloaded after the hint is
        // refreshed.
        refreshInfoTv();
        reLoad();
    }

    public void onNightModeChanged() {
        // Re-applies the theme colors to the list, rows, empty view and delete icon.
        setBackgroundColor(StyleUtils.getAppBackgroundColor(getContext()));
        if (mHistoryCursorAdapter != null) {
            mHistoryCursorAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        if (mDeleteItem != null) {
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(getContext(), R.drawable.downloads_delete));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean canLoadMore = false;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Only when scrolling stops. The count includes the footer, so 25 rows plus the footer
            // give 26, and a last visible position of 25 makes 26 >= 26 true.
            canLoadMore = (view.getCount() > 0) && (view.getLastVisiblePosition() + 1 >= view.getCount()); // 最后一个item可见
        }
        // Paging only happens in full mode; simple mode keeps its fixed 10 rows.
        if (canLoadMore && !mSimpleMode) {
            // 加载更多
            loadMore();
        }
    }


    public void reLoad() {
        // Restarting makes onCreateLoader build a new query from the current mode and limit.
        // Contexts that are not ActionBarActivityBase get no load at all.
        if (getContext() instanceof ActionBarActivityBase) {
            ((ActionBarActivityBase) getContext()).getSupportLoaderManager().restartLoader(LOADERMANAGER_ID, null, this);
        }
    }

    /**
     * 根据浏览记录是否超过上限，更新“查看更多”提示的显示
     */
    public void refreshInfoTv() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, which requires mContext to be an Activity. The "view
                // more" text shows only when the history for this user is over its limit.
                int loginId = LoginUserManager.getLoginedUserId(mConfiguration);
                if (HistoryDBDataManager.isNoteHistoryMoreThanLimit(mContext, loginId) && mTvinfo != null) {
                    mTvinfo.setVisibility(View.VISIBLE);
                } else {
                    mTvinfo.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu needs no update.
        return false;
    }

    public void setMode(boolean simpleMode) {
        // The mode changes the row limit, so the loader is restarted.
        mSimpleMode = simpleMode;
        reLoad();
    }

    public ActionMode startActionMode() {
        Activity activity = (Activity) getContext();
        // Returns null unless the context is an AppCompatActivity, and gActionMode is then null as
        // well.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = ((AppCompatActivity) activity);
            ActionMode actionMode = appCompatActivity.startSupportActionMode(this);

            // custom menu
            CustomMenu customMenu = new CustomMenu(appCompatActivity);
            // The same mCustomView is reused for every action mode. Its selection button opens a
            // drop-down whose clicks go through onActionItemClicked with gActionMode.
            actionMode.setCustomView(mCustomView);
            mSelectionMenu = customMenu.addDropDownMenu((Button) mCustomView.findViewById(R.id.selection_menu), R.menu.selection);
            updateSelectionMenu();
            customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return onActionItemClicked(gActionMode, menuItem);
                }
            });

            return actionMode;
        }
        return null;
    }

    public void updateItemAtPosition(final int position) {
        // Flips the checked state of the adapter's HistoryItemInfo for the row and mirrors it in
        // mSelectedInfoIds. A HashSet makes a repeated add a no-op.
        Cursor cursor = (Cursor) getItemAtPosition(position);
        if (cursor != null) {
            HistoryItemInfo item = mHistoryCursorAdapter.getItemInfo(cursor);
            Boolean isChecked = !item.isChecked();
            item.setChecked(isChecked);
            mHistoryCursorAdapter.notifyDataSetChanged();
            int id = item.getId();
            if (isChecked) {
                mSelectedInfoIds.add(id);
            } else {
                mSelectedInfoIds.remove(id);
            }
        } else {
            Log.w(tag, " null cursor");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mHistoryCursorAdapter != null) {
            // More than 10 rows shows the "view more" text; this method never hides it again.
            if (data != null && data.getCount() > 10) {
                mTvinfo.setVisibility(View.VISIBLE);
            }
            // 刷新浏览历史列表
            mHistoryCursorAdapter.swapCursor(data, mSelectedInfoIds);

            // 滚动至上次滚动到的位置
            if (mSavedInstanceState != null) {
                // Restores the saved scroll position only if it is below the child count. The
                // bundle is then cleared so it is applied only once.
                int listLocation = mSavedInstanceState.getInt("listview_loaction", 0);
                if (listLocation < getChildCount()) {
                    setSelection(listLocation);
                }
                mSavedInstanceState = null;
            }

        }
        // Clears the container first, so the same footer child is never added twice.
        llFooterContainer.removeAllViews();//清掉容器内容
        if (!isListEmpty()) {
            //从数据库获取到了浏览历史
            llFooterContainer.addView(mViewLoadMore);
        } else {//History为空

            // An empty history shows a connected or offline empty view, depending on network
            // state. The offline case also shows a toast.
            if (ContextUtils.checkNetworkConnection(getContext())) {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_history);
                setDivider(null);
            } else {
                ContextUtils.showToast(mContext, R.string.noconnectionremind);
                mEmptyViewHelper.setNoNetworkEmptyView(true);
                setDivider(null);
            }
            mEmptyView.setEnabled(false);
            llFooterContainer.addView(mEmptyView);
        }
        // The load-more entry shows only in simple mode.
        mViewLoadMore.setVisibility(mSimpleMode ? VISIBLE : GONE);
        // Clearing the flag lets the next scroll to the bottom request another page.
        mLoaderLoading = false;
    }
}
