/*
 * Lists incoming friend requests, with paging, caching and pull-to-refresh supplied through the
 * ListActivityBase callbacks such as getServerData, getEntityList and getCacheKey. A long press
 * switches the list into selection mode: further taps toggle items, a popup on the count label
 * selects or deselects all, and back or the back button leaves the mode. Delete asks for
 * confirmation, joins the selected request ids into one string and sends it through a
 * LoadDataAsyncTaskEx, and the list is reloaded when the server reports success. Accepting or
 * ignoring a single request is reported through onTaskDealtSuccess, which updates that row in
 * place.
 */
package cn.ralvonex.light.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FriendAdapter;
import cn.ralvonex.light.adapter.FriendRequestAdatpter;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.module.OnPictureClickedListener;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.network.NoticeConnector;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.twitter.relation.AsyncTaskDealtListener;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 加好友请求事件处理列表
 */
public class FriendRequestListActivity extends ListActivityBase implements AsyncTaskDealtListener, View.OnClickListener,
        AsyncLoadDataListener {
    static final String TAG = FriendRequestListActivity.class.getSimpleName();
    private Button mDeleteBtn;
    private Button mBackBtn;
    private TextView mSelecteNumBtn;
    private View mSelecteLayout;
    private PopupWindow mPopupWindow;
    private TextView mPopupTV;
    /**
     * Number of requests asked for per page in getServerData.
     */
    private static int RELATIONPAGESIZE = 50;
    private int userId;
    private Configuration configuration;
    private AvatarAdapterHelper avatarAdapterHelper;
    private FriendRequestAdatpter mFriendRequestAdapter;
    private PullToRefreshListView listView;
    /**
     * Tag stored in the TaskData of a delete task; onGetAsyncLoadData treats every task it
     * receives as a delete and does not read this tag.
     */
    private static int DELETE_ITEM = 1;

    private String getRelationType() {
        return "getfan";
    }

    @Override
    public ClientRecvObject getServerData(Object data) {
        // A non-Integer page argument falls back to page 0.
        int pageIndex = 0;
        if (data instanceof Integer) {
            pageIndex = ((Integer) data).intValue();
        }
        User loginUser = LoginUserManager.getLoginUser(configuration);
        ClientRecvObject clientRecvObject = RelationConnector.getFriendRequestList(this, RELATIONPAGESIZE, pageIndex,
                loginUser);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            Object object = clientRecvObject.getClientData();
            if (object instanceof EntityBoList) {
                EntityBoList entityBoList = (EntityBoList) object;
            }
        }
        return clientRecvObject;
    }

    @Override
    public BaseAdapter onCreateListViewAdapter(ListView listView, List<Entity> entityList,
            OnPictureClickedListener pictureClickedListener) {
        User loginUser = LoginUserManager.getLoginUser(configuration);
        mFriendRequestAdapter = new FriendRequestAdatpter(this, loginUser, entityList, avatarAdapterHelper, this, null,
                true);
        return mFriendRequestAdapter;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.request_list_layout;
    }

    @Override
    public String getCacheKey() {
        // The key combines the class name, the logged-in user's id and "getfan", so each account
        // gets its own cached list.
        return TAG + userId + "_" + getRelationType();
    }

    @Override
    public EmptyViewTypeEnum getEmptyViewSource() {
        return EmptyViewTypeEnum.REQUESTS;
    }

    @Override
    public int getLoadDataMode() {
        return 2;
    }

    @Override
    public void onCacheLoaded(Serializable serializable) {
        try {
            if (serializable instanceof EntityBoList) {
                EntityBoList entityBoList = (EntityBoList) serializable;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public List<Entity> getEntityList(Object pageData) {
        if (pageData instanceof EntityBoList) {
            // Anything other than an EntityBoList yields null here and 0 from the page index and
            // page count methods below.
            return ((EntityBoList) pageData).getEntityList();
        }
        return null;
    }

    @Override
    public int getPageIndex(Object pageData) {
        if (pageData instanceof EntityBoList) {
            return ((EntityBoList) pageData).getPageIndex();
        }
        return 0;
    }

    @Override
    public int getPageCount(Object pageData) {
        if (pageData instanceof EntityBoList) {
            return ((EntityBoList) pageData).getPageCount();
        }
        return 0;
    }

    @Override
    protected void initUpbarView(UpbarView upbarView) {
        super.initUpbarView(upbarView);
        upbarView.setWindowTitle(R.string.friend_requests);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate because it has to be in place before any views
        // are inflated.
        setTheme(R.style.Theme_AppCompat_RalvoNexActionBar_NoTitle);
        super.onCreate(savedInstanceState);
        User user = LoginUserManager.getLoginUser(configuration);
        userId = user.getLoginId();
        avatarAdapterHelper = new AvatarAdapterHelper(this);
        RelationUserHelper.initUserRelationReference(this, user);
        // The request count update is a network call, so it runs on a separate thread and does not
        // block creation of the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User loginUser = LoginUserManager.getLoginUser(configuration);
                NoticeConnector.updateRequestCount(FriendRequestListActivity.this, loginUser);
            }
        }).start();
    }

    @Override
    protected boolean initView(ConfigurationEx configuration, PullToRefreshListView listView) {
        // Receives the configuration that getServerData, delete and the async callbacks use to
        // look up the logged-in user.
        this.configuration = configuration;
        this.listView = listView;
        initSelectedView();
        return true;
    }

    @Override
    public void onListItemSelected(Entity entity, long whichButton) {
        // Taps only toggle selection while the selection bar is visible; the popup is closed
        // because its select-all label may no longer match.
        if (mSelecteLayout.getVisibility() == View.VISIBLE) {
            setItemSelected((int) whichButton);
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (closeSelecteStatus()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemLongClick(long whichButton) {
        // A long press toggles selection mode: entering it also selects the pressed row, and
        // leaving it hides the bar and the popup.
        if (mSelecteLayout.getVisibility() == View.GONE) {
            mSelecteLayout.setVisibility(View.VISIBLE);
            mFriendRequestAdapter.setIsSelecteStatus(true);
            setItemSelected((int) whichButton);
        } else {
            mSelecteLayout.setVisibility(View.GONE);
            mFriendRequestAdapter.setIsSelecteStatus(false);
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
        }
    }

    private void setItemSelected(int position) {
        mFriendRequestAdapter.setItemClicked(position);
        // The count label is refreshed after every toggle, so it always matches the adapter's
        // selected list.
        int selectedCount = mFriendRequestAdapter.getSelectedList().size();
        mSelecteNumBtn.setText(getString(R.string.selected_num, selectedCount));
    }

    private void initSelectedView() {
        mSelecteLayout = findViewById(R.id.edit_layout);
        mSelecteNumBtn = (TextView) findViewById(R.id.selecte_num);
        mDeleteBtn = (Button) findViewById(R.id.delete_btn);
        mBackBtn = (Button) findViewById(R.id.back_btn);
        mDeleteBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mSelecteNumBtn.setOnClickListener(this);
    }

    private boolean closeSelecteStatus() {
        // Returns true only when it actually closed selection mode, which lets onBackPressed use
        // the first back press to leave that mode instead of closing the screen.
        if (mSelecteLayout.getVisibility() == View.VISIBLE) {
            mSelecteLayout.setVisibility(View.GONE);
            mFriendRequestAdapter.setIsSelecteStatus(false);
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
            return true;
        }
        return false;
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            closeSelecteStatus();
        } else if (id == R.id.delete_btn) {
            delete();
        } else if (id == R.id.selecte_num) {
            showPopup(mSelecteNumBtn);
        }
    }

    private void showPopup(View view) {
        // The popup is built once and reused; it is neither focusable nor dismissed by outside
        // touches, so the list can still be used while it is shown.
        if (null == mPopupWindow) {
            mPopupTV = (TextView) LayoutInflater.from(this).inflate(R.layout.markup_popup_item, null);
            mPopupTV.setBackgroundResource(R.drawable.promptview_bg_night);
            mPopupTV.setTextColor(getResources().getColor(R.color.white));
            mPopupWindow = new PopupWindow(mPopupTV, getResources().getDimensionPixelOffset(R.dimen.popup_item_w),
                    getResources().getDimensionPixelOffset(R.dimen.popup_item_h));
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setFocusable(false);
            mPopupWindow.setTouchable(true);
            mPopupTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the popup dismisses it and then toggles select-all.
                    if (null != mPopupWindow && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        selectedAll();
                    }
                }
            });
        }
        updateSelectionMenu();
        mPopupWindow.showAsDropDown(view);
    }

    private void updateSelectionMenu() {
        int selectedIdList = mFriendRequestAdapter.getSelectedList().size();
        mSelecteNumBtn.setText(getString(R.string.selected_num, selectedIdList));
        // The label offers the opposite of the current state: "deselect all" when every row is
        // checked, otherwise "select all".
        if (mFriendRequestAdapter.isCheckedAll()) {
            mPopupTV.setText(R.string.deselect_all);
        } else {
            mPopupTV.setText(R.string.select_all);
        }
    }

    private void selectedAll() {
        if (mFriendRequestAdapter.isCheckedAll()) {
            mFriendRequestAdapter.setSelectedAll(false);
        } else {
            mFriendRequestAdapter.setSelectedAll(true);
        }
        updateSelectionMenu();
    }

    private void delete() {
        // Without a logged-in user no dialog is shown and nothing is deleted.
        if (!LoginUserManager.isLogined(configuration)) {
            return;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.download_confirm_dialog_title);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a which value of 1 goes ahead; other choices close the dialog with the
                // selection unchanged.
                if (which == 1) {
                    SparseArray<FriendRequestBo> list = mFriendRequestAdapter.getSelectedList();
                    int count = list.size();
                    String ids = "";
                    for (int i = 0; i < count; i++) {
                        FriendRequestBo requestBo = list.valueAt(i);
                        if (null != requestBo) {
                            // Each id is prefixed with a comma, so selecting requests 5 and 9
                            // gives ",5,9"; null entries are skipped, and an empty result means no
                            // delete task is started.
                            ids += "," + requestBo.getId();
                        }
                    }
                    Log.i(TAG, "delete-ids=" + ids);
                    if (!TextUtils.isEmpty(ids)) {
                        deleteItem(ids);
                    }
                    // Selection mode closes even when no request was deleted.
                    closeSelecteStatus();
                }
            }
        });
        dialog.show();
    }

    private void deleteItem(String ids) {
        new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(DELETE_ITEM, ids), getString(R.string.handling)).execute();
    }


    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        TaskData taskData=(TaskData)data;
        // The id string built in delete is passed to the server in one call for the logged-in
        // user.
        String ids= (String) taskData.getObjectData();
        User loginUser = LoginUserManager.getLoginUser(configuration);
        return RelationConnector.deleteFriendInvite(FriendRequestListActivity.this, ids, loginUser);
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        // A cancelled task still has to stop the pull-to-refresh indicator, which would otherwise
        // keep spinning.
        listView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        // A null result is reported with a generic error and nothing is reloaded.
        if(result == null) {
            ClientMessageUtils.showErrorMessage(this, null);
            return;
        }
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (clientRecvObject.isSuccess() && clientRecvObject != null) {
            // After a successful delete the whole list is reloaded from the server instead of the
            // rows being removed locally.
            refreshData();
        } else {
            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
        }
    }

    @Override
    public void onTaskDealtSuccess(Entity entity, String request) {
        FriendRequestBo requestBo = (FriendRequestBo) entity;
        // Only a pending request (status 0) changes: accept sets status 1 and ignore sets status
        // 2, and the adapter is then redrawn.
        if (requestBo.getStatus() == 0) {
            if (request.equals(FriendAdapter.REQUEST_TYPE_ACCEPT)) {
                requestBo.setStatus(1);
            } else if (request.equals(FriendAdapter.REQUEST_TYPE_IGNORE)) {
                requestBo.setStatus(2);
            }
            mFriendRequestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadPageDataFail() {
        ContextUtils.showToast(this, R.string.relationlistnullcontentfans);
    }
}
