/*
 * Shows a board's members in an expandable, pull-to-refresh list, loads them page by page from the
 * server, and lets a manager select members and remove them. onCreate reads the board, the manager
 * flag and the manager list from the Intent, builds the views, then either restores a saved list
 * or starts the first page load. Each load or delete runs as a LoadDataAsyncTaskEx, and the type
 * in its TaskData picks both the network work in onGetAsyncLoadData and the UI update in
 * onAsyncLoadUpdateDataProcess. A long press, or the manage menu item, starts an action mode in
 * which child taps toggle entries in mSelectedInfoIds; ending that mode clears every check. A
 * changed true name reported by the user-info screen is written into the list and handed back to
 * the caller in finish.
 */
package cn.ralvonex.light.microbbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ModuleManager;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicroBBSMemberExpandableAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsMemberInfo;
import cn.ralvonex.light.bo.MicrobbsUserList;
import cn.ralvonex.light.bo.SecretMicrobbsUserCard;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.download.CustomMenu;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MicroBBSMemberListActivity extends ActionBarActivityBase implements AsyncLoadDataListenerEx, ActionMode.Callback, AdapterView.OnItemClickListener {
    private final String tag = MicroBBSMemberListActivity.class.getSimpleName();
    /**
     * Task type codes stored in TaskData. onGetAsyncLoadData and onAsyncLoadUpdateDataProcess
     * branch on them, and any other value makes both do nothing.
     */
    private final static int loadingMembers = 1;
    private final static int deletedMembers = 2;
    private PullToRefreshListView listView;
    private AvatarAdapterHelper avatarAdapterHelper;
    private EmptyViewHelper mEmptyViewHelper;
    private Configuration configuration;
    private MicrobbsBo microbbsBo;
    private MicroBBSMemberExpandableAdapter memberListExpandableAdapter;
    /**
     * Next page to request on pull-up. It becomes 2 after each first-page load and rises by one
     * after every successful page.
     */
    private int pageNo = 1;
    /**
     * Page length used to detect the last page. The request in onGetAsyncLoadData passes the
     * literal 20, so keep the two equal.
     */
    private final int pageSize = 20;
    /**
     * Members loaded so far, in page order. This list is handed to the adapter, saved in the
     * instance state and walked by the selection helpers, so it is changed in place and never
     * replaced.
     */
    private final List<Entity> mlist = new ArrayList<>();
    /**
     * Pull mode that was in force before selection mode disabled pulling; onDestroyActionMode puts
     * it back.
     */
    private PullToRefreshBase.Mode mRefreshMode;
    private boolean mMultipleChoiceMode;
    private ActionMode mActionMode;
    /**
     * User IDs of checked members. Because it is a set, checking the same member twice keeps one
     * entry.
     */
    private HashSet<Long> mSelectedInfoIds;
    private View mCustomView;
    private CustomMenu.DropDownMenu mSelectionMenu;
    private MenuItem mDeleteItem;
    private int userId = 0;     //用于返回主页面需要刷新的用户Id
    private String userTrueName = null; //用于返回主页面需要刷新的用户True Name
    private boolean isUserTrueNameChanged = false;                  //用于判断用户真是姓名是否改变
    private boolean mIsManager = false;     //用于判断是否为管理员， 如果为管理员则为多选模式
    /**
     * Managers passed in through the Intent extra "managers". checkManagerMember converts them
     * into the adapter's manager list.
     */
    private List<ModuleManager> mManageList;

    /**
     * Must run after mIsManager has been read from the Intent, because both the manager title and
     * the context-menu hookup depend on it.
     */
    private void initView() {
        if (mIsManager) {
            getSupportActionBar().setTitle("成员管理");
        }
        mSelectedInfoIds = new HashSet<>();
        // Inflated once here and reused as the custom view of every action mode started later.
        mCustomView = LayoutInflater.from(this).inflate(R.layout.action_mode, null);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setGroupIndicator(null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                // Pull-down always reloads from page 1, which replaces mlist instead of appending
                // to it.
                onRefreshData(1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                // Pull-up asks for pageNo, the page after the last one loaded.
                onRefreshData(pageNo, false);
            }
        });
        // Only managers get the context-menu listener, so only they can enter selection mode by
        // long press.
        if (mIsManager) {
            listView.getRefreshableView().setOnCreateContextMenuListener(mCreateContextMenuListener);
        }
        mRefreshMode = listView.getMode();
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes group taps, so a tap never collapses a group and the
                // list stays fully expanded.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mMultipleChoiceMode) {
                    // Children of group 0 cannot be toggled in selection mode; taps there are
                    // ignored.
                    if (groupPosition != 0) {
                        updateItemAtPosition(groupPosition, childPosition);
                        updateSelectionMenu();
                    }
                } else {
                    final MicrobbsMemberInfo microbbsUserCard = (MicrobbsMemberInfo) memberListExpandableAdapter.getChild(groupPosition, childPosition);
                    // Permission value 3 opens the user-card screen for a result, which can report
                    // a changed true name back in onActivityResult. Any other permission opens the
                    // plain profile page with only the ID and user name filled in.
                    if (microbbsBo.getPermission() == 3) {
                        Intent intent = new Intent(MicroBBSMemberListActivity.this, SecretMicroBBSUserInfoActivity.class);
                        intent.putExtra("constant_data", microbbsBo);
                        intent.putExtra("constant_usercard", microbbsUserCard);
                        startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_UPDATEUSERCARD);
                    } else {
                        User user = new User();
                        user.setLoginId(microbbsUserCard.getUserId());
                        user.setUserName(microbbsUserCard.getUserName());
                        ActivityBuilder.showMyProfileActivity(MicroBBSMemberListActivity.this, user);
                    }
                }
                return true;
            }
        });
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        // The empty view starts inactive. The load callbacks switch it to the error view, with a
        // tip, once a load ends.
        mEmptyViewHelper.setViewEnabled(false);
        listView.setEmptyView(emptyView);
        applyThemeWithConfigArg();
    }

    /**
     * Both branches queue the same TaskData; showDialog only adds the loading message, which
     * onCreate uses for the first load.
     */
    private void onRefreshData(int startPageIndex, boolean showDialog) {
        if (showDialog) {
            TaskData taskData = new TaskData(loadingMembers, startPageIndex);
            (new LoadDataAsyncTaskEx(this, configuration, this, taskData, getString(R.string.loading))).execute();
        } else {
            TaskData taskData = new TaskData(loadingMembers, startPageIndex);
            (new LoadDataAsyncTaskEx(this, configuration, this, taskData)).execute();
        }
    }

    /**
     * Returns true only when a saved member list exists, though the page number is read in either
     * case. Clearing mlist before adding keeps the second call, from onRestoreInstanceState, from
     * doubling the entries.
     */
    @SuppressWarnings("unchecked") private boolean restoreInstanceState(Bundle savedInstanceState) {
        pageNo = savedInstanceState.getInt("instance_page_index");
        List<Entity> listData = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        if (listData != null) {
            mlist.clear();
            mlist.addAll(listData);
            if (memberListExpandableAdapter == null) {
                memberListExpandableAdapter = new MicroBBSMemberExpandableAdapter(this);
                memberListExpandableAdapter.setAvatarAdapterHelper(avatarAdapterHelper);
                memberListExpandableAdapter.setMemberList(mlist);
                // A new adapter gets a manager list rebuilt from mManageList, because the saved
                // state holds only mlist.
                memberListExpandableAdapter.setManageList(checkManagerMember());
                listView.setAdapter(memberListExpandableAdapter);
            } else {
                memberListExpandableAdapter.notifyDataSetChanged();
            }
            expandListview(listView.getRefreshableView(), true);
            return true;
        }
        return false;
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        /* Always call the superclass so it can restore the view hierarchy */
        super.onRestoreInstanceState(savedInstanceState);
    }

    @SuppressWarnings("unchecked") @Override protected void onCreate(Bundle savedInstanceState) {
        /* Call through to the super class and then restore any saved state. */
        super.onCreate(savedInstanceState);

        // The extras are read before the null check and before initView, since initView reads
        // mIsManager.
        microbbsBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");
        mIsManager = getIntent().getBooleanExtra("constant_is_manager", false);
        mManageList = (List<ModuleManager>) getIntent().getSerializableExtra("managers");
        // Without a board there is nothing to load, so the screen closes before any view is set.
        if (microbbsBo == null) {
            finish();
            return;
        }
        setContentView(R.layout.secret_microbbs_member_list);

        avatarAdapterHelper = new AvatarAdapterHelper(this);
        configuration = ApplicationController.getConfiguration(this);

        initView();

        // A restored list skips the network load; otherwise page 1 is fetched with a progress
        // dialog.
        if (savedInstanceState != null && restoreInstanceState(savedInstanceState)) {
            return;
        }

        onRefreshData(1, true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.manage) {
            // Long-clicking the list fires its context-menu listener, which starts selection mode
            // in the same way a manager's long press does.
            listView.getRefreshableView().performLongClick();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks every group the adapter reports and expands or collapses each one. Every caller passes
     * true after a data or theme change, which keeps all members visible.
     */
    private void expandListview(ExpandableListView expandableListView, boolean isExpand) {
        int groupCount = memberListExpandableAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (isExpand) {
                expandableListView.expandGroup(i);
            } else {
                expandableListView.collapseGroup(i);
            }
        }
    }

    /**
     * A canceled load still ends the pull indicator and shows the empty view with its member tip.
     */
    @Override public void onGetAsyncLoadDataCanceled(Object userData) {
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_microBBSmember);
        listView.onRefreshComplete();
    }

    /**
     * Only ends the pull animation and sets up the empty view. The member tip is added only when
     * the response succeeded.
     */
    @Override public void onGetAsyncLoadDataCompleted(Object userData, Object result) {
        listView.onRefreshComplete();
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (result != null && clientRecvObject.isSuccess()) {
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.empty_microBBSmember);
        } else {
            mEmptyViewHelper.setErrorEmptyView();
        }
    }

    @Override public void onAsyncLoadUpdateDataProcess(Object userData, Object... values) {
        // Receives the value published from onGetAsyncLoadData. values[0] is the server response,
        // which may be null.
        final TaskData taskData = (TaskData) userData;
        ClientRecvObject clientRecvObject = (ClientRecvObject) values[0];
        if (taskData.getType() == loadingMembers) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // The requested page number travels in the TaskData, so the result knows whether
                // to replace mlist or append to it.
                int startPageIndex = (Integer) taskData.getObjectData();
                List<SecretMicrobbsUserCard> userCardsList = ((MicrobbsUserList) clientRecvObject.getClientData()).getUserList();
                // Manager entries are rebuilt for every page, but only a newly created adapter
                // takes them; later pages leave the adapter's manager list unchanged.
                List<Entity> entityList = this.checkManagerMember();
                List<MicrobbsMemberInfo> infoList = new ArrayList<>();
                if (userCardsList != null) {
                    for (SecretMicrobbsUserCard userCard : userCardsList) {
                        MicrobbsMemberInfo microbbsMemberInfo = new MicrobbsMemberInfo(userCard);
                        infoList.add(microbbsMemberInfo);
                    }
                }
                if (startPageIndex == 1) {
                    pageNo = 1;
                    mlist.clear();
                    mlist.addAll(infoList);
                } else {
                    mlist.addAll(infoList);
                }
                // Example: 45 members arrive as pages of 20, 20 and 5. pageNo goes 2, 3, 4, and
                // the third, short page stops the loading footer.
                pageNo++;
                if (infoList.size() < pageSize) {
                    listView.stopLoadingFooterDynamical();
                }
                // The adapter is created on the first successful load. Later loads change mlist in
                // place and only notify the adapter.
                if (memberListExpandableAdapter == null) {
                    memberListExpandableAdapter = new MicroBBSMemberExpandableAdapter(this);
                    memberListExpandableAdapter.setAvatarAdapterHelper(avatarAdapterHelper);
                    memberListExpandableAdapter.setMemberList(mlist);
                    memberListExpandableAdapter.setManageList(entityList);
                    listView.setAdapter(memberListExpandableAdapter);
                } else {
                    memberListExpandableAdapter.notifyDataSetChanged();
                }
                expandListview(listView.getRefreshableView(), true);
            }
        } else if (taskData.getType() == deletedMembers) {
            // A failed removal shows the server's error message. A successful one shows a toast
            // and sets the list refreshing.
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            } else {
                ContextUtils.showToast(this, R.string.microbbs_delete_members_success);
                listView.setRefreshing(false);
            }
        }
    }

    /**
     * Does the network work for the task type, publishes the response for the update step, and
     * also returns it as the task result.
     */
    @Override public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
        final TaskData taskData = (TaskData) object;
        ClientRecvObject clientRecvObject = null;
        if (taskData.getType() == loadingMembers) {
            int startIndex = (Integer) taskData.getObjectData();
            // Permission value 3 sends 1 as the manager flag of the member request; anything else
            // sends 0.
            int isManager = microbbsBo.getPermission() == 3 ? 1 : 0;
            clientRecvObject = MicrobbsConnector.getMicrobbsMembers(this, microbbsBo.getId(), -1, startIndex,
                    20, isManager, LoginUserManager.getLoginUser(configuration));
            loadDataAsyncTask.publishProcessData(clientRecvObject);
        } else if (taskData.getType() == deletedMembers) {
            // For deletions, the TaskData carries the comma-joined ID string built in
            // deleteMembers.
            String id = (String) taskData.getObjectData();
            clientRecvObject = SecretMicrobbsConnector.removeMember(this, microbbsBo.getId(), id, LoginUserManager.getLoginUser(configuration));
            loadDataAsyncTask.publishProcessData(clientRecvObject);
        }
        return clientRecvObject;
    }

    /**
     * Saves the next page number and the loaded members. The cast relies on mlist being an
     * ArrayList, and every entry must be serializable for the save to succeed.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("instance_page_index", pageNo);
        outState.putSerializable("instance_data", (Serializable) mlist);
    }

    /**
     * Only an OK result from the user-card screen matters. Its boolean "constant_data" says
     * whether a true name changed.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ActivityBuilder.ACTIVITY_RESULT_UPDATEUSERCARD) {
            isUserTrueNameChanged = data.getExtras().getBoolean("constant_data");
            if (isUserTrueNameChanged) {
                userId = data.getExtras().getInt("constant_userid");
                userTrueName = data.getExtras().getString("constant_username");
                // Every loaded entry with the returned user ID gets the new name, and the view is
                // refreshed for each match. The ID and name are also kept so that finish can pass
                // them back.
                for (Entity entity : mlist) {
                    SecretMicrobbsUserCard microbbsMemberInfo = (SecretMicrobbsUserCard) entity;
                    if (microbbsMemberInfo.getUserId() == userId) {
                        microbbsMemberInfo.setUserTrueName(userTrueName);
                        memberListExpandableAdapter.notifyDataSetChanged();
                        expandListview(listView.getRefreshableView(), true);
                    }
                }
            }
        }
    }

    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.microbbs_members_list));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(actionBar, true);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Builds the action bar menu for selection mode and keeps the delete item so that
     * onNightModeChanged can re-tint its icon.
     */
    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getMenuInflater().inflate(R.menu.download_multi_select_menu, menu);
        mDeleteItem = menu.findItem(R.id.delete);
        if (mDeleteItem != null)
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.downloads_delete));
        return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    /**
     * Reached from the action bar and, through the listener set in startActionMode, from the
     * selection drop-down. Select-all works as a toggle: when everything counts as selected it
     * clears all checks, otherwise it checks all.
     */
    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all: {
                if (isCheckAllMode(mSelectedInfoIds.size())) {
                    unCheckAll(mSelectedInfoIds);
                } else {
                    checkAll(mSelectedInfoIds);
                }
                updateSelectionMenu();
                break;
            }
            case R.id.delete: {
                if (mSelectedInfoIds.size() > 0) {
                    this.deleteMembers();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Joins the selected IDs with commas and trims the last comma. For IDs 7 and 12 the builder
     * holds "7,12," and the result is "7,12", in whatever order the set yields them. The empty
     * check keeps substring from being called with an end of -1.
     */
    private void deleteMembers() {
        if (mSelectedInfoIds.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : mSelectedInfoIds) {
            builder.append(id);
            builder.append(",");
        }
        final String usersIds = builder.toString().substring(0, builder.length() - 1);
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.remove_mircobbs_member);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Only a click value of 1 removes members. Ending the action mode first unchecks
                // every member and empties the set, but usersIds was already captured above.
                if (which == 1) {
                    mActionMode.finish();
                    TaskData taskData = new TaskData(deletedMembers, usersIds);
                    (new LoadDataAsyncTaskEx(MicroBBSMemberListActivity.this, configuration, MicroBBSMemberListActivity.this,
                            taskData, getString(R.string.microbbs_delete_members))).execute();
                }
            }
        });
        dialog.show();
    }

    /* MULTIPLE SELECTION */
    private void updateSelectionMenu() {
        // Shows how many IDs are selected and switches the select-all item between select and
        // deselect. It reads mSelectionMenu, so it runs only once an action mode exists.
        String format = getResources().getString(R.string.number_of_items_selected);
        mSelectionMenu.setTitle(String.format(format, mSelectedInfoIds.size()));

        MenuItem item = mSelectionMenu.findItem(R.id.action_select_all);
        if (item != null) {
            if (isCheckAllMode(mSelectedInfoIds.size())) {
                item.setChecked(true);
                item.setTitle(R.string.deselect_all);
            } else {
                item.setChecked(false);
                item.setTitle(R.string.select_all);
            }
        }
    }

    /**
     * Compares against all loaded members. With 45 loaded, 45 selected gives true and 44 gives
     * false, and an empty list with nothing selected also counts as all selected.
     */
    public boolean isCheckAllMode(int selectedSize) {
        int listSize = mlist.size();
        return selectedSize >= listSize;
    }

    /**
     * Marks every loaded member checked and adds each user ID; the set drops any ID already
     * present. Returns mlist itself, not a copy.
     */
    public Collection<Entity> checkAll(Collection<Long> checkedList) {
        Collection<Entity> allList = mlist;

        for (Entity entity : allList) {
            MicrobbsMemberInfo info = (MicrobbsMemberInfo) entity;
            info.setChecked(true);
            checkedList.add((long) info.getUserId());
        }
        memberListExpandableAdapter.notifyDataSetChanged();
        expandListview(listView.getRefreshableView(), true);
        return allList;
    }

    /**
     * Mirror of checkAll. It skips the view refresh when no adapter exists yet.
     */
    public Collection<Entity> unCheckAll(Collection<Long> checkedList) {
        Collection<Entity> allList = mlist;
        for (Entity entity : allList) {
            MicrobbsMemberInfo info = (MicrobbsMemberInfo) entity;
            info.setChecked(false);
            checkedList.remove((long) info.getUserId());
        }
        if (memberListExpandableAdapter != null) {
            memberListExpandableAdapter.notifyDataSetChanged();
            expandListview(listView.getRefreshableView(), true);
        }
        return allList;
    }

    /**
     * Flips one child's checked flag and keeps mSelectedInfoIds in step with it; a null child is
     * ignored.
     */
    public void updateItemAtPosition(int groupPosition, int childPosition) {
        final MicrobbsMemberInfo info = (MicrobbsMemberInfo) memberListExpandableAdapter.getChild(groupPosition, childPosition);
        if (info == null) {
            return;
        }
        boolean checked = !info.isChecked();
        info.setChecked(checked);
        memberListExpandableAdapter.notifyDataSetChanged();
        expandListview(listView.getRefreshableView(), true);
        long id = info.getUserId();
        if (checked) {
            mSelectedInfoIds.add(id);
        } else {
            mSelectedInfoIds.remove(id);
        }
    }

    /**
     * Leaving selection mode restores the saved pull mode and clears every check and selected ID,
     * so the next action mode starts empty.
     */
    @Override public void onDestroyActionMode(ActionMode mode) {
        mMultipleChoiceMode = false;
        listView.setMode(mRefreshMode);
        unCheckAll(mSelectedInfoIds);
    }

    private final View.OnCreateContextMenuListener mCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The flag stops a second long press from starting another action mode, and pulling
            // stays disabled while members are being selected.
            if (!mMultipleChoiceMode) {
                mRefreshMode = listView.getMode();
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                mActionMode = startActionMode();
                mMultipleChoiceMode = true;
            }
        }
    };

    public ActionMode startActionMode() {
        ActionMode actionMode = startSupportActionMode(this);
        CustomMenu customDropdownMenu = new CustomMenu(this);
        actionMode.setCustomView(mCustomView);
        View parent = (View) mCustomView.getParent();
        // The styled background is applied only when mUserConfiguration is set and the custom view
        // is already attached to a parent.
        if (mUserConfiguration != null && parent != null) {
            parent.setBackgroundResource(StyleUtils.getUpbarViewBackground(this));
        }

        /* Initialize dropdown menus */
        mSelectionMenu = customDropdownMenu.addDropDownMenu((Button) mCustomView.findViewById(R.id.selection_menu), R.menu.selection);
        // Must come after mSelectionMenu is assigned above, because updateSelectionMenu reads it.
        updateSelectionMenu();
        customDropdownMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onActionItemClicked(mActionMode, item);
            }
        });
        return actionMode;
    }

    /**
     * Copies each ModuleManager into a fresh user card, wraps that card as a member entry, and
     * sorts the result by the entries' natural order. An empty manager list yields an empty list.
     */
    @SuppressWarnings("unchecked") private List<Entity> checkManagerMember() {
        List<Entity> managers = new ArrayList<Entity>();
        List<SecretMicrobbsUserCard> userCardsList = new ArrayList<>();
        for (ModuleManager manager : mManageList) {
            SecretMicrobbsUserCard card = new SecretMicrobbsUserCard();
            card.copy(manager);
            userCardsList.add(card);
        }
        for (Entity entity : userCardsList) {
            MicrobbsMemberInfo microbbsMemberInfo = new MicrobbsMemberInfo((SecretMicrobbsUserCard) entity);
            managers.add(microbbsMemberInfo);
        }
        Collections.sort((List) managers);
        return managers;
    }

    /**
     * Reapplies the list styling when the theme changes, then removes the divider and refreshes
     * any existing adapter with its groups re-expanded.
     */
    @Override public void applyTheme(boolean useNightTheme) {
        super.applyTheme(useNightTheme);
        EntityListView.initList(listView.getRefreshableView());
        listView.setNightModeChanged();

        listView.getRefreshableView().setDivider(null);
        if (memberListExpandableAdapter != null) {
            memberListExpandableAdapter.notifyDataSetChanged();
            expandListview(listView.getRefreshableView(), true);
        }
    }

    /**
     * The caller gets RESULT_OK with the changed user's ID and true name only when a name changed;
     * otherwise no result is set here.
     */
    @Override public void finish() {
        if (isUserTrueNameChanged) {
            Intent intent = new Intent();
            intent.putExtra("constant_data", isUserTrueNameChanged);
            intent.putExtra("constant_userid", userId);
            intent.putExtra("constant_username", userTrueName);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * The delete icon depends on the night mode, so it is fetched again after the theme has been
     * applied.
     */
    @Override public void onNightModeChanged() {
        applyThemeWithConfigArg();
        if (mDeleteItem != null)
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.downloads_delete));
    }

    /**
     * Only managers get the manage menu, whose item starts selection mode through
     * onOptionsItemSelected.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mIsManager) {
            getMenuInflater().inflate(R.menu.secret_micro_member_menu, menu);
        }
        return true;
    }
}
