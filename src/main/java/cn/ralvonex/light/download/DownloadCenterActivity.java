/*
 * Lists all downloads from the download provider and lets the user select several for deletion.
 * Loading and deleting run through ThreadListQueryHandler: onStart, adapter content changes and
 * completed deletes each start a query on QUERY_LIST_TOKEN, and its result is handed to the
 * adapter through changeCursor. A long press checks the pressed row, starts the action mode and
 * enters multiple-choice mode. Later clicks then toggle rows, with the selected ids kept in
 * mSelectedInfoIds, which the adapter's checkAll and unCheckAll also edit. Delete asks for
 * confirmation, sends one delete covering the chosen ids and finishes the action mode, whose
 * teardown clears every check.
 */
package cn.ralvonex.light.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.download.Downloads;
import cn.ralvonex.download.UsuallyDownloadManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;

import java.util.Collection;
import java.util.HashSet;

/**
 * 下载中心
 */
public class DownloadCenterActivity extends ActionBarActivityBase implements ActionMode.Callback,
        AdapterView.OnItemClickListener {

    /**
     * The tokens let the handler's callbacks tell which operation finished, and the query token
     * also lets a pending query be cancelled before a new one starts.
     */
    private static final int QUERY_LIST_TOKEN = 1701;
    private static final int DELETE_LIST_ITEM_TOKEN = 1801;
    private ListView mDownloadListView;
    private EmptyViewHelper mEmptyViewHelper;
    private DownloadAdapter mDownloadAdapter;
    private ThreadListQueryHandler mQueryHandler;
    /**
     * True from the long press that starts the action mode until onDestroyActionMode; clicks
     * toggle rows only while it is set.
     */
    private boolean mMultipleChoiceMode;
    /**
     * Ids of checked rows; the adapter adds to and removes from this same set in checkAll and
     * unCheckAll.
     */
    private HashSet<Long> mSelectedInfoIds;
    private ActionMode mActionMode;
    private CustomMenu.DropDownMenu mSelectionMenu;
    private View mCustomView;
    private View mDownloadLayout;
    private UsuallyDownloadManager mUsuallyDownloadManager;
    /**
     * Does a query refresh of the list.
     */
    private final DownloadAdapter.OnContentChangedListener mContentChangedListener = new DownloadAdapter.OnContentChangedListener() {
        @Override
        public void onContentChanged(DownloadAdapter adapter) {
            startAsyncQuery();
        }
    };
    private MenuItem mDeleteItem;
    /**
     * Set by the long press so that the next item click in multiple-choice mode is swallowed once,
     * leaving the long-pressed row checked.
     */
    private boolean mCreateContextMenu;

    @Override
    public void applyTheme(boolean isResume) {
        super.applyTheme(isResume);
        // The divider drawable and background are re-read on each call, and notifyDataSetChanged
        // makes the visible rows rebind under the new theme.
        int color = StyleUtils.getListDivRes(this);
        mDownloadListView.setDivider(getResources().getDrawable(color));
        mDownloadListView.setDividerHeight(1);
        mDownloadLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_multi_select_menu, menu);
        // The delete item is kept so onNightModeChanged can swap its icon later.
        mDeleteItem = menu.findItem(R.id.delete);
        if (mDeleteItem != null) {
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.downloads_delete));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Works as a toggle: once the selection covers every row it deselects all,
                // otherwise it selects every cached entry; the menu title is refreshed afterwards.
                if (!mDownloadAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                    mDownloadAdapter.checkAll(mSelectedInfoIds);
                } else {
                    mDownloadAdapter.unCheckAll(mSelectedInfoIds);
                }
                updateSelectionMenu();
                break;
            case R.id.delete:
                // With nothing selected, delete does nothing.
                if (mSelectedInfoIds.size() > 0) {
                    confirmDeleteThreadDialog(mSelectedInfoIds, this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mMultipleChoiceMode = false;
        mCreateContextMenu = false;
        // Leaving the action mode unchecks every cached entry and removes their ids, so the next
        // selection starts empty.
        mDownloadAdapter.unCheckAll(mSelectedInfoIds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Outside multiple-choice mode a click does nothing.
        if (mMultipleChoiceMode) {
            if (!mCreateContextMenu) {
                updateItemAtPosition(position);
                updateSelectionMenu();
            } else {
                mCreateContextMenu = false;
            }
        }
    }


    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        if (mDeleteItem != null) {
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.downloads_delete));
        }
    }

    public ActionMode startActionMode() {
        // Passing this as the callback makes onCreateActionMode inflate the delete menu.
        ActionMode actionMode = this.startSupportActionMode(this);
        CustomMenu customMenu = new CustomMenu(this);
        // Setup multi-select menu.
        actionMode.setCustomView(mCustomView);
        View parent = (View) mCustomView.getParent();
        if (this.mUserConfiguration != null && parent != null) {
            parent.setBackgroundResource(StyleUtils.getUpbarViewBackground(this));
        }
        Button selectButton = (Button) mCustomView.findViewById(R.id.selection_menu);
        // The drop-down hangs off the selection button, and updateSelectionMenu sets its title to
        // the current count.
        mSelectionMenu = customMenu.addDropDownMenu(selectButton, R.menu.selection);
        updateSelectionMenu();
        customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Drop-down clicks go through the same handler as the action bar items;
                // mActionMode is assigned by the long-press listener only after this method
                // returns.
                return onActionItemClicked(mActionMode, item);
            }
        });
        return actionMode;
    }

    public void confirmDeleteThreadDialog(final Collection<Long> threadIds, Context context) {
        View customView = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        TextView textView = (TextView) customView.findViewById(R.id.message);
        // The "delete all" wording is used when the selection reaches the row count; otherwise the
        // count is formatted into the message, e.g. 3.
        if (mDownloadAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
            textView.setText(R.string.confirm_delete_all_item);
        } else {
            String sFormat = getResources().getString(R.string.confirm_delete_item);
            textView.setText(String.format(sFormat, threadIds.size()));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(
                R.string.confirm_delete_dialog_title).setCancelable(true).setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs before finish because threadIds is the same set that
                        // finish empties through onDestroyActionMode and unCheckAll; startDelete
                        // builds its where clause from it synchronously.
                        if (threadIds.size() > 0) {
                            startAsyncDelete(threadIds);
                        }
                        mActionMode.finish();
                    }
                }
        ).setNegativeButton(R.string.no, null).setView(customView);
        builder.show();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(this.getString(R.string.download_center_activity_name));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(actionBar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads_center);
        // The manager is handed to the adapter, which gives it to every item view it binds.
        mUsuallyDownloadManager = new UsuallyDownloadManager(getContentResolver(), getPackageName(),
                DownloadCenterActivity.class.getName());
        mDownloadLayout = findViewById(R.id.downloads_layout);
        mDownloadListView = (ListView) findViewById(R.id.downloads_list);
        mDownloadListView.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);
        View empty = findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, empty);
        mEmptyViewHelper.setViewEnabled(false);
        mDownloadListView.setEmptyView(empty);
        mQueryHandler = new ThreadListQueryHandler(getContentResolver());
        // The adapter starts with no cursor and no auto-requery; the list fills when the first
        // query started in onStart completes.
        mDownloadAdapter = new DownloadAdapter(this, null, false);
        mDownloadAdapter.setOnContentChangedListener(mContentChangedListener);
        mDownloadAdapter.setDownloadManager(mUsuallyDownloadManager);
        mDownloadListView.setAdapter(mDownloadAdapter);
        mDownloadListView.setRecyclerListener(mDownloadAdapter);
        mDownloadListView.setOnItemClickListener(this);
        mSelectedInfoIds = new HashSet<>();
        // Inflated with no parent; startActionMode later places it in the action mode.
        mCustomView = LayoutInflater.from(this).inflate(R.layout.action_mode, null);
        // 应用主题配置
        applyThemeWithConfigArg();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requerying on each start makes the list reflect changes made while the activity was
        // stopped.
        startAsyncQuery();

    }

    public void updateItemAtPosition(int position) {
        Cursor cursor = (Cursor) mDownloadListView.getItemAtPosition(position);
        DownloadListItemInfo info = mDownloadAdapter.getItemInfo(cursor);
        // Flips the row's checked flag and mirrors the change in mSelectedInfoIds;
        // notifyDataSetChanged redraws the rows.
        boolean isChecked = !info.isChecked();
        info.setChecked(isChecked);
        mDownloadAdapter.notifyDataSetChanged();
        long downloadId = info.mId;
        if (isChecked) {
            mSelectedInfoIds.add(downloadId);
        } else {
            mSelectedInfoIds.remove(downloadId);
        }
    }

    private void startAsyncDelete(Collection<Long> ids) {
        try {
            startDelete(mQueryHandler, DELETE_LIST_ITEM_TOKEN, ids);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs an AsyncQueryHandler to populate the list of downloads.
     */
    private void startAsyncQuery() {
        try {
            startQueryForAll(mQueryHandler, QUERY_LIST_TOKEN);
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
    }

    /**
     * Joins one "_id=<id>" term per id with OR, e.g. ids 4 and 9 give "_id=4 OR _id=9". An empty
     * collection returns without deleting, and null sends the delete with no selection at all.
     */
    public static void startDelete(AsyncQueryHandler handler, int token, Collection<Long> ids) {
        Uri uri = Downloads.DownloadColumns.CONTENT_URI;

        String where = null;
        if (ids != null) {
            if (ids.isEmpty()) {
                return;
            }
            StringBuilder whereBuilder = new StringBuilder();
            int i = 0;
            for (long id : ids) {
                if (i++ > 0) {
                    whereBuilder.append(" OR ");
                }
                whereBuilder.append("_id").append("=").append(Long.toString(id));
            }
            where = whereBuilder.toString();
        }
        handler.startDelete(token, null, uri, where, null);
    }

    public static void startQueryForAll(AsyncQueryHandler handler, int token) {
        // Cancels a query still waiting under the same token so repeated refreshes do not pile up.
        handler.cancelOperation(token);
        Uri uri = Downloads.DownloadColumns.ALL_DOWNLOADS_CONTENT_URI;
        // Queries the all-downloads URI with no projection, selection or sort order.
        handler.startQuery(token, null, uri, null, null, null, null);
    }

    /**
     * Updates the selection menu with commands based on the number of
     * selections.
     */
    private void updateSelectionMenu() {
        String sFormat = getResources().getString(R.string.number_of_items_selected);
        // The count is formatted into the title, e.g. 2 selected rows fill 2 into the string.
        mSelectionMenu.setTitle(String.format(sFormat, mSelectedInfoIds.size()));
        // Update the "select all" item based on whether everything is already
        // selected.
        MenuItem item = mSelectionMenu.findItem(R.id.action_select_all);
        if (item != null) {
            // The select-all item shows as checked with a deselect label when everything is
            // selected, and as unchecked with a select label otherwise.
            if (mDownloadAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                item.setChecked(true);
                item.setTitle(R.string.deselect_all);
            } else {
                item.setChecked(false);
                item.setTitle(R.string.select_all);
            }
        }
    }

    // Listener for long click
    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // A long press during multiple-choice mode does nothing; otherwise it checks that row,
            // starts the action mode and sets both mode flags.
            if (!mMultipleChoiceMode) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                updateItemAtPosition(info.position);
                mActionMode = startActionMode();
                mMultipleChoiceMode = true;
                mCreateContextMenu = true;
            }

        }
    };

    /**
     * Inner class, so its callbacks reach the adapter, the empty view and startAsyncQuery
     * directly.
     */
    private final class ThreadListQueryHandler extends AsyncQueryHandler {

        @SuppressLint("HandlerLeak")
        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            switch (token) {
                case DELETE_LIST_ITEM_TOKEN:
                    // Reloading after a delete removes the deleted rows from the list, and the
                    // adapter's changeCursor evicts their cache entries.
                    startAsyncQuery();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case QUERY_LIST_TOKEN:
                    // CursorAdapter.changeCursor closes the previous cursor; the empty-view tip is
                    // set only once a result has arrived.
                    mDownloadAdapter.changeCursor(cursor);
                    mEmptyViewHelper.setErrorEmptyView();
                    mEmptyViewHelper.setTipText(R.string.empty_download_center);
                    break;

                default:
                    // Results under any other token are logged and not used.
                    Log.e("download_center", "onQueryComplete called with unknown token " + token);

            }
        }
    }
}
