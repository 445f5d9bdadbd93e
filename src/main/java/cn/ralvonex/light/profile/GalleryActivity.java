/*
 * Shows a user's photo album in a grid that can browse, pick one photo, pick several, or select
 * and delete the logged-in user's own photos, with the mode chosen by an Intent extra. The first
 * page is loaded through LoadDataAsyncTaskEx, whose background step onGetAsyncLoadData reads a
 * per-user cache, calls AlbumConnector and publishes lists that onAsyncLoadUpdateDataProcess puts
 * into mPhotoBoList. Further pages come from the inner PageLoadAsyncTask, which onScroll starts
 * and which is gated by the status and page index kept in pageObject. Edit mode, the upbar labels
 * and the adapter's edit mode change together through onEditMode, offEditMode and updateUpbarView.
 * The list, paging state and selection are saved to the instance Bundle and restored from it.
 */
package cn.ralvonex.light.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.GalleryAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.GridViewWithHeaderAndFooter;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.AlbumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ListUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import in.srain.cube.views.ptr.GifMovieView;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The activity is the listener for its own load tasks, grid clicks, scrolling and upbar buttons,
 * so all these callbacks read and write the shared fields below.
 */
public class GalleryActivity extends ActivityExBase implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Intent extra key whose int value picks one of the three PHOTO_VIEWTYPE modes; onCreate falls
     * back to viewing when it is absent.
     */
    public static final String PHOTO_VIEWTYPE = "photo_viewtype";
    public static final int PHOTO_VIEWTYPE_VIEW = 0;
    public static final int PHOTO_VIEWTYPE_PICKUP = 1;
    public static final int PHOTO_VIEWTYPE_MUTILPICKUP = 2;

    /**
     * Page size sent to AlbumConnector.getPhotos; a page with fewer photos than this ends paging.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Paging stops once page 10 has loaded, so with 30 photos per page the grid holds at most 300
     * photos.
     */
    private static final int MAX_PAGE_COUNT = 10;
    /**
     * Prefix of the cache key, with the logged-in user id appended; user 42, for example, uses
     * MyGallery_42.
     */
    private static final String GALLERY_KEY = "MyGallery";
    private static final String EXTRA_PHOTOGALLERY_ID = "PHOTOGALLERY_ID";
    private static final String IS_FROM_ISSUE = "isFromIssue";
    /**
     * Key for the adapter's selection map, read from the saved Bundle on recreation and from the
     * starting Intent otherwise.
     */
    private static final String GALLERY_INSTANCE_SELECT_DATA = "GALLERY_INSTANCE_SELECT_DATA";
    private static final int DELETE_PHOTO_TASK = 4;
    /**
     * Marker stored in a delete task's extra data when the server call fails, so that
     * onGetAsyncLoadDataCanceled can recognise it and show the failure toast.
     */
    private final int DELETE_PHOTO_FAILUE = 11;
    private ConfigurationEx configuration;
    /**
     * Backing list shared with GalleryAdapter by reference; it is changed in place with clear and
     * addAll, and the adapter is notified after each change.
     */
    private final List<Entity> mPhotoBoList = new ArrayList<>();
    private UpbarView upbarView;
    private GalleryAdapter galleryAdapter;
    private EmptyViewHelper mEmptyViewHelper;
    private TextView tvLoadmore;
    private GifMovieView gifMovieView;
    /**
     * Paging state, made of the index of the last loaded page and a status: 0 lets onScroll fetch
     * another page, 1 marks a fetch in flight, and 3 stops paging.
     */
    private final PageEntity pageObject = new PageEntity();
    private GridViewWithHeaderAndFooter gridView;
    private int gid;
    private int scrollState;
    /**
     * Set when the Intent carries another user. The upbar then shows only a refresh image, the
     * cache is not used, and paging and deletion are off.
     */
    private User mOtherUser;
    /**
     * Either the logged-in user's id or the other user's login id; a value of 0 makes onCreate
     * finish at once.
     */
    private int mUserId;
    private boolean mIsEdit = false;
    private int mCurrentViewType = PHOTO_VIEWTYPE_VIEW;
    /**
     * Selection limit passed to the adapter on each multi-pick click.
     */
    private int mMaxPictureCount;
    private int mSelected;
    private boolean isFromIssue = false;

    /**
     * A null or empty id means a batch delete of the ids the adapter has selected. Edit mode is
     * left before the emptiness check, so a confirm with nothing to delete still closes edit mode.
     * The delete runs as a DELETE_PHOTO_TASK whose extra data carries the id string to
     * onGetAsyncLoadData.
     */
    private void deletePhoto(String id) {
        String deletePhotoId = id;
        if (TextUtils.isEmpty(id)) {
            deletePhotoId = galleryAdapter.getSelectListId();
        }

        mIsEdit = false;
        galleryAdapter.setEditMode(false);
        updateUpbarView();

        if (TextUtils.isEmpty(deletePhotoId)) {
            return;
        }
        Log.i(TAG, "deletePhoto-ids=" + deletePhotoId);
        // When the server call succeeds, the same task goes on to reload page one in
        // onGetAsyncLoadData, so the grid refreshes after the delete.
        TaskData taskData = new TaskData(DELETE_PHOTO_TASK, 1, true);
        taskData.setExtData(deletePhotoId);
        LoadDataAsyncTaskEx myAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, taskData, getString(R.string.loading));
        myAsyncTask.execute();
    }

    /**
     * Sets the column count and spacing on the grid for the current orientation and returns the
     * width left for one cell. Portrait uses 3 columns, so a 1080 px wide screen gives (1080 - 4 *
     * 10) / 3 = 346 px. Landscape uses 5, so 1920 px gives (1920 - 6 * 10) / 5 = 372 px.
     */
    private int getGridItemWidth() {
        int orientation = getResources().getConfiguration().orientation;
        int numColumns;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int horizontalSpace = 10;
        int verticalSpace = 10;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            numColumns = 3;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numColumns = 5;
        } else {
            numColumns = 0;
        }
        gridView.setNumColumns(numColumns);
        gridView.setHorizontalSpacing(horizontalSpace);
        gridView.setVerticalSpacing(verticalSpace);
        // numColumns + 1 spacings are subtracted from the screen width before the rest is shared
        // among the columns, using integer division.
        return (widthPixels - ((numColumns + 1) * horizontalSpace)) / numColumns;
    }

    /**
     * Must run after setContentView because it looks up the upbar, and before any other
     * updateUpbarView call, since that method dereferences upbarView.
     */
    private void initUpbarView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        updateUpbarView();
    }

    /**
     * Without a network connection this only shows a toast and the no-network empty view.
     * Otherwise it starts a page-one task of type 0 whose background work is onGetAsyncLoadData,
     * where isRefresh and isFirstLoad decide how the cache is used.
     */
    private void loadData(boolean isRefresh, boolean isFirstLoad) {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            TaskData taskData = new TaskData(0, 1, isRefresh);
            taskData.setFirstLoad(isFirstLoad);
            LoadDataAsyncTaskEx myAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, taskData, getString(R.string.loading));
            myAsyncTask.execute();
        }
    }

    /**
     * mIsEdit, the adapter's edit mode and the upbar labels must change together, because
     * updateUpbarView reads mIsEdit to choose the labels.
     */
    private void offEditMode() {
        mIsEdit = false;
        galleryAdapter.setEditMode(false);
        updateUpbarView();
    }

    /**
     * Entered from the second upbar action when the own gallery has photos; see
     * onUpbarButtonClick.
     */
    private void onEditMode() {
        mIsEdit = true;
        galleryAdapter.setEditMode(true);
        updateUpbarView();
    }

    /**
     * Copies the saved page state and list back into the fields written by onSaveInstanceState.
     * Returns true only when a saved list exists, which lets onCreate skip the network load;
     * without a saved list the current list is left as it is.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        List<Entity> pageBoList = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        mEmptyViewHelper.restoreInstanceState(savedInstanceState);
        PageEntity pageEntity = (PageEntity) savedInstanceState.getSerializable("instance_page_data");
        if (pageEntity != null) {
            // copy keeps the final pageObject instance and takes the saved values into it.
            pageObject.copy(pageEntity);
        }
        if (pageBoList != null) {
            mPhotoBoList.clear();
            mPhotoBoList.addAll(pageBoList);
            galleryAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Refuses with a toast when there is neither a single id nor any selected item. The id is
     * captured by the dialog listener, so confirming with a null id makes deletePhoto use whatever
     * is selected at that moment.
     */
    private void showDeleteDialog(final String id) {
        if (galleryAdapter.getSelectCount() <= 0 && TextUtils.isEmpty(id)) {
            ContextUtils.showToast(this, R.string.gallery_selectitem);
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.gallery_deleteitem)
                .setTitle(getString(R.string.remind)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                deletePhoto(id);
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Labels the right-hand upbar buttons for the current mode. In the own gallery, multi-pick
     * shows finish, edit mode shows cancel and ok, single pick clears the second button, and
     * viewing shows update and delete. Another user's gallery gets only a refresh image.
     * Multi-pick is tested before mIsEdit, so its label wins even in edit mode.
     */
    private void updateUpbarView() {
        if (mOtherUser == null) {
            if (mCurrentViewType == PHOTO_VIEWTYPE_MUTILPICKUP) {
                upbarView.setRightButtonText(R.string.finish);
            } else if (mIsEdit) {
                upbarView.setRightButtonText(R.string.cancel);
                upbarView.setRightSecondButtonText(R.string.ok);
            } else if (mCurrentViewType == PHOTO_VIEWTYPE_PICKUP) {
                upbarView.setRightSecondButtonStatus(null);
            } else {
                upbarView.setRightButtonText(R.string.update);
                upbarView.setRightSecondButtonText(R.string.delete);
            }
        } else {
            upbarView.setRightButtonType(UpbarView.UpbarButtonType.image);
            upbarView.setRightButtonImage(R.drawable.ic_refresh);
        }
    }

    /**
     * Receives lists published by onGetAsyncLoadData and makes them the first page. A non-empty
     * list replaces the grid contents and resets the page index to 1. For example, 12 photos is
     * under PAGE_SIZE, so status becomes 3 and the footer says there is no more; 30 photos leaves
     * status 0, so scrolling can fetch page 2.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object dataSource, Object... values) {
        if (values.length > 0) {
            List<Entity> photoBoList = (List<Entity>) values[0];
            if (photoBoList != null && photoBoList.size() > 0) {
                mPhotoBoList.clear();
                mPhotoBoList.addAll(photoBoList);
                galleryAdapter.notifyDataSetChanged();

                pageObject.setPageIndex(1);
                if (mPhotoBoList.size() < PAGE_SIZE) {
                    pageObject.setStatus(3);
                    if (gifMovieView != null) gifMovieView.setVisibility(View.GONE);
                    if (tvLoadmore != null) tvLoadmore.setText(R.string.note_footer_no_more_data);
                } else {
                    pageObject.setStatus(0);
                }
                if (mPhotoBoList.size() > 0) {
                    // Scrolls back to the top because the contents were replaced rather than
                    // appended.
                    gridView.setSelection(0);

                    mEmptyViewHelper.setViewEnabled(false);
                } else {
                    if (mOtherUser != null) {
                        mEmptyViewHelper.setErrorEmptyView();
                        mEmptyViewHelper.setTipText(R.string.empty_album_his);
                    } else {
                        mEmptyViewHelper.setErrorEmptyView();
                        mEmptyViewHelper.setTipText(R.string.empty_album);
                        mEmptyViewHelper.setSecondTipText(R.string.ralvonex_album_tips);
                    }
                }

                return;
            } else {
                // An empty or null list shows the error empty view with a tip. Only the own
                // gallery also clears the grid, so another user's earlier photos stay listed.
                if (mOtherUser != null) {
                    mEmptyViewHelper.setErrorEmptyView();
                    mEmptyViewHelper.setTipText(R.string.empty_album_his);
                } else {
                    mPhotoBoList.clear();
                    galleryAdapter.notifyDataSetChanged();
                    mEmptyViewHelper.setErrorEmptyView();
                    mEmptyViewHelper.setTipText(R.string.empty_album);
                    mEmptyViewHelper.setSecondTipText(R.string.ralvonex_album_tips);
                }
            }
        }
        // Reached for an empty list and for a publish with no values, which onGetAsyncLoadData
        // sends when neither the network nor the cache gave a list; in both cases paging stops.
        pageObject.setStatus(3);
    }

    /**
     * In multi-pick with photos selected, back finishes without setting a result unless the
     * gallery was opened with isFromIssue. Otherwise back first leaves edit mode, and only a
     * second press closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentViewType == PHOTO_VIEWTYPE_MUTILPICKUP) {
            List<PhotoBo> photoBos = galleryAdapter.getSelectList();
            if (!isFromIssue && photoBos != null && photoBos.size() > 0) {
                finish();
                return;
            }
        }
        if (mIsEdit) {
            offEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reapplies the column count and spacing for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        getGridItemWidth();
    }

    /**
     * Reads the mode, album id, selection limit and origin from the Intent and resolves whose
     * gallery to show. It then builds the grid with a paging footer and an empty view, and either
     * restores the saved state or starts the first load.
     */
    @RequiresApi(api = 23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mOtherUser = (User) intent.getSerializableExtra("constant_user");
        mCurrentViewType = getIntent().getIntExtra(PHOTO_VIEWTYPE, PHOTO_VIEWTYPE_VIEW);
        gid = getIntent().getIntExtra(EXTRA_PHOTOGALLERY_ID, 0);
        mMaxPictureCount = getIntent().getIntExtra("constant_max_count", 0);
        isFromIssue = getIntent().getBooleanExtra(IS_FROM_ISSUE, false);
        Map<String, PhotoBo> selectData = null;
        // On recreation the edit flag and selection come from the Bundle; on a fresh start the
        // caller can preselect photos through the same key in the Intent.
        if (savedInstanceState != null) {
            mIsEdit = savedInstanceState.getBoolean("instance_state1");
            selectData = (Map<String, PhotoBo>) savedInstanceState.getSerializable(GALLERY_INSTANCE_SELECT_DATA);
        } else {
            selectData = (Map<String, PhotoBo>) getIntent().getSerializableExtra(GALLERY_INSTANCE_SELECT_DATA);
        }
        configuration = ApplicationController.getConfiguration(this);
        // Another user's gallery uses that user's login id, and the own gallery uses the logged-in
        // id; an id of 0 ends the activity before any layout is set.
        mUserId = mOtherUser == null ? LoginUserManager.getLoginedUserId(configuration) : mOtherUser.getLoginId();

        if (mUserId == 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gallery_main);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));

        // upbar
        initUpbarView();

        // grideview
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnScrollListener(this);
        // The footer holds the loading animation and text that the paging code switches; both are
        // looked up once here and checked for null wherever they are used.
        View footerView = View.inflate(this, R.layout.loadingmore_footer, null);
        gridView.addFooterView(footerView);
        gifMovieView = (GifMovieView) footerView.findViewById(R.id.loadingmoreview);
        tvLoadmore = (TextView) footerView.findViewById(R.id.tv_loadmore);
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        Button refreshButton = (Button) findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The empty view's refresh button requests a refresh load, just as the upbar
                // update action does.
                loadData(true, false);
            }
        });
        gridView.setEmptyView(emptyView);
        // The adapter must exist before restoreInstanceState, which notifies it. It shares
        // mPhotoBoList and gets the computed cell width, the multi-pick flag and isFromIssue.
        galleryAdapter = new GalleryAdapter(this, selectData, mPhotoBoList, getGridItemWidth(), mCurrentViewType == PHOTO_VIEWTYPE_MUTILPICKUP, isFromIssue);
        galleryAdapter.setEditMode(mIsEdit);
        gridView.setAdapter(galleryAdapter);

        boolean attachSucceed = false;
        if (savedInstanceState != null) {
            attachSucceed = restoreInstanceState(savedInstanceState);
        }
        // When a list was restored no load is started, and the empty-view and night-mode setup
        // below is skipped as well.
        if (attachSucceed) {
            return;
        }
        String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below API 23 storage permission comes with the install, so the load starts directly. On
        // newer versions a missing permission is requested with code 1024, and the load waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadData(true, false);
        } else {
            boolean hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                loadData(true, false);
            } else {
                requestPermissions(permissionList, 1024);
            }
        }
        mEmptyViewHelper.setViewEnabled(false);
        onNightModeChanged();
    }

    /**
     * Background step of every LoadDataAsyncTaskEx started here. A delete task first calls the
     * server: on failure it marks the task with DELETE_PHOTO_FAILUE and cancels it, and on success
     * it falls through and reloads page one like a normal task.
     */
    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask loadDataAsyncTask, final Object object) {
        TaskData taskData = (TaskData) object;
        if (taskData.getType() == DELETE_PHOTO_TASK) {
            String deletePhotoId = (String) taskData.getExtData();
            ClientRecvObject clientRecvObject = AlbumConnector.deletePhoto(this, deletePhotoId, LoginUserManager.getLoginUser(configuration));
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                taskData.setExtData(DELETE_PHOTO_FAILUE);
                loadDataAsyncTask.cancel(true);
                return null;
            }
        }
        ArrayList<PhotoBo> photoBos = null;
        String key = null;
        boolean cacheDataValidate = false;
        EntityCacheject cacheject = null;
        // Only the own gallery is cached. A cached list is used when the task is not a refresh and
        // checkExpireByHour with a one-hour limit does not report it expired, and it is published
        // only when the grid is empty or differs from it.
        if (mOtherUser == null) {
            int userId = LoginUserManager.getLoginedUserId(configuration);
            key = GALLERY_KEY + "_" + userId;
            cacheject = (EntityCacheject) CacheDataManager.getDataFromCache(this, key);
            if (!taskData.isRefresh()
                    && cacheject != null
                    && cacheject.getCacheData() != null
                    && !DateUtils.checkExpireByHour(cacheject.getLastUpdateDate(), 1)) {
                photoBos = (ArrayList<PhotoBo>) cacheject.getCacheData();
                if (photoBos.size() > 0) {
                    if (mPhotoBoList.size() == 0 || !ListUtils.checkEntityListEqual(mPhotoBoList, photoBos)) {
                        loadDataAsyncTask.publishProcessData(photoBos);
                        cacheDataValidate = true;
                        // On a first load, a cache hit is shown at once but the network is still
                        // asked for newer data; other loads stop here with a generic success
                        // object.
                        if (!taskData.isFirstLoad()) {
                            return ClientRecvObject.clientRecvObjectSuccessed;
                        }
                    }
                }
            }
        }

        // Always fetches page 1 of PAGE_SIZE photos for album gid; later pages come from
        // PageLoadAsyncTask.
        ClientRecvObject clientRecvObject = AlbumConnector.getPhotos(this, gid, 1, PAGE_SIZE, LoginUserManager.getLoginUser(configuration));
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            Object clientData = clientRecvObject.getClientData();
            if (clientData instanceof ArrayList) {
                ArrayList<PhotoBo> newPhotoBos = (ArrayList<PhotoBo>) clientData;
                // The server list is compared with the cached list published above, not with the
                // grid, so a server result equal to a cache hit already on screen is not published
                // again.
                if (mPhotoBoList.size() == 0 || !ListUtils.checkEntityListEqual(newPhotoBos, photoBos)) {
                    loadDataAsyncTask.publishProcessData(newPhotoBos);
                }
                // key is set only for the own gallery, so another user's photos are never written
                // to the cache.
                if (key != null) {
                    CacheDataManager.setDataToCache(GalleryActivity.this, key, newPhotoBos);
                }
                return newPhotoBos;
            }
        } else {
            // If the network fails after a cache hit was already shown, the load counts as
            // successful and no error is shown.
            if (cacheDataValidate) {
                return ClientRecvObject.clientRecvObjectSuccessed;
            }
            // Otherwise any cached list serves as a fallback, even when it is old or the task
            // asked for a refresh.
            if (cacheject != null && cacheject.getCacheData() != null) {
                photoBos = (ArrayList<PhotoBo>) cacheject.getCacheData();
                if (mPhotoBoList.size() == 0 || !ListUtils.checkEntityListEqual(mPhotoBoList, photoBos)) {
                    loadDataAsyncTask.publishProcessData(photoBos);
                }
                return photoBos;
            }
        }

        // Publishing with no values makes onAsyncLoadUpdateDataProcess stop paging. The returned
        // response, which may be null, goes to onGetAsyncLoadDataCompleted, which shows an error
        // unless it reports success.
        loadDataAsyncTask.publishProcessData();
        return clientRecvObject;
    }

    /**
     * Shows the delete-failure toast only when the canceled task's extra data is the
     * DELETE_PHOTO_FAILUE marker set in onGetAsyncLoadData.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object obj) {
        TaskData taskData = (TaskData) obj;
        Integer code = obj != null ? (Integer) taskData.getExtData() : null;
        if (code != null && code == DELETE_PHOTO_FAILUE) {
            ContextUtils.showToast(this, R.string.deletefailue);
        }
    }

    /**
     * A list result needs no action here because its contents were already published. Only a null
     * result or an unsuccessful ClientRecvObject leads to an error message and the error empty
     * view.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object obj, Object data) {
        if (data == null) {
            ClientMessageUtils.showErrorMessage(this, null);
            mEmptyViewHelper.setErrorEmptyView();
        } else if (data instanceof ClientRecvObject) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) data;
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
                mEmptyViewHelper.setErrorEmptyView();
            }
        }
    }

    /**
     * Multi-pick toggles the tapped photo, up to mMaxPictureCount. Single pick returns the photo
     * as constant_data with RESULT_OK. Edit mode toggles the selection with 0 passed as the limit.
     * Plain viewing opens the picture viewer at the tapped position with the whole list.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        PhotoBo photoBo = (PhotoBo) parent.getItemAtPosition(position);
        if (photoBo != null) {
            if (mCurrentViewType == PHOTO_VIEWTYPE_MUTILPICKUP) {
                galleryAdapter.clickImage(view, mMaxPictureCount);
            } else if (mCurrentViewType == PHOTO_VIEWTYPE_PICKUP) {
                Intent intent = new Intent();
                intent.putExtra("constant_data", photoBo);
                setResult(RESULT_OK, intent);
                finish();
            } else if (mIsEdit) {
                galleryAdapter.clickImage(view, 0);
            } else {
                ActivityBuilder.showPictureActivity(this, photoBo.getMiddleurl(), mPhotoBoList, position);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {
        // Returning false in edit mode, or in another user's gallery, leaves the long press
        // unconsumed, and no delete dialog opens.
        if (mIsEdit || mUserId != LoginUserManager.getLoginedUserId(configuration)) {
            return false;
        }

        // In the own gallery outside edit mode, a long press asks to delete just that photo,
        // whatever else is selected.
        PhotoBo photoBo = (PhotoBo) parent.getItemAtPosition(position);
        if (photoBo != null) {
            showDeleteDialog(photoBo.getId());
        }
        return true;
    }

    /**
     * Recolors the upbar and the background, and redraws the adapter's cells so they pick up the
     * new colors.
     */
    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        findViewById(R.id.main).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        if (galleryAdapter != null) {
            galleryAdapter.notifyDataSetChanged();
        }
        onNightModeChangedCoverView();
    }

    /**
     * Answers only the storage request made in onCreate; a denial starts no load, which leaves the
     * grid empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        if (requestCode != 1024) {
            return;
        }
        if (grantResults.length <= 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadData(true, false);
        }
    }

    /**
     * Repeats the restore that onCreate already performed with the same Bundle.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the edit flag, the full list, the paging state, the empty-view state and the adapter's
     * selection; onCreate and restoreInstanceState read the first three back under the same keys.
     * The cast holds because mPhotoBoList is created as an ArrayList.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("instance_state1", mIsEdit);
        List<Entity> objects = mPhotoBoList;
        outState.putSerializable("instance_data", (ArrayList<Entity>) objects);
        outState.putSerializable("instance_page_data", pageObject);
        mEmptyViewHelper.saveInstanceState(outState);
        galleryAdapter.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 滚动可加载更多页
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastPosition = view.getLastVisiblePosition();
        // Acts only while the grid is scrolling or flinging and its last item is visible; with 31
        // items, for example, lastPosition must be 30.
        if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0 && lastPosition == totalItemCount - 1) {
            // Only the own gallery pages. Status is set to 1 before the task starts so that
            // repeated scroll callbacks do not launch a second fetch, and the next page is the
            // stored index plus one, e.g. page 3 after page 2.
            if (pageObject.getStatus() == 0 && mOtherUser == null
                    && pageObject.getPageIndex() <= MAX_PAGE_COUNT) {
                pageObject.setStatus(1);

                if (gifMovieView != null) {
                    gifMovieView.setVisibility(View.VISIBLE);
                    gifMovieView.setMovieResource(R.raw.loadinggif);
                }
                if (tvLoadmore != null) tvLoadmore.setText(R.string.note_footer_loading);
                new PageLoadAsyncTask(pageObject.getPageIndex() + 1).execute();
            } else if (pageObject.getStatus() == 3) {
                if (gifMovieView != null) gifMovieView.setVisibility(View.GONE);
                if (tvLoadmore != null) tvLoadmore.setText(R.string.note_footer_no_more_data);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so that onScroll can ignore callbacks that arrive while the grid is idle.
        this.scrollState = scrollState;
    }

    /**
     * Position 0 closes the screen without a result. Position 1 returns the multi-pick selection
     * as constant_data with RESULT_OK, or shows a toast when nothing is selected; outside
     * multi-pick it leaves edit mode, or reloads when not editing. Position 2 acts only on the own
     * gallery when it has photos: in multi-pick it reloads, in edit mode it asks to delete the
     * selection, and otherwise it enters edit mode.
     */
    @Override
    public void onUpbarButtonClick(View view, int position, String tag) {
        if (position == 0) {
            if (mCurrentViewType == PHOTO_VIEWTYPE_MUTILPICKUP) {
                List<PhotoBo> photoBos = galleryAdapter.getSelectList();
                if (!isFromIssue && photoBos != null) {
                    photoBos.size();
                }
            }
            finish();
        } else if (position == 1) {
            if (mCurrentViewType == PHOTO_VIEWTYPE_MUTILPICKUP) {
                List<PhotoBo> photoBos = galleryAdapter.getSelectList();
                if (photoBos == null || photoBos.size() <= 0) {
                    ContextUtils.showToast(GalleryActivity.this, R.string.gallery_select_notify);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("constant_data", (ArrayList<PhotoBo>) photoBos);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                if (mIsEdit) {
                    offEditMode();
                } else {
                    loadData(true, false);
                }
            }
        } else if (position == 2) {
            if (mOtherUser == null && galleryAdapter.getCount() > 0) {
                if (mCurrentViewType == PHOTO_VIEWTYPE_MUTILPICKUP) {
                    loadData(true, false);
                } else {
                    if (mIsEdit) {
                        showDeleteDialog(null);
                    } else {
                        onEditMode();
                    }
                }
            }
        }
    }

    /**
     * Fetches one later page for onScroll. doInBackground publishes either the page's list or the
     * failed response, and onProgressUpdate, which AsyncTask runs on the UI thread, appends the
     * photos or sets the paging status.
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, ClientRecvObject> implements IAsyncLoadDataPublishable {

        private final int pageIndex;

        public PageLoadAsyncTask(final int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected void onProgressUpdate(final Object... values) {
            if (values.length > 0) {
                if (values[0] instanceof ClientRecvObject) {
                    ClientRecvObject clientRecvObject = (ClientRecvObject) values[0];
                    // 加载失败，设置状态为空闲
                    if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                        // A failed page leaves the stored index unchanged, so the next scroll to
                        // the bottom asks for the same page again.
                        ContextUtils.showToast(GalleryActivity.this, R.string.networkconnecterror);
                        if (gifMovieView != null) gifMovieView.setVisibility(View.GONE);
                        if (tvLoadmore != null) tvLoadmore.setText(R.string.note_footer_load_more);
                        pageObject.setStatus(0);
                        return;
                    }
                } else {
                    List<PhotoBo> pageBoList = (List<PhotoBo>) values[0];
                    if (pageBoList != null && pageBoList.size() > 0) {
                        mPhotoBoList.addAll(pageBoList);
                        galleryAdapter.notifyDataSetChanged();

                        // The index advances only after a page arrives with photos.
                        pageObject.setPageIndex(pageIndex);
                        // 不足一页或已达最大页数，视为没有更多
                        if (pageBoList.size() < PAGE_SIZE || pageIndex >= MAX_PAGE_COUNT) {
                            pageObject.setStatus(3);

                            if (gifMovieView != null) gifMovieView.setVisibility(View.GONE);
                            if (tvLoadmore != null) tvLoadmore.setText(R.string.note_footer_no_more_data);
                        } else {
                            pageObject.setStatus(0);
                        }

                        return;
                    }
                }
            }
            // An empty page also ends paging, and the index stays at the previous page.
            pageObject.setStatus(3);
        }

        /**
         * Exposes the protected publishProgress to meet the IAsyncLoadDataPublishable interface;
         * doInBackground calls it directly.
         */
        @Override
        public void publishProcessData(final Object... values) {
            super.publishProgress(values);
        }

        /**
         * Runs off the UI thread and touches no views; it only reads gid and configuration from
         * the activity.
         */
        @Override
        protected ClientRecvObject doInBackground(final Void... params) {
            ClientRecvObject clientRecvObject = AlbumConnector.getPhotos(GalleryActivity.this, gid, pageIndex, PAGE_SIZE, LoginUserManager.getLoginUser(configuration));
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object clientData = clientRecvObject.getClientData();
                if (clientData instanceof ArrayList) {
                    ArrayList<PhotoBo> photoBos = (ArrayList<PhotoBo>) clientData;
                    publishProcessData(photoBos);
                }
            } else {
                publishProcessData(clientRecvObject);
            }

            return clientRecvObject;
        }
    }
}
