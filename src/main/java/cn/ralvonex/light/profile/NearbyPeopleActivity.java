/*
 * Shows a paged list of nearby users, first getting a location: it reuses a stored one that
 * checkExpire does not flag, or starts a new location fix under a loading dialog. The task
 * callback onGetAsyncLoadData fetches up to SERVER_PAGESIZE entries in one request.
 * onAsyncLoadUpdateDataProcess then drops zero-distance and logged-in entries, stores the rest in
 * the static mEntityList and copies the requested page of PAGESIZE entries into mEntityPageList,
 * which backs the adapter. Pull-up paging slices mEntityList locally while it has data; pull-down
 * and first loads refetch. A popup menu filters the full list by sex or deletes the user's
 * location on the server.
 */
package cn.ralvonex.light.profile;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserLocationBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FriendAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.LocationConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人activity
 *
 */
public class NearbyPeopleActivity extends ActivityExBase implements AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    static final String TAG = NearbyPeopleActivity.class.getSimpleName();
    private static int SERVER_PAGESIZE = 100;
    private static int PAGESIZE = 20;
    /**
     * Ratio of server batch to display page; with 100 and 20 this is 5.
     */
    private static int PAGE_MAX_COUNT = SERVER_PAGESIZE / PAGESIZE;
    /**
     * Full filtered server result; being static, it outlives the activity instance and is shared
     * by every instance in the process, and loadData slices display pages out of it.
     */
    private static final List<Entity> mEntityList = new ArrayList<Entity>(SERVER_PAGESIZE);
    /**
     * Rows shown by mAdapter; later pages are appended here and the list is cleared whenever page
     * 1 is loaded.
     */
    private static final List<Entity> mEntityPageList = new ArrayList<Entity>(PAGESIZE);
    private PullToRefreshListView listView;
    private View mEmptyView;
    /**
     * Index of the last page appended to mEntityPageList, starting at 1; pull-up asks for
     * mPageIndex + 1.
     */
    private int mPageIndex = 1;
    private UpbarView mUpbarView;
    private FriendAdapter mAdapter;
    private ConfigurationEx configuration;
    private AvatarAdapterHelper avatarAdapterHelper;
    private PopupWindow mPopupWindow;
    /**
     * Loading dialog for a first load that needs a new location fix; it is dismissed when the load
     * completes, is canceled or cannot start.
     */
    private LoadDataAsyncTaskDialog mTaskDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_base);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setWindowTitle(R.string.nearby_people);
        mUpbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        mUpbarView.getRightImageButton().setVisibility(View.GONE);
        // The popup is built once here and reused by showPopupWindow.
        initPopupWindow();

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        ListView internalListView = listView.getRefreshableView();
        EntityListView.initList(internalListView);
        listView.setOnItemClickListener(this);
        configuration = ApplicationController.getConfiguration(this);
        avatarAdapterHelper = new FriendAdapter.FriendAvatarAdapterHelper(this);
        // refreshUI only styles the up bar and list views, so it can run before the adapter
        // exists.
        refreshUI();

        User loginUser = LoginUserManager.getLoginUser(configuration);
        // The adapter is bound to mEntityPageList, so each change to that list must be followed by
        // notifyDataSetChanged.
        mAdapter = new FriendAdapter(this, loginUser, mEntityPageList, avatarAdapterHelper);

        listView.setAdapter(mAdapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row only switches the footer to its refreshing state; the page
                // itself is loaded by onPullUpToRefresh.
                listView.showFooterRefreshing();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down forces a server refetch of page 1 without a dialog; loadData returns
                // false on every path, so the refresh indicator is reset here at once and again by
                // the task callbacks.
                boolean result = loadData(1, true, true);
                if (result == false) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While mEntityList is non-empty the next page comes from it; for example, with 45
                // cached entries and mPageIndex 2, entries 40 to 44 are appended as page 3.
                int pageIndex = mPageIndex + 1;
                boolean result = loadData(pageIndex, false, false);
                if (result == false) {
                    listView.OnRefreshSuccess();
                }
            }
        });

        // After a rotation the cached lists and page index are restored instead of refetching;
        // mAdapter already exists here, which restoreInstanceState needs for notifyDataSetChanged.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            // A stored location with an update time that checkExpire with 5 does not flag is used
            // for a background fetch; a missing or flagged one starts a new fix under a loading
            // dialog.
            LocationBo bo = configuration.getLocationInfo();
            if (bo != null && bo.getLastUpdateTime() != null
                    && !DateUtils
                    .checkExpire(bo.getLastUpdateTime(), 5)) {
                loadData(1, true, true);
            } else {
                mTaskDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading));
                mTaskDialog.show();
                initBaiduMap();
            }
        }
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) { //屏幕旋转的时候,会保存一下Instance
        // The casts hold because both lists are created as ArrayList; these keys must match the
        // ones read in restoreInstanceState.
        outState.putSerializable("constant_data", (ArrayList<Entity>) mEntityList);
        outState.putSerializable("constant_note", (ArrayList<Entity>) mEntityPageList);
        outState.putInt("constant_pageIndex", mPageIndex);
        super.onSaveInstanceState(outState);
    }

    private void restoreInstanceState(Bundle outState) {
        mPageIndex = outState.getInt("constant_pageIndex");
        // Each list is restored only if present, and cleared before addAll because the static
        // lists may still hold the same entries.
        List<Entity> data = (List<Entity>) outState.getSerializable("constant_data");
        if (data != null) {
            // if the screen rotate
            mEntityList.clear();
            mEntityList.addAll(data);
        }
        List<Entity> entityList = (List<Entity>) outState.getSerializable("constant_note");
        if (entityList != null) {
            // if the screen rotate
            mEntityPageList.clear();
            mEntityPageList.addAll(entityList);
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void refreshUI() {
        mUpbarView.onNightModeChanged();
        mUpbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        listView.setNightModeChanged();
        // The divider resource depends on the current night mode, so these steps run at creation
        // and again from onNightModeChanged.
        this.listView.getRefreshableView().setDivider(this.getResources().getDrawable(StyleUtils.getListDivRes(this)));
        this.listView.getRefreshableView().setCacheColorHint(0);
        this.listView.getRefreshableView().setDividerHeight(2);
        this.listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setPadding(0, 0, 0, 0);
    }

    /**
     * Returns false on every path. With cached data and force false it slices the page locally;
     * otherwise it starts LoadDataAsyncTaskEx, passing a loading message only when bgTask is
     * false, or when offline it closes the dialog and shows a toast.
     */
    private boolean loadData(int pageIndex, boolean force, boolean bgTask) {
        List<Entity> servData = mEntityList;
        if (servData.size() > 0 && force == false) {
            // The page count rounds up: 45 entries give 2 full pages plus a remainder, so
            // totalCount is 3.
            int totalCount = servData.size() / PAGESIZE;
            boolean remain = servData.size() % PAGESIZE != 0;
            totalCount = remain ? totalCount + 1 : totalCount;
            if (pageIndex <= totalCount) {
                int begin = (pageIndex - 1) * PAGESIZE;
                // end is clamped to the list size, so the last page may be short: page 3 of 45
                // covers indices 40 to 44.
                int end = Math.min(pageIndex * PAGESIZE, mEntityList.size());
                List<Entity> pageData = new ArrayList<Entity>(end - begin);
                for (int i = begin; i < end; i++) {
                    pageData.add(mEntityList.get(i));
                }
                mPageIndex = pageIndex;
                // Page 1 replaces the shown rows; later pages are appended.
                if (pageIndex == 1) {
                    mEntityPageList.clear();
                }
                mEntityPageList.addAll(pageData);
                this.mAdapter.notifyDataSetChanged();
            } else {
                // Past the last page nothing is added and the footer loader is stopped.
                listView.stopLoadingFooterDynamical();
            }
            return false;
        } else {

            if (ContextUtils.checkNetworkConnection(this)) {
                if (bgTask) {
                    // pageIndex goes to the task; onAsyncLoadUpdateDataProcess reads its parameter
                    // back as that page index.
                    new LoadDataAsyncTaskEx(this, this.configuration, this, pageIndex).execute();
                } else {
                    new LoadDataAsyncTaskEx(this, this.configuration, this, pageIndex, getString(R.string.loading)).execute();
                }
                return false;
            }
            if (mTaskDialog != null && mTaskDialog.isShowing()) {
                mTaskDialog.dismiss();
            }
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object parameter) {
        ClientRecvObject crObject = null;
        final User loginUser = LoginUserManager.getLoginUser(configuration);
        final LocationBo locationBo = configuration.getLocationInfo();
        if (locationBo != null) {
            if (((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getApplicationContext())).isUploadLocation()) {
                LocationConnector.postLocation(this, locationBo, loginUser);  // 上传lbs
            }
            crObject = LocationConnector.getPeopleNearby(this, locationBo, loginUser, 1, SERVER_PAGESIZE);
            if (crObject != null && crObject.isSuccess()) {
                task.publishProcessData(crObject.getClientData());
            }
        }
        return crObject;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object parameter, Object... result) {
        // Rebuilds mEntityList from the fresh result, then slices the requested page the same way
        // loadData does.
        int pageIndex = (Integer) parameter;
        List<Entity> dataList = ((EntityBoList) result[0]).getEntityList();
        dataList = filterData(dataList); // 筛选掉距离为0的数据
        removeLoginAccount(dataList); // 把登陆账号删除
        // filterData returns null only for null input; then the cached lists stay as they were.
        if (dataList != null) {
            mEntityList.clear();
            mEntityList.addAll(dataList);
            int totalCount = mEntityList.size() / PAGESIZE;
            boolean remain = mEntityList.size() % PAGESIZE != 0;
            totalCount = remain ? totalCount + 1 : totalCount;
            if (pageIndex <= totalCount) {
                int begin = (pageIndex - 1) * PAGESIZE;
                int end = Math.min(pageIndex * PAGESIZE, mEntityList.size());
                List<Entity> pageData = new ArrayList<Entity>(end - begin);
                for (int i = begin; i < end; i++) {
                    pageData.add(mEntityList.get(i));
                }
                mPageIndex = pageIndex;
                if (pageIndex == 1) {
                    mEntityPageList.clear();
                }
                mEntityPageList.addAll(pageData);
                this.mAdapter.notifyDataSetChanged();
            } else {
                listView.stopLoadingFooterDynamical();
            }
        }
    }

    private List<Entity> filterData(List<Entity> dataList) {
        List<Entity> result = null;
        if (dataList != null) {
            result = new ArrayList<Entity>();
            // Keeps only entries with a distance above 0; each entry is cast to UserLocationBo.
            for (Entity actEntity : dataList) { //过滤掉距离为0的数据
                UserLocationBo bo = (UserLocationBo) actEntity;
                if (bo.getDistance() > 0) {
                    result.add(bo);
                }
            }
        }
        return result;
    }

    /**
     * Removes one entry whose user id matches the logged-in user; the removal is done after the
     * loop because removing from an ArrayList inside a for-each would throw
     * ConcurrentModificationException.
     */
    private void removeLoginAccount(List<Entity> dataList) {
        if (dataList == null) {
            return;
        }
        UserLocationBo bo = null;
        for (Entity entity : dataList) {
            UserLocationBo currentBo = (UserLocationBo) entity;
            if (currentBo.getUserId() == LoginUserManager.getLoginedUserId(configuration)) {
                bo = currentBo;
            }
        }
        if (bo != null) {
            dataList.remove(bo);
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object parameter, Object dataObject) {
        // A null result is not a ClientRecvObject instance, so no message is shown for it; only an
        // unsuccessful ClientRecvObject is reported.
        if (mTaskDialog != null) {
            mTaskDialog.dismiss();
            mTaskDialog = null;
        }

        listView.onRefreshComplete();
        if (dataObject instanceof ClientRecvObject) {
            ClientRecvObject echo = (ClientRecvObject) dataObject;
            if (echo == null || echo.isSuccess() == false) {
                ClientMessageUtils.showErrorMessage(this, echo);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object parameter) {
        // Cancellation ends the pull indicator and closes the dialog, leaving the lists unchanged.
        listView.onRefreshComplete();
        if (mTaskDialog != null) {
            mTaskDialog.dismiss();
            mTaskDialog = null;
        }
    }

    @Override
    public void onNightModeChanged() {
        // Restyles the views, then redraws the rows so they pick up the new mode.
        refreshUI();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        onNightModeChangedCoverView();
    }

    @Override
    public void onUpbarButtonClick(View view, int position, String title) {
        // Position 0 closes the activity and position 1 opens the popup menu; other positions are
        // ignored.
        if (position == 0) {
            finish();
        } else if (position == 1) {
            showPopupWindow();
        }
    }

    private void initBaiduMap() {
        final LightApplication app = (LightApplication) getApplication();
        // The callback decides whether and how the first load starts once the location fix ends.
        app.startLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(final LocationBo locationBo, int locationType) { // 百度lbs定位失败/或者定位后返回locationBo信息
                // Any type other than 1, or a null location, counts as failure and falls back to
                // the stored location; without one only the dialog is closed and nothing is
                // loaded.
                if (locationType != 1 || locationBo == null) {  //定位失败
                    LocationBo bo = configuration.getLocationInfo(); //  失败后先查看配置中有没有,有的话用,
                    if (bo != null) {
                        loadData(1, true, false);
                    } else if (mTaskDialog != null) {
                        mTaskDialog.dismiss();
                        mTaskDialog = null;
                    }
                } else {
                    // On success the list is fetched and, when logged in with upload enabled, the
                    // new fix is posted on a separate thread so the network call stays off the UI
                    // thread.
                    loadData(1, true, false);   //定位成功的话上传/下载
                    boolean isLogined = LoginUserManager.isLogined(configuration);
                    if (isLogined && ((RalvonexUserConfiguration)
                            UserConfigurationUtils.getConfig(getApplicationContext())).isUploadLocation()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                User loginUser = LoginUserManager.getLoginUser(configuration);
                                if (loginUser != null && locationBo != null) {
                                    LocationConnector.postLocation(NearbyPeopleActivity.this, locationBo, loginUser);
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    private void initPopupWindow() {
        mPopupWindow = new PopupWindow(this);
        // Focusable and outside-touchable, so a touch outside the popup dismisses it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 显示的布局，还可以通过设置一个View
        View popupWindowLayout = getPopupWindowLayout();
        mPopupWindow.setContentView(popupWindowLayout);
    }

    @SuppressLint("InflateParams")
    private View getPopupWindowLayout() {
        // A null root is passed because the PopupWindow holds the view; each of the four menu
        // entries routes to onClick.
        View contentView = getLayoutInflater().inflate(R.layout.nearby_people_popupwindow, null);
        TextView allPeople = (TextView) contentView.findViewById(R.id.nearby_people_all);
        TextView maleButton = (TextView) contentView.findViewById(R.id.nearby_people_male);
        TextView femaleButton = (TextView) contentView.findViewById(R.id.nearby_people_female);
        TextView clearLbs = (TextView) contentView.findViewById(R.id.nearby_people_clear_lbs);
        allPeople.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        clearLbs.setOnClickListener(this);
        return contentView;
    }

    private void showPopupWindow() { //显示MoreMenu的popWindow
        int[] location = new int[2];
        mUpbarView.getLocationOnScreen(location);
        // The y offset is the up bar's screen top plus its height, placing the popup just under
        // the bar at the right; a bar at y 50 with height 96 gives 146.
        mPopupWindow.showAtLocation(mUpbarView, Gravity.TOP | Gravity.RIGHT, 0, mUpbarView.getHeight() + location[1]);
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before any menu action runs.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.nearby_people_all:
                showAllPeople();
                break;
            case R.id.nearby_people_male:
                showMalePeople();
                break;
            case R.id.nearby_people_female:
                showFemalePeople();
                break;
            case R.id.nearby_people_clear_lbs:
                clearLBS();
        }
    }


    private void showAllPeople() {
        // The filters read the whole mEntityList, not only the pages loaded so far.
        mAdapter.setDataAndNotifyChanged(mEntityList);
    }

    private void showFemalePeople() {
        // Keeps entries whose sex equals the literal below; entries with no sex are skipped.
        List<Entity> boys = new ArrayList<Entity>();
        for (Entity entity : mEntityList) {
            UserLocationBo locationBo = (UserLocationBo) entity;
            if (locationBo.getSex() != null && locationBo.getSex().equals("女")) {
                boys.add(entity);
            }
        }
        mAdapter.setDataAndNotifyChanged(boys);
    }

    private void showMalePeople() {
        // Same scan as showFemalePeople with the other sex literal.
        List<Entity> boys = new ArrayList<Entity>();
        for (Entity entity : mEntityList) {
            UserLocationBo locationBo = (UserLocationBo) entity;
            if (locationBo.getSex() != null && locationBo.getSex().equals("男")) {
                boys.add(entity);
            }
        }
        mAdapter.setDataAndNotifyChanged(boys);
    }

    /**
     * Deletes the user's server-side location in a background task; on success it turns off
     * location upload, clears the nearby-people reminder flag and closes the screen, otherwise it
     * only shows a failure toast.
     */
    private void clearLBS() { //清空lbs 信息
        new AsyncTask<Void, Void, ClientRecvObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }

            @Override
            protected ClientRecvObject doInBackground(Void... params) {
                User loginUser = LoginUserManager.getLoginUser(configuration);
                return LocationConnector.delLocation(NearbyPeopleActivity.this, loginUser);
            }

            @Override
            protected void onPostExecute(ClientRecvObject clientRecvObject) {
                super.onPostExecute(clientRecvObject);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) { //清除成功
                    ((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getApplicationContext())).setUploadLocation(false);
                    configuration.setNearyPeopleReminded(false);
                    ContextUtils.showToast(NearbyPeopleActivity.this, R.string.nearby_people_clear_lbs_success);
                    finish();
                } else {
                    ContextUtils.showToast(NearbyPeopleActivity.this, R.string.nearby_people_clear_lbs_false);
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition resolves the position through the list's adapter, including any header
        // rows; only UserLocationBo rows open a profile, built from just the user id and name.
        Entity item = (Entity) parent.getItemAtPosition(position);
        if (item instanceof UserLocationBo) {
            UserLocationBo bo = (UserLocationBo) item;
            User user = new User();
            user.setLoginId(bo.getUserId());
            user.setUserName(bo.getUserName());
            ActivityBuilder.showMyProfileActivity(this, user);
        }
    }

    /**
     * Holds one NetworkType value set at construction.
     */
    static class TaskData {
        NetworkType type;

        public TaskData(NetworkType type) {
            this.type = type;
        }

        enum NetworkType {
            LOADING_NEARBYPEOPLE, CLEAR_LOCATION
        }
    }

}
