package cn.ralvonex.light.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsRequestAdapter;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.bo.MicrobbsInvite;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.MicroBBsApplyContentActivity;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.module.OnPictureClickedListener;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.network.NoticeConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Lists microbbs invites for the logged-in user, 50 per page. A long press enters multi-select
 * mode for batch deletion. Pending invites open a detail screen, and the list reloads when that
 * screen returns RESULT_OK.
 */
public class MicrobbsRequestActivity extends ListActivityBase implements View.OnClickListener,
        AsyncLoadDataListener, AdapterView.OnItemClickListener {
    final static String TAG = MicrobbsRequestActivity.class.getSimpleName();
    /**
     * Page size passed to getMicrobbsInvite.
     */
    private static int PAGESIZE = 50;
    private static int DELETE_ITEM = 1;
    private static int HANDLE_APPLY_REQUSDT_CODE = 2001;
    private Configuration mConfiguration;
    private MicrobbsRequestAdapter mMicrobbsRequestAdapter;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    private int mUserId;
    private PullToRefreshListView mListView;

    private View mSelecteLayout;
    private TextView mSelecteNumBtn;
    private Button mDeleteBtn;
    private Button mBackBtn;
    private PopupWindow mPopupWindow;
    private TextView mPopupTV;

    /**
     * Leaves selection mode and hides the popup. Returns true only if the mode was open, which
     * lets onBackPressed consume the back press.
     */
    private boolean closeSelecteStatus() {
        if(mSelecteLayout.getVisibility() == View.VISIBLE) {
            mSelecteLayout.setVisibility(View.GONE);
            mMicrobbsRequestAdapter.setIsSelecteStatus(false);
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Requires a login. Nothing is deleted unless the dialog reports which == 1.
     */
    private void delete() {
        if (!LoginUserManager.isLogined(mConfiguration)) {
            return;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.download_confirm_dialog_title);
        dialog.setOnDialogClickListener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 1) {
                    SparseArray<MicrobbsInvite> itemList = mMicrobbsRequestAdapter.getSelectedList();
                    // Each selected invite gets its own delete task, so n selections mean n
                    // requests and, on success, n calls to refreshData. Null entries are skipped.
                    int size = itemList.size();
                    for (int i = 0; i < size; i++) {
                        MicrobbsInvite invite = itemList.valueAt(i);
                        if (invite != null) {
                            deleteItem(invite.getId());
                        }
                    }
                    // Selection mode closes as soon as the tasks are started, not when they
                    // finish.
                    closeSelecteStatus();
                }
            }
        });
        dialog.show();
    }

    private void deleteItem(int id) {
        // The invite id travels as the TaskData object data and is read back as an Integer in
        // onGetAsyncLoadData.
        LoadDataAsyncTaskEx async = new LoadDataAsyncTaskEx(this, mConfiguration, this,
                new TaskData(DELETE_ITEM, id), getString(R.string.handling));
        async.execute();
    }

    private void initSelectedView() {
        mSelecteLayout = this.findViewById(R.id.edit_layout);
        mSelecteNumBtn = (TextView) findViewById(R.id.selecte_num);
        mDeleteBtn = (Button) findViewById(R.id.delete_btn);
        mBackBtn = (Button) findViewById(R.id.back_btn);
        mDeleteBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mSelecteNumBtn.setOnClickListener(this);
    }

    private void selectedAll() {
        if (mMicrobbsRequestAdapter.isCheckedAll()) {
            mMicrobbsRequestAdapter.setSelectedAll(false);
        } else {
            mMicrobbsRequestAdapter.setSelectedAll(true);
        }
        updateSelectionMenu();
    }

    /**
     * Toggles one item and updates the count label. The popup text only changes in
     * updateSelectionMenu.
     */
    private void setItemSelected(int position) {
        mMicrobbsRequestAdapter.setItemClicked(position);
        int size = mMicrobbsRequestAdapter.getSelectedList().size();
        String numberString = getString(R.string.selected_num, size);
        mSelecteNumBtn.setText(numberString);
    }

    /**
     * The popup is built once and reused, and mPopupTV exists only after this first call. It is
     * neither focusable nor outside-touchable, so it is dismissed explicitly in closeSelecteStatus
     * and onListItemSelected.
     */
    private void showPopup(View parent) {
        if (mPopupWindow == null) {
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
                public void onClick(View view) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        // A popup tap flips between selecting and deselecting everything.
                        selectedAll();
                    }
                }
            });
        }
        updateSelectionMenu();
        mPopupWindow.showAsDropDown(parent);
    }
    
    /**
     * Needs mPopupTV from showPopup. selectedAll is only reached from the popup's click, so that
     * holds there.
     */
    private void updateSelectionMenu() {
        int size = mMicrobbsRequestAdapter.getSelectedList().size();
        String numberString = getString(R.string.selected_num, size);
        mSelecteNumBtn.setText(numberString);
        if (mMicrobbsRequestAdapter.isCheckedAll()) {
            mPopupTV.setText(R.string.deselect_all);
        } else {
            mPopupTV.setText(R.string.select_all);
        }
    }
    @Override
    public String getCacheKey() {
        // One cache per user: user 42 gives TAG + "42_microbbs_request".
        return TAG + mUserId + "_microbbs_request";
    }

    @Override
    public EmptyViewTypeEnum getEmptyViewSource() {
        return EmptyViewTypeEnum.REQUESTS;
    }

    @Override
    public List<Entity> getEntityList(Object object) {
        if (object instanceof EntityBoList) {
            EntityBoList entityBoList = (EntityBoList) object;
            return entityBoList.getEntityList();
        }
        return null;
    }

    @Override
    public int getPageCount(Object object) {
        if (object instanceof EntityBoList) {
            EntityBoList entityBoList = (EntityBoList) object;
            return entityBoList.getPageCount();
        }
        return 0;
    }

    @Override
    public int getPageIndex(Object object) {
        if (object instanceof EntityBoList) {
            EntityBoList entityBoList = (EntityBoList) object;
            return entityBoList.getPageIndex();
        }
        return 0;
    }

    @Override
    public ClientRecvObject getServerData(Object data) {
        // Data that is not an Integer, including null, loads page 0.
        int pageIndex = 0;
        if (data instanceof Integer) {
            pageIndex = (Integer) data;
        }
        return MicrobbsConnector.getMicrobbsInvite(this, PAGESIZE, pageIndex,
                LoginUserManager.getLoginUser(mConfiguration));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.request_list_layout;
    }

    @Override
    protected void initUpbarView(UpbarView mUpbarView) {
        super.initUpbarView(mUpbarView);
        mUpbarView.setWindowTitle(R.string.message_microbbs_apply);
    }

    @Override
    protected boolean initView(ConfigurationEx mConfiguration, PullToRefreshListView mListView) {
        this.mConfiguration = mConfiguration;
        this.mListView = mListView;
        initSelectedView();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(HANDLE_APPLY_REQUSDT_CODE == requestCode && resultCode == RESULT_OK) {
            refreshData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        if(closeSelecteStatus()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    public void onCacheLoaded(Serializable data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                delete();
                break;
            case R.id.back_btn:
                closeSelecteStatus();
                break;
            case R.id.selecte_num:
                showPopup(mSelecteNumBtn);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mConfiguration is assigned only in initView, and getLoginUser is given it here, so
        // initView must have run by the time super.onCreate returns.
        mUserId = LoginUserManager.getLoginUser(mConfiguration).getLoginId();
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);
        
        // 读取并刷新请求数目
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. Nothing waits for it or uses its result.
                NoticeConnector.updateRequestCount(
                        MicrobbsRequestActivity.this, 
                        LoginUserManager.getLoginUser(mConfiguration));
                MessageConnector.clearNoticeBatch(
                        MicrobbsRequestActivity.this, 
                        256, 
                        LoginUserManager.getLoginUser(mConfiguration));
            }
        });
        th.start();
    }

    @Override
    public BaseAdapter onCreateListViewAdapter(ListView listView, List<Entity> entityList,
            OnPictureClickedListener pictureClickedListener) {
        mMicrobbsRequestAdapter = new MicrobbsRequestAdapter(this, mConfiguration, mAvatarAdapterHelper, entityList);
        return mMicrobbsRequestAdapter;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object object) {
        // The task type is not checked: any TaskData with Integer object data deletes that id.
        // Null data returns null, which is reported as an error on completion.
        TaskData taskData = (TaskData) object;
        Integer obj = (Integer) taskData.getObjectData();
        if (obj != null) {
            return MicrobbsConnector.deleteInviteInfo(this, LoginUserManager.getLoginUser(mConfiguration), obj);
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        // A null result shows a generic error. A success reloads the whole list.
        if (result == null) {
            ClientMessageUtils.showErrorMessage(this, null);
            return;
        }
        ClientRecvObject clientInfo = (ClientRecvObject) result;
        if (!clientInfo.isSuccess() || clientInfo == null) {
            ClientMessageUtils.showErrorMessage(this, clientInfo);
        } else {
            refreshData();
        }
    }

    @Override
    public int getLoadDataMode() {
        return 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object entity = parent.getItemAtPosition(position);
        if (entity instanceof MicrobbsInvite) {
            MicrobbsInvite microbbsInvite = (MicrobbsInvite) entity;
            Intent intent = new Intent(this, MicroBBsApplyContentActivity.class);
            intent.putExtra("microbbsInvite", microbbsInvite);
            // Only invites in state 0 open; tapping any other does nothing.
            if (microbbsInvite.getState() == 0) {
                startActivityForResult(intent, HANDLE_APPLY_REQUSDT_CODE);
            }
        }
    }

    @Override
    public void onItemLongClick(long index) {
        // A long press toggles selection mode. Entering it also selects the pressed item.
        if (mSelecteLayout.getVisibility() == View.GONE) {
            mSelecteLayout.setVisibility(View.VISIBLE);
            mMicrobbsRequestAdapter.setIsSelecteStatus(true);
            setItemSelected((int) index);
        } else {
            mSelecteLayout.setVisibility(View.GONE);
            mMicrobbsRequestAdapter.setIsSelecteStatus(false);
        }
    }

    @Override
    public void onListItemSelected(Entity entity, long index) {
        // In selection mode a tap toggles the item and hides the popup instead of opening the
        // invite.
        if (mSelecteLayout.getVisibility() == View.VISIBLE) {
            setItemSelected((int) index);
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        } else if (entity instanceof MicrobbsInvite) {
            MicrobbsInvite microbbsInvite = (MicrobbsInvite) entity;
            Intent intent = new Intent(this, MicroBBsApplyContentActivity.class);
            intent.putExtra("microbbsInvite", microbbsInvite);
            if (microbbsInvite.getState() == 0) {
                startActivityForResult(intent, HANDLE_APPLY_REQUSDT_CODE);
            }
        }
    }

    @Override
    public void onLoadPageDataFail() {
        // Shown when a page fails to load.
        ContextUtils.showToast(this, R.string.microbbs_request_null);
    }

}
