/*
 * Shows the user's offline downloads in a list fed by a CursorLoader, and lets the user open,
 * start, stop and delete them. A long press enters a multiple-choice action mode: rows are toggled
 * through updateItemAtPosition, which keeps the adapter's checked flags and mSelectedInfoIds in
 * step, and the selection dropdown reflects that count. Heavier work is packed into a TaskData
 * keyed by one of the CONTEXTMENU_ITEM codes and run through LoadDataAsyncTaskEx.
 * onGetAsyncLoadData does the work for each code, and onGetAsyncLoadDataCompleted turns its result
 * code into a toast or a list refresh.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.download.DownloadManager;
import cn.ralvonex.download.DownloadManagerHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.DownloadCursorAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.download.CustomMenu;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.DownloadListCallback;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.offline.DownloadDBAccessor;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.offline.OfflineManager;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.EntityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class DownloadListActivity extends ActionBarActivityBase implements DownloadListCallback, LoaderManager.LoaderCallbacks<Cursor>, AsyncLoadDataListenerEx, ActionMode.Callback, AdapterView.OnItemClickListener {

    private static final String TAG = DownloadListActivity.class.getSimpleName();

    /**
     * Public key; nothing in this class reads or writes it.
     */
    public final static String START_DOWNLOAD_NOW = "start_download_now";

    /**
     * Result codes returned by onGetAsyncLoadData and read in onGetAsyncLoadDataCompleted;
     * ERROR_DELETE_SUCCESS also serves as the success code for redownload and update.
     */
    private static final int ERROR_DELETE_DOWNLOADING = 0;
    private static final int ERROR_DELETE_FAIL = 1;
    private static final int ERROR_DELETE_SUCCESS = 2;
    private static final int ERROR_CLEAR_FAIL = 3;
    private static final int ERROR_CLEAR_SUCCESS = 4;
    /**
     * Loader id passed to initLoader; onCreateLoader builds the same download query whatever id it
     * gets.
     */
    private static final int LOADERMANAGER_ID = 101;
    private DownloadCursorAdapter mCursorAdapter;
    /**
     * Maps a file index to the SD offline ids found by the check task; the adapter gets this same
     * instance in onCreate, so it is cleared and refilled in place rather than replaced.
     */
    private final SparseArray<List<String>> mWrongInSDList = new SparseArray<List<String>>();
    private ConfigurationEx configuration;
    private ListView mListView;
    /**
     * Column projection for the download query; the adapter and DownloadBo.cursor2DownloadBo read
     * rows shaped by it.
     */
    private static final String[] SELECT_ARGS = {"_id", "TYPE", "TITLE", "WRITERID", "WRITER", "CATEGORYNAME", "URL",
            "PAGEINDEX", "PAGECOUNT", "BOOKCHAPTERID", "FILEVERSION", "DOWNLOADSTATE", "DOWNLOADFLAG", "TIME_STAMP", "USERID",
            "LAST_UPDATETIME", "FILE_INDEX", "SDOFFLINEID", "CATEGORYID", "NOTEID", "STOPFLAG", "USERID", "NOTE_TYPE_PUBLISH"};

    private EmptyViewHelper mEmptyViewHelper;
    private CustomMenu.DropDownMenu mSelectionMenu;
    /**
     * True while the selection action mode is active; onItemClick then toggles rows instead of
     * opening them.
     */
    private boolean mMultipleChoiceMode;
    private ActionMode mActionMode;
    /**
     * Set when a long press starts the action mode; the next click handled in choice mode clears
     * it instead of toggling a row.
     */
    private boolean mCreateContextMenu;
    /**
     * Ids of checked rows, mirrored from the adapter's DownloadBoInfo flags; created in onCreate
     * before the adapter and menus use it.
     */
    private HashSet<Integer> mSelectedInfoIds;
    private MenuItem mDeleteItem;
    private View mCustomView;

    /**
     * Only type 0 opens a note screen; other types, and rows whose note cannot be built, are
     * silently ignored.
     */
    private void openEntity(final DownloadBo downloadBo) {
        CommonNoteBase note = EntityUtils.getNoteFromOfflineBo(downloadBo);
        if (note == null) {
            return;
        }

        switch (downloadBo.getType()) {
            case 0: {
                ActivityBuilder.openNoteActivity(this, configuration, note);
                break;
            }
        }
    }

    /**
     * A long press adds no menu entries; it checks the pressed row and starts the selection action
     * mode. A long press while already in that mode does nothing.
     */
    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            if (!mMultipleChoiceMode) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                updateItemAtPosition(info.position);
                // startActionMode runs before mMultipleChoiceMode is set, and its click listener
                // reads mActionMode only when a menu item is clicked, so the field is set by then.
                mActionMode = startActionMode();
                mMultipleChoiceMode = true;
                mCreateContextMenu = true;
            }
        }
    };
    /**
     * Item ids routed by onContextItemSelected and onGetAsyncLoadData; each doubles as the
     * TaskData type for the async task.
     */
    private static final int CONTEXTMENU_ITEM_OPEN = 0;
    private static final int CONTEXTMENU_ITEM_DELETE = 1;
    private static final int CONTEXTMENU_ITEM_REDOWNLOAD = 4;
    private static final int CONTEXTMENU_ITEM_START = 5;
    private static final int CONTEXTMENU_ITEM_STOP = 6;
    private static final int CONTEXTMENU_ITEM_UPDATE = 7;
    private static final int CONTEXTMENU_ITEM_CHECK = 10;
    private static final int CONTEXTMENU_ITEM_MOVE = 11;

    /**
     * Sets the dropdown title to the formatted selected count and flips the select-all entry
     * between select and deselect. isCheckAllMode is asked with that count; when it reports every
     * row checked, the entry reads deselect all and is shown checked.
     */
    private void updateSelectionMenu() {
        String format = getResources().getString(R.string.number_of_items_selected);
        mSelectionMenu.setTitle(String.format(format, mSelectedInfoIds.size()));
        MenuItem item = mSelectionMenu.findItem(R.id.action_select_all);
        if (item != null) {
            if (mCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                item.setChecked(true);
                item.setTitle(R.string.deselect_all);
            } else {
                item.setChecked(false);
                item.setTitle(R.string.select_all);
            }
        }
    }

    @Override
    public void applyTheme(boolean isNightMode) {
        super.applyTheme(isNightMode);
        int dividerId = StyleUtils.getListDivRes(this);
        // The divider drawable is swapped, so its height is set again right after.
        mListView.setDivider(getResources().getDrawable(dividerId));
        mListView.setDividerHeight(1);
        mListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * threadIds is the live selection set; ctx is not read. With everything checked the dialog
     * uses the delete-all title, otherwise the count-formatted one.
     */
    public void confirmDeleteThreadDialog(final Collection<Integer> threadIds, Context ctx) {
        MessageDialog messageDialog = new MessageDialog(this);
        if (mCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
            messageDialog.setTitle(R.string.confirm_delete_all_item);
        } else {
            String confirm = getResources().getString(R.string.confirm_delete_item);
            messageDialog.setTitle(String.format(confirm, threadIds.size()));
        }
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // MessageDialog reports its confirm button as 1
                    case 1:
                        // The ids are copied into an array before mActionMode.finish, because that
                        // ends the mode and onDestroyActionMode passes the same set to unCheckAll.
                        if (threadIds.size() > 0) {
                            Integer[] array = new Integer[threadIds.size()];
                            threadIds.toArray(array);
                            TaskData requestData = new TaskData(CONTEXTMENU_ITEM_DELETE, array);
                            new LoadDataAsyncTaskEx(DownloadListActivity.this, configuration, DownloadListActivity.this, requestData,
                                    getString(R.string.operating)).execute();
                        }
                        // The action mode ends on confirm even when nothing was queued.
                        mActionMode.finish();
                        break;
                }
            }
        });
        messageDialog.show();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.my_download));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(ab, true);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every item reports handled by returning true, including unknown ids.
        switch (item.getItemId()) {
            case R.id.action_select_all:
                if (!mCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                    mCursorAdapter.checkAll(mSelectedInfoIds);
                } else {
                    mCursorAdapter.unCheckAll(mSelectedInfoIds);
                }
                updateSelectionMenu();
                break;
            case R.id.delete:
                // An empty selection opens no dialog, so a zero-item delete never reaches the
                // task.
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
    public void onAsyncLoadUpdateDataProcess(final Object data, final Object... lParams) {
        // lParams[0] must be a List of DownloadBo, the shape that the check branch of
        // onGetAsyncLoadData passes to publishProcessData.
        List<DownloadBo> sdWrongList = (List<DownloadBo>) lParams[0];
        mWrongInSDList.clear();
        List<String> list;
        // Groups SD offline ids by file index; for example two rows with file index 2 and ids 5
        // and 9 give key 2 mapped to the strings 5 and 9.
        for (DownloadBo downloadBo : sdWrongList) {
            list = mWrongInSDList.get(downloadBo.getFileIndex());
            if (list == null) {
                list = new ArrayList<String>();
                mWrongInSDList.put(downloadBo.getFileIndex(), list);
            }
            list.add(String.valueOf(downloadBo.getSDOfflineId()));
        }
        // The adapter holds this same SparseArray, so a redraw is enough for it to see the new
        // contents.
        mCursorAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        DownloadBo downloadBo;
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Cursor cursor = (Cursor) mListView.getItemAtPosition(info.position);
            // A row that cannot be turned into a DownloadBo falls through to the superclass
            // unhandled.
            try {
                downloadBo = DownloadBo.cursor2DownloadBo(cursor);
            } catch (Exception e) {
                e.printStackTrace();
                return super.onContextItemSelected(item);
            }
            if (downloadBo == null) {
                return super.onContextItemSelected(item);
            }
            // Open and start run directly; every other id is handed to the async task with the
            // single DownloadBo as payload.
            switch (item.getItemId()) {
                case CONTEXTMENU_ITEM_OPEN:
                    openEntity(downloadBo);
                    break;
                case CONTEXTMENU_ITEM_START:
                    DownloadManager.start(this, downloadBo);
                    break;
                default:
                    TaskData data = new TaskData(item.getItemId(), downloadBo);
                    new LoadDataAsyncTaskEx(this, configuration, this, data, getString(R.string.operating)).execute();
                    break;
            }
        }
        // The superclass result is returned even after this method has acted on the item.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        // The selection set must exist before the adapter, the action mode or updateSelectionMenu
        // read it.
        mSelectedInfoIds = new HashSet<Integer>();
        setContentView(R.layout.download_main);
        // Inflated once and reused as the custom view of every action mode that startActionMode
        // opens.
        mCustomView = getLayoutInflater().inflate(R.layout.action_mode, null);
        configuration = ApplicationController.getConfiguration(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        // The empty view starts disabled; onLoadFinished sets its text and state after each load.
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
        mListView.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);

        // The adapter starts with no cursor; the loader started below supplies one through
        // onLoadFinished.
        mCursorAdapter = new DownloadCursorAdapter(this, null, false, mWrongInSDList, this);
        mListView.setAdapter(mCursorAdapter);
        getSupportLoaderManager().initLoader(LOADERMANAGER_ID, null, this);
        // Runs last, once mListView and mEmptyViewHelper exist.
        applyThemeWithConfigArg();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_multi_select_menu, menu);
        mDeleteItem = menu.findItem(R.id.delete);
        if (mDeleteItem != null) {
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.downloads_delete));
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Uri uri = OfflineManager.getArticleContentUri(this);
        final int userId = LoginUserManager.getLoginedUserId(configuration);
        StringBuilder builder = new StringBuilder();
        String[] selectionargs = null;
        // For a logged-in user, say id 42, the selection becomes (USERID=?)OR (USERID IS NULL OR
        // USERID=0) with argument 42, matching that user's rows plus rows with no owner. Without a
        // login the selection string stays empty and the arguments stay null.
        if (userId > 0) {
            builder.append("(USERID=?)");
            selectionargs = new String[]{String.valueOf(userId)};
            builder.append("OR (USERID IS NULL OR USERID=0)");
        }
        // Newest downloads come first by TIME_STAMP.
        return new CursorLoader(this, uri, SELECT_ARGS, builder.toString(), selectionargs, "TIME_STAMP DESC");
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether through finish or a back press, so both flags reset
        // and every row is unchecked.
        mMultipleChoiceMode = false;
        mCreateContextMenu = false;
        mCursorAdapter.unCheckAll(mSelectedInfoIds);
    }

    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask asyncTask, final Object data) {
        // -99 is the default code for branches that set none (stop, check, and redownload without
        // a network), and onGetAsyncLoadDataCompleted ignores it.
        int resultCode = -99;
        TaskData taskData = (TaskData) data;
        switch (taskData.getType()) {
            case CONTEXTMENU_ITEM_DELETE:
                Integer[] items = (Integer[]) taskData.getObjectData();
                // resultCode holds the outcome of the last id processed; for ids 3 and 7 where 3
                // deletes and 7 fails, the result is ERROR_DELETE_FAIL and no refresh follows. Ids
                // the adapter no longer knows are skipped.
                for (Integer integer : items) {
                    final DownloadCursorAdapter.DownloadBoInfo info = mCursorAdapter.getItemInfo(integer);
                    if (info != null) {
                        // An active download is stopped before its database row is removed.
                        if (info.getDownloadState() == DownloadStateEnum.DOWNLOADING) {
                            DownloadManager.stop(this, info);
                        }
                        boolean result = OfflineDBManager.delete(DownloadListActivity.this, info.getId());
                        // Cached note pictures are removed only for forum notes, and only once the
                        // row delete has succeeded.
                        if (result) {
                            CommonNoteBase commonNoteBase = EntityUtils.getNoteFromOfflineBo(info);
                            if (commonNoteBase != null && commonNoteBase instanceof ForumNote) {
                                ForumNote forumNote = (ForumNote) commonNoteBase;
                                DownloadManagerHelper.removeDownloadNotePicture(this, forumNote.getCategoryId(), forumNote.getNoteId());
                            }
                        }
                        resultCode = result ? ERROR_DELETE_SUCCESS : ERROR_DELETE_FAIL;
                    }
                }
                break;
            case CONTEXTMENU_ITEM_REDOWNLOAD:
                DownloadBo downloadBo = (DownloadBo) taskData.getObjectData();
                // Without a network the redownload is refused with a toast and the code stays -99.
                if (ContextUtils.checkNetworkConnection(DownloadListActivity.this)){
                    DownloadManager.redownload(DownloadListActivity.this, downloadBo);
                    resultCode = ERROR_DELETE_SUCCESS;
                }else{
                    ContextUtils.showToast(DownloadListActivity.this, R.string.downloadaddrefuse);
                }
                break;
            case CONTEXTMENU_ITEM_STOP:
                DownloadManager.stop(this, (DownloadBo) taskData.getObjectData());
                break;
            case CONTEXTMENU_ITEM_CHECK:
                List<DownloadBo> lists = OfflineDBManager.getDownloadSDList(this);
                // A null or empty SD list skips the existence check, and nothing is published when
                // that check finds no rows.
                if (lists != null && lists.size() > 0) {
                    List<DownloadBo> downloadSDList = DownloadDBAccessor.checkDownloadListExists(DownloadListActivity.this, lists);
                    if (downloadSDList != null && downloadSDList.size() > 0) {
                        asyncTask.publishProcessData(downloadSDList);
                    }
                }
                break;
            case CONTEXTMENU_ITEM_UPDATE:
                DownloadManager.resetDownload(this);
                resultCode = ERROR_DELETE_SUCCESS;
                break;
            case CONTEXTMENU_ITEM_MOVE:
                // Move returns its own result, which must be a Boolean, instead of an int code.
                return DownloadDBAccessor.moveOfflineData(DownloadListActivity.this, (DownloadBo) taskData.getObjectData());
        }
        return resultCode;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(final Object data) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(final Object data, final Object result) {
        TaskData rqd = (TaskData) data;
        // Move is handled first because its result is a Boolean, while every other type yields an
        // Integer code.
        if (rqd != null && rqd.getType() == CONTEXTMENU_ITEM_MOVE) {
            if (! (Boolean)result) {
                ContextUtils.showToast(DownloadListActivity.this, R.string.download_move_failed);
            }
            return;
        }
        if (result != null && result instanceof Integer) {
            int resultInt = (Integer) result;
            if (data != null && data instanceof TaskData) {
                switch (resultInt) {
                    case ERROR_DELETE_DOWNLOADING:
                        ContextUtils.showToast(DownloadListActivity.this, R.string.downloadrefuse);
                        break;
                    // Success only redraws the list; the loader's cursor supplies any row changes.
                    case ERROR_DELETE_SUCCESS:
                        if (mCursorAdapter != null) {
                            mCursorAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In choice mode a click toggles a row, except the single click that clears the long-press
        // flag. Outside choice mode it opens the row.
        if (mMultipleChoiceMode) {
            if (!mCreateContextMenu) {
                updateItemAtPosition(position);
                updateSelectionMenu();
            } else {
                mCreateContextMenu = false;
            }
        } else {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            DownloadBo downloadBo = DownloadBo.cursor2DownloadBo(cursor);
            openEntity(downloadBo);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if (mCursorAdapter != null) {
            // Detaching the cursor keeps the adapter from reading a cursor the loader is about to
            // release.
            mCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onNightModeChanged() {
        // The delete icon is themed, so it is refreshed along with the list whenever the mode
        // flips.
        applyThemeWithConfigArg();
        if (mCursorAdapter != null) {
            mCursorAdapter.notifyDataSetChanged();
        }
        if (mDeleteItem != null) {
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.downloads_delete));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action buttons
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the first visible row under this key.
        bundle.putInt("listview_loaction", mListView.getFirstVisiblePosition());
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu is filled once in onCreateActionMode and never changed
        // afterwards.
        return false;
    }

    /**
     * Opens the support action mode with this activity as callback and installs the shared custom
     * view. It also builds a fresh selection dropdown, whose clicks are sent to
     * onActionItemClicked.
     */
    public ActionMode startActionMode() {
        ActionMode actionMode = startSupportActionMode(DownloadListActivity.this);
        CustomMenu customMenu = new CustomMenu(this);
        actionMode.setCustomView(mCustomView);
        View customParent = (View) mCustomView.getParent();
        // The custom view's parent can be null, so the themed background is only set when one
        // exists.
        if (customParent != null) {
            customParent.setBackgroundResource(StyleUtils.getUpbarViewBackground(this));
        }
        mSelectionMenu = customMenu.addDropDownMenu((Button) mCustomView.findViewById(R.id.selection_menu), R.menu.selection);
        // mSelectionMenu has just been replaced, so the title and select-all state are filled in
        // before the mode is shown.
        updateSelectionMenu();
        customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onActionItemClicked(mActionMode, item);
            }
        });
        return actionMode;
    }

    @Override
    public void updateEntity(DownloadBo downloadBo, int menuItemId) {
        // The row button toggles: downloads that are DOWNLOADING or READY are stopped, and any
        // other state is started.
        if (menuItemId == R.id.item_btn) {
            if (downloadBo.getDownloadState() == DownloadStateEnum.DOWNLOADING
                    || downloadBo.getDownloadState() == DownloadStateEnum.READY) {
                DownloadManager.stop(DownloadListActivity.this, downloadBo);
            } else {
                DownloadManager.start(DownloadListActivity.this, downloadBo);
            }
        }
    }

    public void updateItemAtPosition(int position) {
        Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
        // The checked flag lives on the adapter's DownloadBoInfo; flipping it and then adding or
        // removing the id keeps mSelectedInfoIds in step with what the rows show.
        DownloadCursorAdapter.DownloadBoInfo info = mCursorAdapter.getItemInfo(cursor);
        boolean checked = !info.isChecked();
        info.setChecked(checked);
        mCursorAdapter.notifyDataSetChanged();
        int infoID = info.getId();
        if (checked) {
            mSelectedInfoIds.add(infoID);
        } else {
            mSelectedInfoIds.remove(infoID);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mCursorAdapter != null) {
            // The swapped-in cursor drives the rows; the list view shows the empty view when it
            // has none.
            mCursorAdapter.swapCursor(cursor);
        }
        // The empty view gets its error style and the no-downloads text after every load, whether
        // or not rows came back.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_download);

    }

}
