/*
 * Shows the user's offline downloads in a list fed by a CursorLoader over the offline content URI,
 * and lets the user open, start, stop or delete them. A long press starts a support ActionMode for
 * multi-selection, and the checked row ids are kept in mSelectedInfoIds for the delete flow. Slow
 * operations are wrapped in a TaskData whose type is a CONTEXTMENU_ITEM_* value and run through
 * LoadDataAsyncTaskEx. That task calls onGetAsyncLoadData for the work,
 * onAsyncLoadUpdateDataProcess for published progress, and onGetAsyncLoadDataCompleted with the
 * returned code. The adapter shares mWrongInSDList and calls back into updateEntity for its
 * per-row button.
 */
package cn.ralvonex.light.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.Configuration;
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

/**
 * One object serves as loader callbacks, async task listener, adapter callback, action mode
 * callback and click listener, so all of these paths share the selection set and the mode flags
 * below.
 */
public class DownloadListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AsyncLoadDataListenerEx, DownloadListCallback,
        ActionMode.Callback, AdapterView.OnItemClickListener {
    public static final String START_DOWNLOAD_NOW = "start_download_now";
    /**
     * 添加错误代码常量
     */
    private static final int ERROR_DELETE_DOWNLOADING = 0;
    /**
     * These are result codes returned by onGetAsyncLoadData and switched on in
     * onGetAsyncLoadDataCompleted. The redownload and update cases also return
     * ERROR_DELETE_SUCCESS so that the list is refreshed, and -99 is used as a code that matches
     * none of them and so triggers nothing.
     */
    private static final int ERROR_DELETE_FAIL = 1;
    private static final int ERROR_DELETE_SUCCESS = 2;
    private static final int ERROR_CLEAR_FAIL = 3;
    private static final int ERROR_CLEAR_SUCCESS = 4;
    /**
     * 菜单项常量值
     */
    private static final int CONTEXTMENU_ITEM_OPEN = 0;
    /**
     * These ids are compared with the selected MenuItem id and are reused as the TaskData type, so
     * onGetAsyncLoadData dispatches on the same numbers. OPEN and START are handled at once and
     * never reach the task.
     */
    private static final int CONTEXTMENU_ITEM_DELETE = 1;
    private static final int CONTEXTMENU_ITEM_REDOWNLOAD = 4;
    private static final int CONTEXTMENU_ITEM_START = 5;
    private static final int CONTEXTMENU_ITEM_STOP = 6;
    private static final int CONTEXTMENU_ITEM_UPDATE = 7;
    private static final int CONTEXTMENU_ITEM_CHECK = 10;
    private static final int CONTEXTMENU_ITEM_MOVE = 11;
    /**
     * This is the fixed id under which initLoader registers this fragment as the loader's
     * callbacks on the activity's loader manager.
     */
    private static final int LOADERMANAGER_ID = 101;
    private static final String TAG = DownloadListFragment.class.getSimpleName();
    /**
     * The column projection handed to the CursorLoader. Every row the adapter and
     * DownloadBo.cursor2DownloadBo see is limited to these columns.
     */
    private static final String[] SELECT_ARGS = new String[]{
            "_id",
            "TYPE",
            "TITLE",
            "WRITERID",
            "WRITER",
            "CATEGORYNAME",
            "URL",
            "PAGEINDEX",// 页码号
            "PAGECOUNT",
            "BOOKCHAPTERID",
            "FILEVERSION",
            "DOWNLOADSTATE",
            "DOWNLOADFLAG",
            "TIME_STAMP",
            "USERID",
            "LAST_UPDATETIME",
            "FILE_INDEX",
            "SDOFFLINEID",
            "CATEGORYID",
            "NOTEID",
            "STOPFLAG",
            "USERID",
            "NOTE_TYPE_PUBLISH",
    };
    /*
     * 结果列表
     */
    private final SparseArray<List<String>> mWrongInSDList = new SparseArray<List<String>>();
    /**
     * newInstance sets this field, but onCreate always overwrites it with the application-wide
     * configuration.
     */
    private Configuration mConfiguration;
    private View mContentView;
    private ListView mListView;
    private DownloadCursorAdapter mCursorAdapter;
    private EmptyViewHelper mEmptyViewHelper;
    private MenuItem mDeleteItem;
    /**
     * Non-null only when the application configuration is a ConfigurationEx; it is the value
     * passed to the login lookup, the async tasks and ActivityBuilder.
     */
    private ConfigurationEx configuration;
    /**
     * The long-press listener adds no menu items; it is used only to enter multi-select mode with
     * the pressed row already checked.
     */
    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // While multi-select is already active, a long press does nothing. mCreateContextMenu
            // makes onItemClick skip the next click once, so that click does not toggle the same
            // row straight back.
            if (!mMultipleChoiceMode) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                updateItemAtPosition(info.position);
                mActionMode = startActionMode();
                mMultipleChoiceMode = true;
                mCreateContextMenu = true;
            }
        }
    };
    private ActionMode mActionMode;
    /**
     * This is true from a long press until onDestroyActionMode. While it is set, row clicks toggle
     * selection instead of opening the item.
     */
    private boolean mMultipleChoiceMode;
    private boolean mCreateContextMenu;
    private View mCustomView;
    private CustomMenu.DropDownMenu mSelectionMenu;

    /**
     * This holds the adapter ids of the checked rows. The delete dialog reads it, and it is passed
     * to the adapter's checkAll and unCheckAll.
     */
    private HashSet<Integer> mSelectedInfoIds;

    public DownloadListFragment() {
        mSelectedInfoIds = new HashSet<Integer>();
    }

    /**
     * The adapter starts with no cursor and is filled by onLoadFinished once the loader delivers.
     * onNightModeChanged runs last because it needs mContentView and mListView to be set.
     */
    private void initialView() {
        mListView = (ListView) mContentView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        View emptryView = mContentView.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptryView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptryView);
        mListView.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);
        // mWrongInSDList is passed by reference, so later changes to it reach the adapter once
        // notifyDataSetChanged is called.
        mCursorAdapter = new DownloadCursorAdapter(getActivity(), null, false, mWrongInSDList, this);
        mListView.setAdapter(mCursorAdapter);
        getActivity().getSupportLoaderManager().initLoader(LOADERMANAGER_ID, null, this);
        onNightModeChanged();
    }

    /**
     * Nothing happens when no note can be built from the row. Of the rows that do give a note,
     * only those of type 0 open a note screen; other types are ignored.
     */
    private void openEntity(DownloadBo downloadBo) {
        CommonNoteBase noteBo = EntityUtils.getNoteFromOfflineBo(downloadBo);
        if (noteBo == null) {
            return;
        }
        if (downloadBo.getType() == 0) {
            ActivityBuilder.openNoteActivity(getActivity(), configuration, noteBo);
        }
    }

    /**
     * The configuration set here is replaced in onCreate by ApplicationController's configuration.
     */
    public static DownloadListFragment newInstance(Configuration configuration) {
        DownloadListFragment instance = new DownloadListFragment();
        instance.mConfiguration = configuration;
        return instance;
    }

    /**
     * For example, with three rows checked the title is the number_of_items_selected format filled
     * with 3. The select-all entry switches to "deselect all" whenever the adapter reports
     * check-all mode for the current count.
     */
    private void updateSelectionMenu() {
        String selectionItemNumberFmt = getResources().getString(R.string.number_of_items_selected);
        mSelectionMenu.setTitle(String.format(selectionItemNumberFmt, mSelectedInfoIds.size()));

        MenuItem selectAllItem = mSelectionMenu.findItem(R.id.action_select_all);
        if (selectAllItem != null) {
            if (mCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                selectAllItem.setChecked(true);
                selectAllItem.setTitle(R.string.deselect_all);
            } else {
                selectAllItem.setChecked(false);
                selectAllItem.setTitle(R.string.select_all);
            }
        }
    }

    /**
     * The title names either all items or the count of offids. A which value of 1 is treated as
     * confirmation, and any other button leaves the action mode open.
     */
    public void confirmDeleteThreadDialog(final Collection<Integer> offids, Context c) {
        MessageDialog dialog = new MessageDialog(getActivity());
        if (mCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
            dialog.setTitle(R.string.confirm_delete_all_item);
        } else {
            dialog.setTitle(String.format(getResources().getString(R.string.confirm_delete_item), offids.size()));
        }
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    if (offids.size() > 0) {
                        // The ids are copied into an array before the task starts, so the task
                        // does not read the live set, which onDestroyActionMode passes to
                        // unCheckAll once the mode finishes.
                        Integer[] realInfoIds = new Integer[offids.size()];
                        offids.toArray(realInfoIds);
                        TaskData taskData = new TaskData(CONTEXTMENU_ITEM_DELETE, realInfoIds);
                        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(getActivity(), configuration, DownloadListFragment.this, taskData,
                                getString(R.string.operating));
                        task.execute();
                    }
                    // The action mode is finished even when the set was empty, which resets the
                    // flags and unchecks every row.
                    mActionMode.finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * This is reached both from the action mode menu and from the custom drop-down menu set up in
     * startActionMode. It always returns true, so the click counts as handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all: {
                if (!mCursorAdapter.isCheckAllMode(mSelectedInfoIds.size())) {
                    mCursorAdapter.checkAll(mSelectedInfoIds);
                } else {
                    mCursorAdapter.unCheckAll(mSelectedInfoIds);
                }
                updateSelectionMenu();
                break;
            }
            case R.id.delete:
                if (mSelectedInfoIds.size() > 0) {
                    confirmDeleteThreadDialog(mSelectedInfoIds, getActivity());
                }
                break;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * This receives the list published by the CONTEXTMENU_ITEM_CHECK task and groups SD offline
     * ids by file index. For example, rows (file 2, id 5), (file 2, id 7) and (file 3, id 9) give
     * {2: ["5","7"], 3: ["9"]}. The map is cleared first, so entries from an earlier check do not
     * remain.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... params) {
        List<DownloadBo> downloadOfflineBos = (List<DownloadBo>) params[0];
        mWrongInSDList.clear();
        for (DownloadBo downloadBo : downloadOfflineBos) {
            List<String> offLineIds = mWrongInSDList.get(downloadBo.getFileIndex());
            if (offLineIds == null) {
                offLineIds = new ArrayList<String>();
                mWrongInSDList.put(downloadBo.getFileIndex(), offLineIds);
            }
            offLineIds.add(String.valueOf(downloadBo.getSDOfflineId()));
        }
        mCursorAdapter.notifyDataSetChanged();
    }

    /**
     * The pressed row is turned into a DownloadBo. If the conversion throws or gives null, no
     * action is taken.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo amin = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Cursor cursor = (Cursor) mListView.getItemAtPosition(amin.position);
            DownloadBo downloadBo = null;
            try {
                downloadBo = DownloadBo.cursor2DownloadBo(cursor);
            } catch (Exception e) {
                e.printStackTrace();
                return super.onContextItemSelected(item);
            }
            if (downloadBo == null) {
                return super.onContextItemSelected(item);
            }
            switch (item.getItemId()) {
                case CONTEXTMENU_ITEM_OPEN:
                    openEntity(downloadBo);
                    break;
                case CONTEXTMENU_ITEM_START: {
                    DownloadManager.start(getActivity(), downloadBo);
                    break;
                }
                // Stop, redownload, update, check, move and any other id are run by the async task
                // with the DownloadBo as payload; an unknown id just returns -99 there.
                default:
                    TaskData taskData = new TaskData(item.getItemId(), downloadBo);
                    LoadDataAsyncTask task = new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData, getString(R.string.operating));
                    task.execute();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        if (mConfiguration instanceof ConfigurationEx) {
            configuration = (ConfigurationEx) mConfiguration;
        }
    }

    /**
     * mDeleteItem is kept so that onNightModeChanged can swap its icon for the current mode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.download_multi_select_menu, menu);
            mDeleteItem = menu.findItem(R.id.delete);
            if (mDeleteItem != null) {
                mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(getActivity(), R.drawable.downloads_delete));
            }
        }
        return true;
    }

    /**
     * For example, for user 42 the selection is "(USERID=?)OR (USERID IS NULL OR USERID=0)" with
     * args ["42"]. For a user id of 0 or less, the selection is empty and the args are null, so
     * every row is returned. Rows are always sorted newest first by TIME_STAMP.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = OfflineManager.getArticleContentUri(getActivity());
        String[] selectedUser = null;
        int userId = LoginUserManager.getLoginedUserId(configuration);
        StringBuilder builder = new StringBuilder();
        if (userId > 0) {
            builder.append("(USERID=?)");
            selectedUser = new String[]{String.valueOf(userId)};
            builder.append("OR (USERID IS NULL OR USERID=0)");
        }
        return new CursorLoader(getActivity(), uri, SELECT_ARGS, builder.toString(), selectedUser, "TIME_STAMP DESC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.download_main, null);
        // The custom title view is inflated once here and reused by every action mode that
        // startActionMode opens.
        mCustomView = inflater.inflate(R.layout.action_mode, null);
        initialView();
        return mContentView;
    }

    /**
     * This runs when the mode ends by confirmation or by dismissal. It clears both flags so that
     * clicks open items again, and it unchecks every selected row.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mMultipleChoiceMode = false;
        mCreateContextMenu = false;
        mCursorAdapter.unCheckAll(mSelectedInfoIds);
    }

    /**
     * Each case returns either an Integer code or, for MOVE, the accessor's result.
     * onGetAsyncLoadDataCompleted reads the MOVE result as a Boolean.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object taskData) {
        TaskData data = (TaskData) taskData;
        switch (data.getType()) {
            case CONTEXTMENU_ITEM_DELETE:
                Integer[] infoIds = (Integer[]) data.getObjectData();
                boolean success;
                // retCode reflects only the last id that had row info. For example, if ids [3, 8]
                // are deleted and 8 fails, ERROR_DELETE_FAIL is returned; if no id has info, -99
                // is returned.
                int retCode = -99;
                for (Integer id : infoIds) {
                    DownloadCursorAdapter.DownloadBoInfo info = mCursorAdapter.getItemInfo(id);
                    if (info == null)
                        continue;
                    // A running download is stopped before its row is deleted.
                    if (info.getDownloadState() == DownloadStateEnum.DOWNLOADING) {
                        DownloadManager.stop(getActivity(), info);//停止正在下载的内容
                    }
                    success = (OfflineDBManager.delete(getActivity(), info.getId()));
                    // The note's pictures are removed only when the row was deleted and the note
                    // is a ForumNote.
                    if (success) {
                        CommonNoteBase note = EntityUtils.getNoteFromOfflineBo(info);
                        if (note != null && note instanceof ForumNote) {
                            ForumNote forumNote = (ForumNote) note;
                            DownloadManagerHelper.removeDownloadNotePicture(getActivity(), forumNote.getCategoryId(), forumNote.getNoteId());
                        }
                    }
                    retCode = success ? ERROR_DELETE_SUCCESS : ERROR_DELETE_FAIL;
                }
                return retCode;
            case CONTEXTMENU_ITEM_STOP: {
                DownloadBo downloadBo = (DownloadBo) data.getObjectData();
                DownloadManager.stop(getActivity(), downloadBo);
                return -99;
            }
            case CONTEXTMENU_ITEM_REDOWNLOAD: {
                DownloadBo downloadBo = (DownloadBo) data.getObjectData();
                // Without a network connection, a toast is shown and -99 is returned, so nothing
                // is refreshed.
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    DownloadManager.redownload(getActivity(), downloadBo);
                } else {
                    ContextUtils.showToast(getActivity(), R.string.downloadaddrefuse);
                    return -99;
                }
                return ERROR_DELETE_SUCCESS;
            }
            case CONTEXTMENU_ITEM_UPDATE:
                DownloadManager.resetDownload(getActivity());
                return ERROR_DELETE_SUCCESS;
            // When the SD list is empty, or no entries come back from the accessor, nothing is
            // published and mWrongInSDList keeps its earlier contents.
            case CONTEXTMENU_ITEM_CHECK: {
                List<DownloadBo> cursorList = OfflineDBManager.getDownloadSDList(getActivity());
                if (cursorList == null || cursorList.size() <= 0)
                    return -99;
                cursorList = DownloadDBAccessor.checkDownloadListExists(getActivity(), cursorList);
                if (cursorList != null && cursorList.size() > 0) {
                    task.publishProcessData(cursorList);
                }
                return -99;
            }
            case CONTEXTMENU_ITEM_MOVE: {
                DownloadBo downloadBo = (DownloadBo) data.getObjectData();
                return DownloadDBAccessor.moveOfflineData(getActivity(), downloadBo);
            }
            default:
                return -99;
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
        // MOVE is handled first because its result is a Boolean rather than an Integer code; a
        // false result shows a toast.
        TaskData data = (TaskData) taskData;
        if (data != null && data.getType() == CONTEXTMENU_ITEM_MOVE) {
            if (!(Boolean) result) {
                ContextUtils.showToast(getActivity(), R.string.download_move_failed);
            }
            return;
        }
        if (result == null || !(result instanceof Integer)) {
            return;
        }
        int retCode = (Integer) result;
        if (taskData == null || !(taskData instanceof TaskData))
            return;
        // Only ERROR_DELETE_SUCCESS refreshes the adapter and only ERROR_DELETE_DOWNLOADING shows
        // a toast. Every other code, including -99, does nothing.
        switch (retCode) {
            case ERROR_CLEAR_SUCCESS: {
                break;
            }
            case ERROR_DELETE_SUCCESS: {
                if (mCursorAdapter != null) {
                    mCursorAdapter.notifyDataSetChanged();
                }
                break;
            }
            case ERROR_DELETE_DOWNLOADING:
                ContextUtils.showToast(getActivity(), R.string.downloadrefuse);
                break;
            case ERROR_CLEAR_FAIL:
            case ERROR_DELETE_FAIL:
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While in multi-select mode, a click toggles the row and retitles the menu. The click
        // right after the long press that opened the mode is skipped once instead.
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
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mCursorAdapter != null) {
            mCursorAdapter.swapCursor(null);
        }
    }

    /**
     * This is also called from initialView, so the content and list views must already exist. The
     * other members are checked for null because they may not be created yet.
     */
    @Override
    public void onNightModeChanged() {
        mContentView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
        mListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
        if (mCursorAdapter != null) {
            mCursorAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        if (mDeleteItem != null) {
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(getActivity(), R.drawable.downloads_delete));
        }
    }

    /**
     * This returns null when the host is not an AppCompatActivity, in which case no mode starts
     * and mActionMode stays null.
     */
    public ActionMode startActionMode() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionMode mode = ((AppCompatActivity) activity).startSupportActionMode(DownloadListFragment.this);
            CustomMenu customMenu = new CustomMenu(getActivity());
            mode.setCustomView(mCustomView);
            // The parent of the custom view exists only after setCustomView has attached it; its
            // background is then restyled for the current mode.
            View upbarView = (View) mCustomView.getParent();
            if (upbarView != null) {
                upbarView.setBackgroundResource(StyleUtils.getUpbarViewBackground(getActivity()));
            }
            mSelectionMenu = customMenu.addDropDownMenu((Button) mCustomView.findViewById(R.id.selection_menu), R.menu.selection);
            updateSelectionMenu();
            customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The drop-down choices go through the same handler as the action mode menu,
                    // using the stored mActionMode.
                    return onActionItemClicked(mActionMode, item);
                }
            });
            return mode;
        }
        return null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    /**
     * This is the adapter's callback for a row's button, identified as item_btn. A download that
     * is neither running nor ready is started; otherwise it is stopped.
     */
    @Override
    public void updateEntity(DownloadBo downloadBo, int itemId) {
        if (itemId == R.id.item_btn) {
            if (downloadBo.getDownloadState() != DownloadStateEnum.DOWNLOADING && downloadBo.getDownloadState() != DownloadStateEnum.READY) {
                DownloadManager.start(getActivity(), downloadBo);
            } else {
                DownloadManager.stop(getActivity(), downloadBo);
            }
        }
    }

    // 当选择操作改变时，更新列表项状态
    public void updateItemAtPosition(int position) {
        // This flips the checked flag on the row's info and mirrors the change in mSelectedInfoIds
        // by id. It does not update the menu title; callers call updateSelectionMenu for that.
        Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
        DownloadCursorAdapter.DownloadBoInfo info = mCursorAdapter.getItemInfo(cursor);
        boolean checked = !info.isChecked();
        info.setChecked(checked);
        mCursorAdapter.notifyDataSetChanged();

        int id = info.getId();
        if (checked) {
            mSelectedInfoIds.add(id);
        } else {
            mSelectedInfoIds.remove(id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mCursorAdapter != null) {
            mCursorAdapter.swapCursor(cursor);
        }
        // After every load, the empty view is set to its error state with the empty-download tip,
        // which the list shows whenever the cursor has no rows.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_download);
    }
}
